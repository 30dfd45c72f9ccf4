package ink.canvas;

import fr.lri.swingstates.canvas.CStateMachine;
import fr.lri.swingstates.sm.State;

/**
 * Defines the input state machine of a pie menu.
 */
class PieMenuInputMachine extends CStateMachine {
	/**
	 * The menu off state for this state machine
	 */
	public State menuOff = new MenuOffState(this);	
	/**
	 * The menu on state for this state machine.
	 */
	public State menuOn = new MenuOnState(this);
    /**
     * The pie menu associated to the state machine.
     */
    final PieMenu menu;

    /**
     * The state machine constructor.
     * @param m the pie menu.
     */
    PieMenuInputMachine(PieMenu m) {
    	// Two states: menuOff waits for a "show" event, menuOn handles picking. Transitions reach
    	// the menu through this field.
    	menu = m;
    }
}
