package ink.canvas;

import fr.lri.swingstates.sm.transitions.Event;

class HideMenuEvent extends Event {
    final MenuOnState state;    
    /**
     * The event constructor.
     * @param s the associated state.
     * @param o the event label.
     * @param n the name of the next state.
     */
    HideMenuEvent(MenuOnState s, String o, String n) {
        super(o,n);
        state = s;
    }

    /**
     * MenuOnState.leave also calls hideMenu on this transition.
     */
    public void action() {
        state.machine.menu.hideMenu();
    }
}
