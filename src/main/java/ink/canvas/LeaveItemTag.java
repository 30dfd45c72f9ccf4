package ink.canvas;

import fr.lri.swingstates.canvas.CStateMachine;

class LeaveItemTag extends CStateMachine.LeaveOnTag {
    final MenuOnState state;    
    /**
     * The transition constructor.
     * @param s the associated state.
     * @param t the target tag.
     */
	LeaveItemTag(MenuOnState s, @SuppressWarnings("rawtypes") Class t) {
		s.machine.super(t);
		state = s;
	}

	/**
	 * Restores the slice colour and forgets the item, so releasing here picks nothing from it.
	 */
	public void action() {
		getShape().setFillPaint(PieMenu.BG_COLOR);
		state.lastItemVisited = null;
	}
}
