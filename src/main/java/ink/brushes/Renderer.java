package ink.brushes;

import ink.elements.Brush;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.logging.Logger;

/**
 * This class is how each type of trace is rendered. Because of the different types of traces (regular, line, rectangle, ellipse, etc.), there needs
 * to be a special way of drawing each type.
 *
 * Each renderer specifies some paint (background fill as well as outline colour), stroke (width of pen), and cross references for pointer coordinates
 * as provided by the intermediate code generated from the user's input.
 */

public abstract class Renderer implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1825131204579580107L;
	protected TracePoint _prev;	///< Previous trace point
	protected static Logger log;	///< Used to log

	/**
	 * Sets this renderer to start a new trace.
	 */
	public void newTrace()
	{
		// Clearing the previous point makes the next connectPoint start a fresh trace instead of
		// joining the last one drawn.
		_prev = null;
	}

	/**
	 * Connects the current point to the last point drawn. Let L be the last point drawn. Then, the intermediate code generated via mouse input will
	 * determine the value of pnt (the current point, P) and compute the intermediate point M. Subclasses implement the drawing between points L->M
	 *
	 * @param d
	 *            Where to draw on
	 * @param brush
	 *            The brush to use
	 * @param pnt
	 *            Where to draw to
	 * @pre L = prev
	 * @post prev = pnt
	 */
	public abstract void connectPoint(Graphics2D d, Brush brush, TracePoint pnt);

	/**
	 * Create a new renderer. (Clone this renderer, including any modifications.)
	 *
	 * @pre Current state of renderer, eg modifications.
	 * @post None.
	 * @return A cloned renderer.
	 */
	public abstract Renderer createNewRenderer();

	/**
	 * Determines if this renderer is can handle a given brush
	 *
	 * @param b
	 *            The brush to test
	 * @return True if it can handle.
	 */
	public boolean canRender(Brush b) {
		// Matching ignores case and relies on each subclass returning its brush name from
		// toString.
		return b.getShape().toString().equalsIgnoreCase(this.toString());
	}

	/**
	 * Draws this trace using this renderer
	 *
	 * @param d
	 *            Where to draw to
	 * @param t
	 *            The trace to draw
	 * @pre None.
	 * @post None.
	 * @post {@link newTrace()} will override any changes.
	 */
	public void drawTrace(Graphics2D d, Trace t)
	{

		// Sets this renderer to create a new trace.
		newTrace();

		// For each point in the trace...
		for (final TracePoint tp : t)
		{
			// Connect it to previous point.
			connectPoint(d, t.getBrush(), tp);
		} // end for each

	} // end drawTrace

	/**
	 * Draws a trace that is a concatenation of two seperate traces, t and other.
	 */
	public void concatTrace(Graphics2D d, Trace t, Trace other)
	{
		// t must hold at least one point; its last point starts the first segment of other, so the
		// two traces join without a gap. The previous point is deliberately not reset here.
		_prev = t.getPointList().get(t.size() - 1); // Last point from the
		// trace in pointList.

		for (final TracePoint tp : other)
		{
			connectPoint(d, other.getBrush(), tp);
		} // end for each

	} // end concatTrace

	@Override
	public abstract String toString();

	@Override
	public abstract Renderer clone();
}
