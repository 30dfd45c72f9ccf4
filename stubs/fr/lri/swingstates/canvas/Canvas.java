// Stands in for the fr.lri.swingstates library (canvas): own minimal replacement.
package fr.lri.swingstates.canvas;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import fr.lri.swingstates.events.VirtualEvent;

/**
 * A panel that draws shapes in display order (the last on top) and sends the mouse and virtual
 * events to its attached state machines. It listens to the mouse only while a machine is
 * attached, so that it lets the mouse through to what lies beneath otherwise.
 */
public class Canvas extends JPanel {
	private static final long serialVersionUID = 1L;

	private final List<CShape> shapes = new ArrayList<CShape>();
	private final List<CStateMachine> machines = new ArrayList<CStateMachine>();
	private Point2D pointer;
	private CShape hovered;

	/**
	 * Entering (enter true) or leaving a shape.
	 */
	static final class Crossing {
		final boolean enter;
		final CShape shape;

		Crossing(boolean enter, CShape shape) {
			this.enter = enter;
			this.shape = shape;
		}
	}

	private final MouseInputAdapter mouse = new MouseInputAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			handle(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			handle(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			handle(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			handle(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			pointer = null;
			updatePick();
		}
	};

	public CEllipse newEllipse(double x, double y, double w, double h) {
		return addShape(new CEllipse(this, x, y, w, h));
	}

	public CPolyLine newPolyLine(double x, double y) {
		return addShape(new CPolyLine(this, x, y));
	}

	public CText newText(double x, double y, String text, Font font) {
		return addShape(new CText(this, x, y, text, font));
	}

	private <S extends CShape> S addShape(S s) {
		shapes.add(s);
		repaint();
		return s;
	}

	/**
	 * Sends a virtual event to the attached machines, on the Swing thread.
	 */
	public void processEvent(final VirtualEvent e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> processEvent(e));
			return;
		}
		send(e);
		updatePick();
	}

	private void handle(MouseEvent e) {
		pointer = e.getPoint();
		updatePick();
		send(e);
	}

	private void send(Object e) {
		for (CStateMachine m : new ArrayList<CStateMachine>(machines))
			m.deliver(e);
	}

	/**
	 * Sends leave and enter events when the topmost pickable shape under the pointer has changed,
	 * whether the pointer moved or the shapes did.
	 */
	private void updatePick() {
		CShape picked = null;
		for (int i = shapes.size() - 1; pointer != null && picked == null && i >= 0; i--)
			if (shapes.get(i).isPickable() && shapes.get(i).contains(pointer))
				picked = shapes.get(i);
		if (picked == hovered)
			return;
		CShape left = hovered;
		hovered = picked;
		if (left != null)
			send(new Crossing(false, left));
		if (picked != null)
			send(new Crossing(true, picked));
	}

	void attach(CStateMachine m) {
		if (machines.isEmpty()) {
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
		}
		if (!machines.contains(m))
			machines.add(m);
	}

	void detach(CStateMachine m) {
		machines.remove(m);
		if (machines.isEmpty()) {
			removeMouseListener(mouse);
			removeMouseMotionListener(mouse);
			pointer = null;
			hovered = null;
		}
	}

	/**
	 * Puts the given shapes on top, keeping their display order.
	 */
	void raise(Collection<CShape> raised) {
		List<CShape> moved = new ArrayList<CShape>();
		for (CShape s : shapes)
			if (raised.contains(s))
				moved.add(s);
		shapes.removeAll(moved);
		shapes.addAll(moved);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (CShape s : shapes)
			if (s.isDrawable())
				s.paint(g2);
		g2.dispose();
	}
}
