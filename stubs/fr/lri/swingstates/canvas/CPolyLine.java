// Stands in for the fr.lri.swingstates library (canvas shapes): own minimal replacement.
package fr.lri.swingstates.canvas;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

/**
 * A path of lines and elliptic arcs from a start point.
 */
public class CPolyLine extends CShape {
	private final Path2D path = new Path2D.Double();

	CPolyLine(Canvas canvas, double x, double y) {
		super(canvas);
		path.moveTo(x, y);
	}

	public CPolyLine lineTo(double x, double y) {
		path.lineTo(x, y);
		return this;
	}

	/**
	 * Adds an arc of the ellipse of radii (rx, ry) on which the current point lies at angle start.
	 * Angles are in radians and run counterclockwise on screen, so a negative extent turns
	 * towards positive y.
	 */
	public CPolyLine arcTo(double start, double extent, double rx, double ry) {
		Point2D p = path.getCurrentPoint();
		double cx = p.getX() - rx * Math.cos(start), cy = p.getY() + ry * Math.sin(start);
		int steps = (int) Math.ceil(Math.abs(extent) * 16) + 1;
		for (int i = 1; i <= steps; i++) {
			double a = start + extent * i / steps;
			path.lineTo(cx + rx * Math.cos(a), cy - ry * Math.sin(a));
		}
		return this;
	}

	public CPolyLine close() {
		path.closePath();
		return this;
	}

	@Override
	Shape geometry() {
		return path;
	}
}
