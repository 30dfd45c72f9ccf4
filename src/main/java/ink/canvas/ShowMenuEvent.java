package ink.canvas;

import fr.lri.swingstates.events.VirtualCanvasEvent;
import fr.lri.swingstates.sm.transitions.Event;

class ShowMenuEvent extends Event {
    final MenuOffState state;
    /**
     * The event constructor.
     * @param s the associated state.
     * @param o the event label.
     * @param n the name of the next state.
     */
    ShowMenuEvent(MenuOffState s, String o, String n) {
        super(o,n);
        state = s;
    }

    public void action() {
        // The event must be a VirtualCanvasEvent; its point becomes the menu centre.
        state.machine.menu.showMenu(((VirtualCanvasEvent) getEvent()).getPoint());
    }
}
