/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 * No tablet device is read; the mouse drives the pen as a CURSOR with zero pressure.
 */
package jpen;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Feeds the mouse events of a component to its {@link #pen}. Positions are in the component's
 * space. Events reach the pen listeners on the Swing event thread.
 */
public class PenManager {
	/** The pen driven by the mouse over the component. */
	public final Pen pen = new Pen();

	public PenManager(Component component) {
		MouseFeed feed = new MouseFeed();
		component.addMouseListener(feed);
		component.addMouseMotionListener(feed);
	}

	private static PButton.Type buttonOf(MouseEvent e) {
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			return PButton.Type.LEFT;
		case MouseEvent.BUTTON2:
			return PButton.Type.CENTER;
		case MouseEvent.BUTTON3:
			return PButton.Type.RIGHT;
		default:
			return null;
		}
	}

	private class MouseFeed implements MouseListener, MouseMotionListener {
		private boolean inReach;

		private void level(MouseEvent e) {
			pen.setLevels(e.getX(), e.getY(), 0f, e.getWhen());
		}

		/**
		 * A press takes effect before its position is reported and a release after the move to its
		 * position, so the positions of both belong to the stroke.
		 */
		private void button(MouseEvent e, boolean value) {
			PButton.Type type = buttonOf(e);
			if (type == null)
				return;
			if (value) {
				pen.setButton(type, true, e.getWhen());
				pen.fireLevels(e.getX(), e.getY(), 0f, e.getWhen());
			} else
				level(e);
			if (!value)
				pen.setButton(type, false, e.getWhen());
		}

		public void mousePressed(MouseEvent e) {
			button(e, true);
		}

		public void mouseReleased(MouseEvent e) {
			button(e, false);
		}

		public void mouseDragged(MouseEvent e) {
			level(e);
		}

		public void mouseMoved(MouseEvent e) {
			level(e);
		}

		/** The mouse first coming over the component brings the cursor device into reach. */
		public void mouseEntered(MouseEvent e) {
			if (!inReach) {
				inReach = true;
				pen.setKind(PKind.valueOf(PKind.Type.CURSOR), e.getWhen());
			}
		}

		public void mouseExited(MouseEvent e) {
		}

		public void mouseClicked(MouseEvent e) {
		}
	}
}
