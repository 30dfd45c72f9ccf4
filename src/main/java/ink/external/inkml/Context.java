package ink.external.inkml;

/**
 * The setting of the ink that follows it: trace format, brush, canvas, canvas transform, ink
 * source and timestamp. Parts it does not set come from the context it is based on.
 */
public class Context implements InkElement {
	private String id;
	private TraceFormat traceFormat;
	private Brush brush;
	private Canvas canvas;
	private CanvasTransform canvasTransform;
	private InkSource inkSource;
	private Timestamp timestamp;

	/**
	 * @param id the xml:id; may be null
	 * @param base the context whose parts this one starts with; may be null
	 */
	public Context(String id, Context base) {
		this.id = id;
		if (base != null) {
			traceFormat = base.traceFormat;
			brush = base.brush;
			canvas = base.canvas;
			canvasTransform = base.canvasTransform;
			inkSource = base.inkSource;
			timestamp = base.timestamp;
		}
	}

	public String getId() {
		return id;
	}

	public TraceFormat getTraceFormat() {
		return traceFormat;
	}

	public void setTraceFormat(TraceFormat traceFormat) {
		this.traceFormat = traceFormat;
	}

	public Brush getBrush() {
		return brush;
	}

	public void setBrush(Brush brush) {
		this.brush = brush;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public CanvasTransform getCanvasTransform() {
		return canvasTransform;
	}

	public void setCanvasTransform(CanvasTransform canvasTransform) {
		this.canvasTransform = canvasTransform;
	}

	public InkSource getInkSource() {
		return inkSource;
	}

	public void setInkSource(InkSource inkSource) {
		this.inkSource = inkSource;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Writes the parts in full, except a trace format with an id, which is referred to and must be
	 * written in the definitions.
	 */
	@Override
	public String toInkML() {
		StringBuilder sb = new StringBuilder("<context").append(InkMLWriter.attribute("xml:id", id));
		if (traceFormat != null && traceFormat.getId() != null)
			sb.append(InkMLWriter.attribute("traceFormatRef", "#" + traceFormat.getId()));
		sb.append(">");
		if (traceFormat != null && traceFormat.getId() == null)
			sb.append(traceFormat.toInkML());
		for (InkElement part : new InkElement[] { inkSource, canvas, canvasTransform, brush, timestamp })
			if (part != null)
				sb.append(part.toInkML());
		return sb.append("</context>").toString();
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "Context";
	}
}
