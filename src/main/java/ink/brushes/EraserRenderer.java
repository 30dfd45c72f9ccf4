/*
 * Erases along a trace by drawing a round-capped line between consecutive points with the CLEAR
 * composite, which wipes the covered pixels instead of painting them. Drawing happens only for an
 * eraser brush in ERASE_BY_POINT mode; any other brush just advances the previous point. The
 * composite and stroke are saved before the draw and restored after it, so later drawing on the
 * same context is unchanged.
 */
package ink.brushes;

import ink.canvas.EraseMode;
import ink.elements.Brush;
import ink.elements.TracePoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.util.logging.Logger;

/**
 * This class renders regular traces of which brush shape is "eraser" shape. FIXME: Merge this with {@link ink.brushes.HighlighterRenderer} FIXME:
 * Make it pressure sensitive, like {@link ink.brushes.RoundPenRenderer}
 */
public class EraserRenderer extends Renderer
{

	private static final long serialVersionUID = 8114382119712966218L;
	public static final String NAME = "eraser";
	public static final float DEFAULT_STROKE_WIDTH = 20.0f;

	static
	{
		log = Logger.getLogger(EraserRenderer.class.getName());
	}

	public EraserRenderer()
	{
		super();
		// Starts with no previous point, so the first connectPoint call draws from a point to
		// itself.
		newTrace();
	}

	@Override
	public void connectPoint(Graphics2D d, Brush brush, TracePoint pnt)
	{
		if (_prev == null)
		{
			// A copy, not the caller's point, so the first segment of a trace has zero length.
			_prev = (TracePoint) pnt.clone();
		}

		if (brush.isEraser() && brush.getEraseMode() == EraseMode.ERASE_BY_POINT)
		{
			d.setColor(Color.RED); // TODO: Fix this.
			float eraserWidth = brush.getWidth();
			eraserWidth = DEFAULT_STROKE_WIDTH; // TODO: Fix this.

			// Saved here and restored below in reverse order of the changes, after the segment is
			// drawn.
			final Composite composite = d.getComposite();
			d.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));

			final Stroke stroke = d.getStroke();
			d.setStroke(new BasicStroke(eraserWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			d.draw(new Line2D.Float(_prev, pnt));
			d.setStroke(stroke);
			d.setComposite(composite);
		}

		// Holds the caller's point itself, unlike the copy made for the first point.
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
		return new EraserRenderer();
	}

	/**
	 * Returns a fresh renderer with no previous point rather than a copy of this one's state.
	 */
	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}
}
