package ink.canvas;

import fr.lri.swingstates.canvas.CNamedTag;

/**
 * A menu item tag.
 */
public class PieMenuItem extends CNamedTag {
	/**
	 * The name tag constructor.
	 */
	public PieMenuItem(String name) {
		// The name is the item label. Selection turns it back into a PieMenuCommand by this name.
		super(name);
	}
}
