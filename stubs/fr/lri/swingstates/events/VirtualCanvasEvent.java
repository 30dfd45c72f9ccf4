// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.events;

import java.awt.geom.Point2D;

/**
 * A virtual event that carries a point of the canvas.
 */
public class VirtualCanvasEvent extends VirtualEvent {
	private final Point2D point;

	public VirtualCanvasEvent(String name, Point2D point) {
		super(name);
		this.point = point;
	}

	public Point2D getPoint() {
		return point;
	}
}
