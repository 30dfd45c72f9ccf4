package ink.canvas;

/**
 * Callback for the traces chosen by a selection.
 */
public interface SelectionListener {
	
	/**
	 * Processes the traces that have been selected.
	 * 
	 * @param checkedTraces List of traces that have been selected.
	 */
	public void tracesSelected (TraceList checkedTraces);

}
