/*
 * Draws line-shaped traces. drawTrace ignores intermediate points and draws one square-capped
 * segment from the trace's start point to its end point, using the brush colour and width.
 * connectPoint instead draws a segment from the previous point whose width is pressure times brush
 * width. An eraser brush in ERASE_BY_POINT mode clears pixels through the CLEAR composite, and in
 * ERASE_BY_STROKE mode nothing is drawn.
 */
package ink.brushes;

import ink.canvas.EraseMode;
import ink.elements.Brush;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.logging.Logger;

public class LineRenderer extends Renderer
{

	private static final long serialVersionUID = 6186584697737415065L;

	public static final String NAME = "line";
	/**
	 * Last positive pressure seen, used in place of a zero or negative reading; 0.5 until one
	 * arrives.
	 */
	private float prevPressure;

	public static final int DEFAULT_LINE_WIDTH = 3;

	static
	{
		log = Logger.getLogger(LineRenderer.class.getName());
	}

	public LineRenderer()
	{
		super();
		prevPressure = 0.5f;
	}

	@Override
	public void drawTrace(Graphics2D d, Trace t)
	{
		newTrace();

		final Color origColor = d.getColor();
		final Stroke origStroke = d.getStroke();
		d.setColor(t.getBrush().getColor());
		// Uses the raw brush width here, with no pressure scaling and no fallback for a zero
		// width.
		d.setStroke(new BasicStroke(t.getBrush().getWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		d.draw(new Line2D.Float(t.getStartPoint().x, t.getStartPoint().y, t.getEndPoint().x, t.getEndPoint().y));
		d.setStroke(origStroke);
		d.setColor(origColor);
	}

	@Override
	public void connectPoint(Graphics2D d, Brush brush, TracePoint pnt)
	{
		/*
		 * To draw a pressure-sensitive line, use the width of the brush, and pressure * width
		 */
		float brushWidth = brush.getWidth();

		// A zero or negative brush width falls back to 3.
		if (brushWidth <= 0f) brushWidth = DEFAULT_LINE_WIDTH;

		// possible pressure value 0.0 is fixed here
		if (pnt.f <= 0f)
		{
			// Writes into the caller's point, so the trace itself keeps the replaced pressure;
			// after a point at 0.8, a point at 0 becomes 0.8.
			pnt.f = prevPressure;
		}
		else
		{
			prevPressure = pnt.f;
		}

		// For example, width 3 and pressure 0.5 give a stroke 1.5 wide.
		final float strokeSize = pnt.f * brushWidth;

		d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				brush.isAntiAliased() ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);

		Composite composite = null;

		if (brush.isEraser())
		{
			// Returns before drawing, leaving the composite and colour unchanged.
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
			// On the first point the segment runs from a copy of the point to itself.
			_prev = (TracePoint) pnt.clone();
		}

		// Under the CLEAR composite the colour has no effect, so setting it for erasers changes
		// nothing on screen.
		d.setColor(brush.getColor());
		d.setStroke(new BasicStroke(strokeSize, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		// Coordinates are truncated to int, so 10.7 draws at 10.
		d.drawLine((int) _prev.x, (int) _prev.y, (int) pnt.x, (int) pnt.y);

		if (composite != null)
		{
			d.setComposite(composite); // revert to original state
		}

	} // end connectPoint

	@Override
	public String toString()
	{
		return NAME;
	}

	@Override
	public Renderer createNewRenderer()
	{
		return new LineRenderer();
	}

	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}
}
