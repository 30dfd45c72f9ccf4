// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm.transitions;

import fr.lri.swingstates.events.VirtualEvent;
import fr.lri.swingstates.sm.Transition;

/**
 * Fires on a virtual event of the given name.
 */
public class Event extends Transition {
	private final String name;

	public Event(String name, String outputState) {
		super(outputState);
		this.name = name;
	}

	@Override
	protected boolean matches(Object e) {
		return e instanceof VirtualEvent && ((VirtualEvent) e).getName().equals(name);
	}

	public VirtualEvent getEvent() {
		return (VirtualEvent) event;
	}
}
