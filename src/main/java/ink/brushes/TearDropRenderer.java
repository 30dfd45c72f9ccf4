package ink.brushes;

import ink.canvas.EraseMode;
import ink.elements.Brush;
import ink.elements.TracePoint;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.util.logging.Logger;

/**
 * A renderer drawing each point as a tear-drop dab: a round head at the point, sized by the pressure,
 * with a tail pointing back to the previous point.
 */
public class TearDropRenderer extends Renderer
{

	private static final long serialVersionUID = 3462470436227409719L;

	public static final float DEFAULT_CIRCLE_RADIUS = 4f;
	public static final String NAME = "teardrop";

	static
	{
		log = Logger.getLogger(TearDropRenderer.class.getName());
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
		if (w <= 0f) w = DEFAULT_CIRCLE_RADIUS;

		if (_prev == null)
		{
			_prev = (TracePoint) pnt.clone();
		}

		// The head's radius is the width scaled by the pressure at the point.
		final float r = Math.max(pnt.f * w, 0.5f);
		d.fill(new Ellipse2D.Float(pnt.x - r, pnt.y - r, 2 * r, 2 * r));

		final float dx = _prev.x - pnt.x;
		final float dy = _prev.y - pnt.y;
		final float dist = (float) Math.sqrt(dx * dx + dy * dy);
		if (dist > r)
		{
			// The tail joins the two ends of the head's diameter across the stroke to the previous
			// point.
			final float nx = -dy / dist * r;
			final float ny = dx / dist * r;
			final GeneralPath tail = new GeneralPath(GeneralPath.WIND_NON_ZERO, 3);
			tail.moveTo(pnt.x + nx, pnt.y + ny);
			tail.lineTo(_prev.x, _prev.y);
			tail.lineTo(pnt.x - nx, pnt.y - ny);
			tail.closePath();
			d.fill(tail);
		}

		if (composite != null) // if eraser
		{
			d.setComposite(composite);
		}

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
		return new TearDropRenderer();
	}

	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}
}
