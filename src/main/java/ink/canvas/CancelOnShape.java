package ink.canvas;

import fr.lri.swingstates.canvas.CStateMachine;

class CancelOnShape extends CStateMachine.EnterOnShape {
    final MenuOnState state;    
    /**
     * The transition constructor.
     * @param s the associated state.
     */
	CancelOnShape(MenuOnState s) {
		s.machine.super();
		state = s;
	}

	/**
	 * Entering any shape clears the tracked item.
	 */
	public void action() {  	
		state.lastItemVisited = null;
	}
}
