package ink.brushes;

import ink.canvas.EraseMode;
import ink.elements.Brush;
import ink.elements.TracePoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.logging.Logger;

/**
 * Renders highlighter-styled traces. Text highlighter is transparent, so we may have to do some fancy stuff to implement either a highlighting function
 * or color overlaying which guarantees the resulting trace is transparent
 */
public class HighlighterRenderer extends Renderer
{
	private static final long serialVersionUID = -6672679209731606631L;

	public static final float DEFAULT_CIRCLE_RADIUS = 9f;

	public static final String NAME = "highlighter";

	private final Color DEFAULT_HIGHLIGHTER_COLOUR = new Color(255, 255, 0, 50);

	static
	{
		log = Logger.getLogger(HighlighterRenderer.class.getName());
	}

	@Override
	public void connectPoint(Graphics2D d, Brush brush, TracePoint pnt)
	{
		// The non-eraser path overwrites the brush width; this value is written back at the end so
		// the caller's brush keeps its width.
		final float originalWidth = brush.getWidth();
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
			// Translucent yellow, alpha 50 of 255, lets earlier ink show through.
			d.setColor(DEFAULT_HIGHLIGHTER_COLOUR);
			/* Has to be a width such that pressure = 1.0 */
			brush.setWidth(DEFAULT_CIRCLE_RADIUS);
		}

		float w = brush.getWidth();
		// A zero or negative width falls back to 9, giving an 18-wide band at full pressure.
		if (w <= 0f) w = DEFAULT_CIRCLE_RADIUS;

		if (_prev == null)
		{
			_prev = (TracePoint) pnt.clone();
		}

		// d1 and d2 are the half-widths at the current and previous point, each scaled by that
		// point's pressure.
		final float d1 = pnt.f * w;
		final float d2 = _prev.f * w;

		final float dist = (float) Math.sqrt(((_prev.x - pnt.x) * (_prev.x - pnt.x) + (_prev.y - pnt.y) * (_prev.y - pnt.y)));
		// If one circle lies inside the other there are no outer tangents, so nothing is drawn;
		// the first point of a trace, copied into _prev, always lands here.
		if (dist > Math.abs(d2 - d1))
		{
			// Equal half-widths give parallel tangents that never meet, so a butt-capped stroke of
			// width 2*d1 is drawn and the division by d2 - d1 is avoided.
			if (d2 == d1)
			{
				final Stroke stroke = d.getStroke();
				d.setStroke(new BasicStroke(d1 * 2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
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
				float u = (d2 * pnt.y - d1 * _prev.y) / (d2 - d1);

				final float dcSquared = (t - _prev.x) * (t - _prev.x) + (u - _prev.y) * (u - _prev.y);
				final float dprimeSquared = (t - pnt.x) * (t - pnt.x) + (u - pnt.y) * (u - pnt.y);

				final float dprime = (float) Math.sqrt(dprimeSquared);
				final float xposPrev = (float) Math.sqrt(dcSquared - d2 * d2);
				final float xposPnt = (float) Math.sqrt(dprimeSquared - d1 * d1);

				final float xhatx = (pnt.x - t) / dprime;
				final float xhaty = (pnt.y - u) / dprime;

				final float rx = d1 / dprime;
				final float ry = xposPnt / dprime;
				final float tx = xhatx * ry - xhaty * rx;
				final float ty = xhatx * rx + xhaty * ry;
				final float v = xhatx * ry + xhaty * rx;
				final float r = -xhatx * rx + xhaty * ry;

				// Tangent points, measured from the point where the tangents meet
				final float p1x = tx * xposPrev + t;
				final float p1y = ty * xposPrev + u;
				final float p2x = v * xposPrev + t;
				final float p2y = r * xposPrev + u;
				final float p3x = tx * xposPnt + t;
				final float p3y = ty * xposPnt + u;
				final float p4x = v * xposPnt + t;
				final float p4y = r * xposPnt + u;
				final GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO, 4);
				path.moveTo(p1x, p1y);
				path.lineTo(p2x, p2y);
				path.lineTo(p4x, p4y);
				path.lineTo(p3x, p3y);
				path.closePath();
				d.fill(path);
			} // end else
		} // end if

		if (composite != null) // if eraser
		{
			d.setComposite(composite);
		}

		_prev = pnt;
		brush.setWidth(originalWidth);
	} // end connectPoint

	@Override
	public Renderer createNewRenderer()
	{
		return new HighlighterRenderer();
	}

	@Override
	public String toString()
	{
		return NAME;
	}

	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}

} // end class HighlighterRenderer
