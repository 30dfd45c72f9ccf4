// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm.transitions;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import fr.lri.swingstates.sm.Transition;

/**
 * Fires when the given mouse button is released.
 */
public class Release extends Transition {
	private final int button;

	public Release(int button, String outputState) {
		super(outputState);
		this.button = button;
	}

	@Override
	protected boolean matches(Object e) {
		return e instanceof MouseEvent && ((MouseEvent) e).getID() == MouseEvent.MOUSE_RELEASED
				&& ((MouseEvent) e).getButton() == button;
	}

	/**
	 * The release point, in the coordinates of the component listened to.
	 */
	public Point2D getPoint() {
		return ((MouseEvent) event).getPoint();
	}
}
