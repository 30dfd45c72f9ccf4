// Stands in for the fr.lri.swingstates library (canvas tags): own minimal replacement.
package fr.lri.swingstates.canvas;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A tag holding the shapes it was added to; its calls apply to all of them.
 */
public class CExtensionalTag {
	final List<CShape> shapes = new ArrayList<CShape>();

	/**
	 * @param canvas the canvas of the tagged shapes (they name it themselves).
	 */
	public CExtensionalTag(Canvas canvas) {
	}

	public CExtensionalTag setDrawable(boolean b) {
		for (CShape s : shapes)
			s.setDrawable(b);
		return this;
	}

	public CExtensionalTag setPickable(boolean b) {
		for (CShape s : shapes)
			s.setPickable(b);
		return this;
	}

	/**
	 * Puts the tagged shapes on top of the display list, keeping their order.
	 */
	public CExtensionalTag aboveAll() {
		if (!shapes.isEmpty())
			shapes.get(0).canvas.raise(shapes);
		return this;
	}

	/**
	 * The first tagged shape under the point, pickable or not, or null.
	 */
	public CShape contains(Point2D p) {
		for (CShape s : shapes)
			if (s.contains(p))
				return s;
		return null;
	}
}
