/*
 * Renders selection traces by drawing nothing: connectPoint is empty, so drawing such a trace
 * leaves the graphics context untouched.
 */
package ink.brushes;

import ink.elements.Brush;
import ink.elements.TracePoint;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.logging.Logger;

/**
 * Renderer for selection traces. It draws nothing itself.
 */
public class SelectionRenderer extends Renderer
{

	private static final long serialVersionUID = -8270120247259575419L;

	public static final String NAME = "selection";
	private static final Color DEFAULT_COLOR = Color.pink;

	static
	{
		log = Logger.getLogger(SelectionRenderer.class.getName());
	}

	/**
	 * Create a new SelectionRenderer
	 */
	public SelectionRenderer()
	{
		super();
		// Starts with no previous point, as drawTrace also sets.
		_prev = null;
	}

	@Override
	public void connectPoint(Graphics2D d, Brush brush, TracePoint pnt)
	{
	}

	@Override
	public Renderer createNewRenderer()
	{
		return new SelectionRenderer();
	}

	@Override
	public String toString()
	{
		return NAME;
	}

	/**
	 * Returns a fresh renderer rather than copying this one's state.
	 */
	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}
}
