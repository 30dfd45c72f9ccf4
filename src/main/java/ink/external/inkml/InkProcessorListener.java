/*
 * Forwards each trace, trace data element and annotation signal that the parser reports straight
 * to the InkChat given at construction, with no filtering or buffering.
 */
package ink.external.inkml;

import ink.applications.inkchat.InkChat;
import ink.ui.AnnotationEvent;

/**
 * Hands the ink parsed by the {@link InkProcessor} on to the chat.
 */
public class InkProcessorListener implements InkMLTraceReceivedListener {
	private InkChat inkChat;

	public InkProcessorListener(InkChat inkChat) {
		this.inkChat = inkChat;
	}

	@Override
	public void onTraceReceived(Trace trace) {
		inkChat.onTraceReceived(trace);
	}

	@Override
	public void onTraceDataReceived(TraceDataElement traceData) {
		inkChat.onTraceDataReceived(traceData);
	}

	@Override
	public void onAnnotationSignalReceived(AnnotationEvent event) {
		// Annotation signals go to the chat's executeAnnotationSignal rather than an onX callback.
		inkChat.executeAnnotationSignal(event);
	}
}
