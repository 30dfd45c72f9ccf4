/*
 * Draws pressure-sensitive strokes by treating each point as a circle of radius pressure times
 * brush width and filling the region between the previous circle and the current one. Equal radii
 * give a round-capped line two radii wide; different radii give a quadrilateral through the four
 * points where the two external tangents touch the circles. An eraser brush in ERASE_BY_POINT mode
 * clears pixels through the CLEAR composite, and in ERASE_BY_STROKE mode the method returns
 * without drawing.
 */
package ink.brushes;

import ink.canvas.EraseMode;
import ink.elements.Brush;
import ink.elements.TracePoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.logging.Logger;

/**
 * A renderer which imitates a real fountain pen. Pen thickness is determined by pressure;
 */
public class RoundPenRenderer extends Renderer
{

	private static final long serialVersionUID = -2984269508922688567L;

	public static final float DEFAULT_CIRCLE_RADIUS = 3f;
	public static final String NAME = "round";

	static
	{
		log = Logger.getLogger(RoundPenRenderer.class.getName());
	}

	@Override
	public void connectPoint(Graphics2D d, Brush brush, TracePoint pnt)
	{
		d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				brush.isAntiAliased() ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
		Composite composite = null;

		if (brush.isEraser())
		{
			if (brush.getEraseMode() == EraseMode.ERASE_BY_STROKE)
			{
				// TODO: Handle ERASE_BY_STROKE brushes
				return;
			}
			else if (brush.getEraseMode() == EraseMode.ERASE_BY_POINT)
			{
				composite = d.getComposite();
				d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
			}
		}
		else
		// not eraser
		{
			d.setColor(brush.getColor());
		}

		float w = brush.getWidth();
		// A zero or negative width falls back to 3.
		if (w <= 0f) w = DEFAULT_CIRCLE_RADIUS;

		if (_prev == null)
		{
			// With a copied first point the distance is 0 and the radii match, so the test below
			// fails and nothing is drawn.
			_prev = (TracePoint) pnt.clone();
		}

		// For example, width 3 with pressures 1 and 0.5 gives radii 3 and 1.5.
		final float d1 = pnt.f * w;
		final float d2 = _prev.f * w;

		final float dist = (float) Math.sqrt(((_prev.x - pnt.x) * (_prev.x - pnt.x) + (_prev.y - pnt.y) * (_prev.y - pnt.y)));
		// Skips segments where one circle lies inside the other; the previous point still advances
		// below.
		if (dist > Math.abs(d2 - d1))
		{
			if (d2 == d1)
			{
				final Stroke stroke = d.getStroke();
				// Stroke width is the diameter, and round caps close the ends.
				d.setStroke(new BasicStroke(d1 * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				d.draw(new Line2D.Float(_prev, pnt));
				d.setStroke(stroke);
			} // end if same diameter

			else
			{
				// Compute the external tangents
				// Similar triangles properties give us the relationship
				// (x - _prev.x) / d2 == (x - pnt.x) / d1
				// Solving for the point where the tangents meet gives:
				float t = (d2 * pnt.x - d1 * _prev.x) / (d2 - d1);
				// Point where the external tangents meet. For a previous circle at (0,0) with
				// radius 1 and a current one at (4,0) with radius 2, it is (-4,0).
				float u = (d2 * pnt.y - d1 * _prev.y) / (d2 - d1);

				final float dcSquared = (t - _prev.x) * (t - _prev.x) + (u - _prev.y) * (u - _prev.y);
				final float dprimeSquared = (t - pnt.x) * (t - pnt.x) + (u - pnt.y) * (u - pnt.y);

				final float dprime = (float) Math.sqrt(dprimeSquared);
				// Tangent lengths from the meeting point, sqrt(16-1) ≈ 3.87 and sqrt(64-4) ≈ 7.75
				// in the example.
				final float xposPrev = (float) Math.sqrt(dcSquared - d2 * d2);
				final float xposPnt = (float) Math.sqrt(dprimeSquared - d1 * d1);

				// Unit vector from the meeting point toward the current centre, (1,0) in the
				// example.
				final float xhatx = (pnt.x - t) / dprime;
				final float xhaty = (pnt.y - u) / dprime;

				// Sine and cosine of the angle between that vector and a tangent, 0.25 and about
				// 0.968 in the example.
				final float rx = d1 / dprime;
				final float ry = xposPnt / dprime;
				// Rotating the unit vector by plus and minus that angle gives the two tangent
				// directions, (0.968, 0.25) and (0.968, -0.25) in the example.
				final float tx = xhatx * ry - xhaty * rx;
				final float ty = xhatx * rx + xhaty * ry;
				final float v = xhatx * ry + xhaty * rx;
				final float r = -xhatx * rx + xhaty * ry;

				// Tangent points, measured from the point where the tangents meet
				final float p1x = tx * xposPrev + t;
				// In the example p1 is about (-0.25, 0.97), which lies on the unit circle at the
				// origin.
				final float p1y = ty * xposPrev + u;
				final float p2x = v * xposPrev + t;
				final float p2y = r * xposPrev + u;
				final float p3x = tx * xposPnt + t;
				final float p3y = ty * xposPnt + u;
				final float p4x = v * xposPnt + t;
				final float p4y = r * xposPnt + u;
				// Fills only the quadrilateral between the four tangent points, going p1, p2, p4,
				// p3 so the edges do not cross.
				final GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);
				path.moveTo(p1x, p1y);
				path.lineTo(p2x, p2y);
				path.lineTo(p4x, p4y);
				path.lineTo(p3x, p3y);
				path.closePath();
				d.fill(path);
			} // end else
		} // end if

		// Restores the composite only when the eraser branch replaced it.
		if (composite != null) // if eraser
		{
			d.setComposite(composite);
		}

		// Holds the caller's point itself, not a copy.
		_prev = pnt;

	} // end connectPoint

	@Override
	public String toString()
	{
		return NAME;
	}

	@Override
	public Renderer createNewRenderer()
	{
		return new RoundPenRenderer();
	}

	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}
}
