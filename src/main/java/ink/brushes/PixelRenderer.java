/*
 * Draws each segment between consecutive points as a line one unit wide, ignoring brush width and
 * pressure. An eraser brush in ERASE_BY_POINT mode clears pixels through the CLEAR composite; in
 * ERASE_BY_STROKE mode the method returns before drawing.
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
import java.util.logging.Logger;

/**
 * Renders a trace as a collection of pixels
 */
public class PixelRenderer extends Renderer
{

	private static final long serialVersionUID = -8448040092346516840L;

	public static final String NAME = "pixel";	///< Name of this brush

	/**
	 * Fixed stroke width; the brush width is never read.
	 */
	public static final int PENCIL_WIDTH = 1;		///< width of pixel

	static
	{
		log = Logger.getLogger(PixelRenderer.class.getName());
	}

	@Override
	public void connectPoint(Graphics2D d, Brush brush, TracePoint pnt)
	{
		d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				brush.isAntiAliased() ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

		Composite composite = null;

		if (brush.isEraser())
		{
			// Returning here also skips the update of the previous point, so the next call draws
			// from the older point.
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

		if (_prev == null)
		{
			// The first point of a trace connects to a copy of itself.
			_prev = (TracePoint) pnt.clone();
		}

		d.setColor(brush.getColor());
		d.setStroke(new BasicStroke(PENCIL_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		// Coordinates are truncated to int before drawing.
		d.drawLine((int) _prev.x, (int) _prev.y, (int) pnt.x, (int) pnt.y);

		if (composite != null)
		{
			d.setComposite(composite); // revert to original state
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
		return new PixelRenderer();
	}

	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}
}
