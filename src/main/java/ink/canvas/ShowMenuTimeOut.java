/*
 * When the timer armed on leaving the menu-off state (300 ms) expires, the menu shapes are made
 * drawable.
 */
package ink.canvas;

import fr.lri.swingstates.sm.transitions.TimeOut;

class ShowMenuTimeOut extends TimeOut{
    final MenuOnState state;
	ShowMenuTimeOut(MenuOnState s) {
		super();
		state = s;
	}
	public void action() {  	
		state.machine.menu.pMenuTag.setDrawable(true);
	}

}
