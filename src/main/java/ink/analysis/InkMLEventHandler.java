/*
 * Receives InkML parser callbacks and acts only on traces. Each trace is converted into an
 * ink.elements.Trace, its duration and time offset are copied across, and the one converted object
 * is passed to every registered listener in registration order. All other element events are
 * accepted and ignored. Listeners are kept in a list, so a listener registered twice gets each
 * trace twice, and removeListener drops only its first entry.
 */
package ink.analysis;

import ink.external.inkml.Annotation;
import ink.external.inkml.AnnotationXML;
import ink.external.inkml.Brush;
import ink.external.inkml.Canvas;
import ink.external.inkml.CanvasTransform;
import ink.external.inkml.Context;
import ink.external.inkml.InkMLEventListener;
import ink.external.inkml.InkSource;
import ink.external.inkml.Timestamp;
import ink.external.inkml.Trace;
import ink.external.inkml.TraceFormat;
import ink.external.inkml.TraceGroup;
import ink.external.inkml.TraceView;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * This class converts received InkML traces and forwards them to the registered TraceReceivedListeners
 */
public class InkMLEventHandler implements InkMLEventListener {
	private static Logger log = Logger.getLogger(InkMLEventHandler.class.getName());

	/**
	 * Insertion order is delivery order, and duplicates are kept.
	 */
	private LinkedList<TraceReceivedListener> listeners;

	public InkMLEventHandler() {
		log.finest("InkMLEventHandler intialization");
		listeners = new LinkedList<TraceReceivedListener>();
	}

	public void addListener(TraceReceivedListener listener) {
		log.finest("A TraceReceivedListener has been registered");
		listeners.add(listener);
	}

	public void removeListener(TraceReceivedListener listener) {
		log.finest("A TraceReceivedListener has been removed");
		listeners.remove(listener);
	}

	@Override
	public void annotationReceivedEvent(Annotation annotation) {

	}

	@Override
	public void brushChangedEvent(Brush brush) {

	}

	@Override
	public void canvasChangedEvent(Canvas canvas) {

	}

	@Override
	public void canvasTransformChangedEvent(CanvasTransform canvasTransform) {

	}

	@Override
	public void contextChangedEvent(Context context) {

	}

	@Override
	public void inkSourceChangedEvent(InkSource inkSource) {

	}

	@Override
	public void timestampChangedEvent(Timestamp timestamp) {

	}

	@Override
	public void traceFormatChangedEvent(TraceFormat traceFormat) {

	}

	@Override
	public void traceGroupReceivedEvent(TraceGroup traceGroup) {

	}

	@Override
	public void traceReceivedEvent(Trace trace) {
		log.finest("A new trace is received");
		ink.elements.Trace t = ink.elements.Trace.fromInkML(trace);
		t.setDuration(trace.getDuration());
		t.setStartTime(trace.getTimeOffset());
		// Every listener receives the same Trace instance, so a change one listener makes is
		// visible to the listeners after it.
		for (TraceReceivedListener listener : listeners) {
			listener.onTraceReceived(t);
		}
	}

	@Override
	public void traceViewReceivedEvent(TraceView traceView) {

	}

	@Override
	public void annotationXMLReceivedEvent(AnnotationXML annotationXML) {

	}

}
