// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm.transitions;

import java.awt.event.MouseEvent;

import fr.lri.swingstates.sm.Transition;

/**
 * Fires when the given mouse button is pressed.
 */
public class Press extends Transition {
	private final int button;

	public Press(int button, String outputState) {
		super(outputState);
		this.button = button;
	}

	@Override
	protected boolean matches(Object e) {
		return e instanceof MouseEvent && ((MouseEvent) e).getID() == MouseEvent.MOUSE_PRESSED
				&& ((MouseEvent) e).getButton() == button;
	}
}
