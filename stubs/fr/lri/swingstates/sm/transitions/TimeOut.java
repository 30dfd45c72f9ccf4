// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm.transitions;

import java.awt.event.ActionEvent;

import javax.swing.Timer;

import fr.lri.swingstates.sm.Transition;

/**
 * Fires when the timer armed by the machine goes off.
 */
public class TimeOut extends Transition {
	public TimeOut() {
	}

	@Override
	protected boolean matches(Object e) {
		return e instanceof ActionEvent && ((ActionEvent) e).getSource() instanceof Timer;
	}
}
