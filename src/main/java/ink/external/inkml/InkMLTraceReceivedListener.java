package ink.external.inkml;

import ink.ui.AnnotationEvent;

/**
 * Receives the ink and the signals of a parsed InkML stream, as handed on by
 * {@link ink.chat.InkEventProcessor}.
 */
public interface InkMLTraceReceivedListener {

	void onTraceReceived(Trace trace);

	/** Receives the ink that a trace view selects. */
	void onTraceDataReceived(TraceDataElement traceData);

	void onAnnotationSignalReceived(AnnotationEvent event);
}
