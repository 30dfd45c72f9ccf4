package ink.canvas;

import fr.lri.swingstates.canvas.CStateMachine;

class ChangeItemTag extends CStateMachine.EnterOnTag {
    final MenuOnState state;    
    /**
     * The transition constructor.
     * @param s the associated state.
     * @param t the target tag.
     */
	ChangeItemTag(MenuOnState s, @SuppressWarnings("rawtypes") Class t) {
		s.machine.super(t);
		state = s;
	}

	/**
	 * Highlights the entered slice and records its name as the item a release would pick.
	 */
	public void action() {  
		getShape().setFillPaint(PieMenu.HILITE_COLOR);
		state.lastItemVisited = ((PieMenuItem) getTag()).getName();
	}
}
