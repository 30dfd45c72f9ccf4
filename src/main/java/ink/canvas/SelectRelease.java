/*
 * On mouse button release in the menu-on state, stops the machine timer and sends a PieMenuEvent
 * to every listener for the item last entered. The name "Paste" also carries the release point;
 * any other name must match a SelectionCanvas.PieMenuCommand constant exactly.
 */
package ink.canvas;

import fr.lri.swingstates.sm.transitions.Release;

class SelectRelease extends Release {
    final MenuOnState state;
	SelectRelease(MenuOnState s, int button, String n) {
		super(button, n);
		state = s;
	}
	public void action() {
		state.machine.disarmTimer();
		if(state.lastItemVisited != null)
		{
		    PieMenuEvent pme = null;
		    if(state.lastItemVisited.equalsIgnoreCase("Paste"))
		    	pme = new PieMenuEvent(SelectionCanvas.PieMenuCommand.Paste, this.getPoint());
		    else
		    	pme = new PieMenuEvent(Enum.valueOf(SelectionCanvas.PieMenuCommand.class, state.lastItemVisited));
		    for (PieMenuListener l : state.machine.menu.listeners) l.commandIssued(pme);

		    state.lastItemVisited = null;
		}else{
			// When no item entry was recorded, the release point is hit-tested instead; releasing
			// outside every item issues nothing.
			state.lastItemVisited = state.machine.menu.getCurrentVisitingItem(getPoint());
			if(state.lastItemVisited != null){
				PieMenuEvent pme = null;
			    if(state.lastItemVisited.equalsIgnoreCase("Paste"))
			    	pme = new PieMenuEvent(SelectionCanvas.PieMenuCommand.Paste, this.getPoint());
			    else
			    	pme = new PieMenuEvent(Enum.valueOf(SelectionCanvas.PieMenuCommand.class, state.lastItemVisited));
			    for (PieMenuListener l : state.machine.menu.listeners) l.commandIssued(pme);

			    state.lastItemVisited = null;
			}
		}
	}
}
