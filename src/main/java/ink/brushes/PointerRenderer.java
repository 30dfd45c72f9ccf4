/*
 * Renders pointer-shaped traces by drawing nothing, so such traces leave no marks.
 */
package ink.brushes;

import ink.elements.Brush;
import ink.elements.TracePoint;

import java.awt.Graphics2D;
import java.util.logging.Logger;

/**
 * A rendering object which does NOT render anything. Used to represent "arrow"/"pointer" rendering style.
 */
public class PointerRenderer extends Renderer
{

	private static final long serialVersionUID = 5046914607933172286L;

	public static final String NAME = "pointer";

	static
	{
		log = Logger.getLogger(PointerRenderer.class.getName());
	}

	@Override
	public Renderer clone()
	{
		return createNewRenderer();
	}

	/**
	 * Empty, so drawTrace only resets the previous point and the graphics context is never
	 * touched.
	 */
	@Override
	public void connectPoint(Graphics2D d, Brush b, TracePoint pnt)
	{
	}

	@Override
	public Renderer createNewRenderer()
	{
		return new PointerRenderer();
	}

	@Override
	public String toString()
	{
		return NAME;
	}

}
