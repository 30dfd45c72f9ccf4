/*
 * Static registry mapping brush shape names to renderer instances, filled at class load with eight
 * built-in renderers. Every lookup of a name returns the same shared instance, so its
 * previous-point state is shared by all callers using that name.
 */
package ink.brushes;

import java.util.HashMap;

public class RendererProvider
{
	private static HashMap<String, Renderer> map = new HashMap<String, Renderer>();

	static
	{
		map.put("pixel", new PixelRenderer());
		map.put("round", new RoundPenRenderer());
		map.put("teardrop", new TearDropRenderer());
		map.put("selection", new SelectionRenderer());
		map.put("line", new LineRenderer());
		map.put("eraser", new EraserRenderer());
		map.put("highlighter", new HighlighterRenderer());
		map.put("pointer", new PointerRenderer());
	}

	public static void registerRenderer(String brushName, Renderer r)
	{
		// Registering an existing name replaces its renderer.
		map.put(brushName, r);
	}

	public static boolean hasRenderer(String brushName)
	{
		return map.containsKey(brushName);
	}

	public static Renderer getRenderer(String brushName)
	{
		final Renderer r = map.get(brushName);
		if (r == null)
		{
			// An unknown name throws an Error rather than returning null; hasRenderer can check
			// first.
			throw new Error("No renderer provider available for " + brushName);
		}
		return r;
	} // end getRenderer
	/** This class cannot be instantiated, it's just a helper class */
	private RendererProvider()
	{
	}
}
