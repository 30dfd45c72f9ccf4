// Stands in for the fr.lri.swingstates library (canvas tags): own minimal replacement.
package fr.lri.swingstates.canvas;

/**
 * A tag with a name.
 */
public class CNamedTag extends CExtensionalTag {
	private final String name;

	public CNamedTag(String name) {
		super(null);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
