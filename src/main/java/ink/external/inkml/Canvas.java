package ink.external.inkml;

/**
 * The shared space the ink is drawn in, with the trace format of its coordinates.
 */
public class Canvas implements InkElement {
	private String id;
	private TraceFormat traceFormat;

	/**
	 * @param traceFormat the canvas's trace format; may be null
	 */
	public Canvas(String id, TraceFormat traceFormat) {
		this.id = id;
		this.traceFormat = traceFormat;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toInkML() {
		if (traceFormat == null)
			return "<canvas" + InkMLWriter.attribute("xml:id", id) + " />";
		return "<canvas" + InkMLWriter.attribute("xml:id", id) + ">" + traceFormat.toInkML() + "</canvas>";
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "Canvas";
	}
}
