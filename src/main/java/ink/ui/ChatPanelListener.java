/*
 * Callback contract for a ChatPanel's owner; ChatPanel calls every method here except
 * onTextReported and onVideoReported, each when the matching InkPanel event arrives.
 */
package ink.ui;

import ink.elements.Trace;
import ink.elements.TracePoint;

public interface ChatPanelListener {
	public void onTraceReported(Trace tr);
	public void onPointReported(TracePoint tp);
	public void onTextReported(String text);
	public void onVideoReported(String url);
	public void onInkStatusReported(String status);
	public void onPageDownReported(); 
	public void onPageUpReported();
	public void onCanvasCleared();
	public void onSelectionCanvasCleared();
	public void onColorChanged(String colorName);
	public void onPointerDeselected();
	public void onUndo(String traceID);
	public void onRedo(String traceID);
	/**
	 * Receives the trace IDs as one string, exactly as the InkPanel reported them.
	 */
	public void tracesDeleted(String traceIDs);
}
