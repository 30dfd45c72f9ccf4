// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.events;

/**
 * A named event that the program sends to state machines itself.
 */
public class VirtualEvent {
	private final String name;

	public VirtualEvent(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
