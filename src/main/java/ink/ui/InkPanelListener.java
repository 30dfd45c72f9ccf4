package ink.ui;

import ink.elements.Trace;
import ink.elements.TracePoint;

/**
 * Implemented by the owner of an InkPanel. InkPanel keeps one such listener and calls it without
 * null checks. onUndo and onRedo receive the trace ID strings returned by the canvas.
 * onColorChanged receives "#" followed by Brush.toRGB of the color.
 */
public interface InkPanelListener {
	/**
	 * Handle a captured trace
	 * 
	 * @param trace
	 *            The captured trace
	 */
	void onTraceCaptured(Trace trace);

	/**
	 * Capture new coordinate on a trace
	 * 
	 * @param p
	 *            The new coordinate on a trace
	 */
	void onPointCaptured(TracePoint p);

	/**
	 * Handle status bar status update
	 * 
	 * @param l
	 *            The new status
	 */
	void onStatusChanged(String l);

	/**
	 * Page up was clicked
	 */
	void onPageUpClicked();

	/**
	 * Page down was clicked
	 */
	void onPageDownClicked();

	/**
	 * The canvas was cleared
	 */
	void onCanvasCleared();

	/**
	 * To clear the temporary canvas
	 */
	void onSelectionCanvasCleared();

	/**
	 * To send the event when the color is changed
	 * 
	 * @param str
	 *            The color code
	 */
	void onColorChanged(String str);

	/**
	 * The pointer was deselected
	 */
	void onPointerDeselected();

	/**
	 * To undo a drawing action
	 * 
	 * @param str
	 *            The traces to undo from the screen
	 */
	void onUndo(String str);

	/**
	 * To redo a drawing action
	 * 
	 * @param str
	 *            The traces to redo to the screen
	 */
	void onRedo(String str);

	/**
	 * Handle erasing traces
	 * 
	 * @param str Traces to erase
	 */
	void tracesDeleted(String str);
}
