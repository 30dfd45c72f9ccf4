package ink.elements;

public interface BrushListener
{
	/**
	 * Called when a Brush changes its shape
	 * @param aSource
	 */
	public void brushShapeChanged(Brush aSource);
	
	/**
	 * Called before the new shape is stored, when a brush leaves the pointer shape.
	 */
	public void switchFromPointer();
}
