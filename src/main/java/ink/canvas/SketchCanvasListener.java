package ink.canvas;

/**
 * Same callback as SelectionListener, registered on a SketchCanvas.
 */
public interface SketchCanvasListener {
	
	/**
	 * Processes the traces that have been selected.
	 * 
	 * @param checkedTraces List of traces that have been selected.
	 */
	public void tracesSelected (TraceList checkedTraces);

}
