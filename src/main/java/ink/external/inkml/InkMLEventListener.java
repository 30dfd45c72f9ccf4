package ink.external.inkml;

/**
 * Receives the elements of an InkML stream, in document order, as the {@link InkProcessor} parses
 * them. Context parts report the context that the ink now uses.
 */
public interface InkMLEventListener {

	void annotationReceivedEvent(Annotation annotation);

	void annotationXMLReceivedEvent(AnnotationXML annotationXML);

	void brushChangedEvent(Brush brush);

	void canvasChangedEvent(Canvas canvas);

	void canvasTransformChangedEvent(CanvasTransform canvasTransform);

	void contextChangedEvent(Context context);

	void inkSourceChangedEvent(InkSource inkSource);

	void timestampChangedEvent(Timestamp timestamp);

	void traceFormatChangedEvent(TraceFormat traceFormat);

	void traceGroupReceivedEvent(TraceGroup traceGroup);

	void traceReceivedEvent(Trace trace);

	void traceViewReceivedEvent(TraceView traceView);
}
