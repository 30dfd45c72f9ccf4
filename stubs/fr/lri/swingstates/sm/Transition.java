// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm;

/**
 * A transition of a state. The output state is given as "&gt;&gt; name"; with none the machine
 * stays in its state. A transition fires when it matches the event and its guard holds.
 */
public abstract class Transition {
	String output;
	/**
	 * The event being handled, set before matches is asked.
	 */
	protected Object event;

	public Transition() {
	}

	public Transition(String outputState) {
		output = outputState;
	}

	public boolean guard() {
		return true;
	}

	public void action() {
	}

	/**
	 * Whether the event is one this transition reacts to.
	 */
	protected abstract boolean matches(Object e);
}
