// Stands in for the fr.lri.swingstates library (canvas shapes): own minimal replacement.
package fr.lri.swingstates.canvas;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse given by its bounding box.
 */
public class CEllipse extends CShape {
	private final Ellipse2D ellipse;

	CEllipse(Canvas canvas, double x, double y, double w, double h) {
		super(canvas);
		ellipse = new Ellipse2D.Double(x, y, w, h);
	}

	@Override
	Shape geometry() {
		return ellipse;
	}
}
