package ink.canvas;

import fr.lri.swingstates.canvas.CStateMachine;
import fr.lri.swingstates.sm.State;
import fr.lri.swingstates.sm.Transition;

/**
 * Active while the menu is up. lastItemVisited is the slice under the pointer. It is cleared on
 * leaving a slice or entering another shape.
 */
class MenuOnState extends State {
    /**
     * The label of the last menu item visited by the input pie menu.
     */
    String lastItemVisited = null;
    /**
     * The transition selecting a menu item, i.e. mouse button release.
     */
    Transition select = new SelectRelease(this, CStateMachine.BUTTON1, ">> menuOff");
    /**
     * The transition triggered when the menu is hidden.
     */
    Transition disappear = new HideMenuEvent(this, "hide", ">> menuOff");
    /**
     * The transition triggered when a pie menu item has changed.
     */
    Transition changeItem;
    
    /**
     * The transition triggered when the mouse drag leaves a pie menu item.
     */
    Transition leaveItem;

    /**
     * Entering any shape drops the tracked item.
     */
    Transition cancel;
    
    Transition showMenu = new ShowMenuTimeOut(this);
    /**
     * The state machine associated to the state.
     */
    final PieMenuInputMachine machine;
    /**
     * The state constructor.
     * @param machine the state machine associated to the state.
     */
    MenuOnState(PieMenuInputMachine machine) {
        this.machine = machine;
        // These inner transitions of the machine need it set first.
        changeItem = new ChangeItemTag(this, PieMenuItem.class);
        leaveItem = new LeaveItemTag(this, PieMenuItem.class);
        cancel = new CancelOnShape(this);
    }        

    /**
     * Every exit from this state hides the menu.
     */
    public void leave(){
    	machine.menu.hideMenu();
    }
}
