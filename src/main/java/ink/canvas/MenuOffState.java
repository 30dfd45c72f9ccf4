package ink.canvas;

import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;

/** 
 * The state of the pie menu input machine when the menu is not drawn.
 */
class MenuOffState extends State {
	/**
	 * Initial transition out of this state.
	 */
    Transition start = new ShowMenuEvent(this, "show", ">> menuOn");
    /**
     * The state machine associated to the state.
     */
    final PieMenuInputMachine machine;
    /**
     * The state constructor.
     * @param machine the state machine associated to the state.
     */
    MenuOffState(PieMenuInputMachine machine) {
        this.machine = machine;
    }
    
    /**
     * Slices become pickable and labels do not. A one-shot 300 ms timer is armed, and menuOn's
     * timeout uses it to make the menu drawable.
     */
    public void leave(){
    	machine.menu.pMenuTag.setPickable(true);
    	machine.menu.pMenuLabelTag.setPickable(false);
    	machine.armTimer(300, false);
    }
}
