/*
 * Implements the LayeredCanvasListener callbacks with empty bodies, so a subclass overrides only
 * the events it needs and ignores the rest.
 */
package ink.canvas;

import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.geom.Ellipse2D;

/**
 * A {@link LayeredCanvasListener} doing nothing, to extend for the callbacks wanted.
 */
public class CanvasAdapter implements LayeredCanvasListener {
	public void traceCaptured(Trace t) {}
	public void pointCaptured(TracePoint tp) {}
	public void traceRemoved(Trace t) {}
	public void highlightTrace(Trace t) {}
	public void unHighlightTrace(Trace t) {}
	/**
	 * unHighlightEraser gets no shape, so an override that must undo the exact area it drew has to
	 * keep this shape itself.
	 */
	public void highlightEraser(Ellipse2D.Float eraser) {}
	public void unHighlightEraser() {}

	public void toRecognize() {}

	public void penUpSideDown() {}
	public void sendClearSelectionCanvasSignal() {}

	public void restorePrevBrush() {}

	public void tracesDeleted(String deletedTraceIDs) {}
}
