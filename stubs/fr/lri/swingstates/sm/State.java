// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm;

import java.util.List;

/**
 * A state of a state machine. Its transitions are its Transition fields, tried in declaration
 * order; its name is the name of the machine's field that holds it.
 */
public class State {
	String name;
	List<Transition> transitions;

	/**
	 * Called when a transition with an output state enters this state.
	 */
	public void enter() {
	}

	/**
	 * Called when a transition with an output state leaves this state.
	 */
	public void leave() {
	}
}
