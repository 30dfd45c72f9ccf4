package ink.external.inkml;

import java.util.LinkedList;
import java.util.List;

/**
 * A group of traces and trace groups, drawn in one context.
 */
public class TraceGroup implements TraceDataElement {
	private String id;
	private Context context;
	private LinkedList<TraceDataElement> traceDataList = new LinkedList<TraceDataElement>();

	/**
	 * @param id the xml:id; may be null
	 * @param context the context of the group's ink
	 */
	public TraceGroup(String id, Context context) {
		this.id = id;
		this.context = context;
	}

	@Override
	public String getId() {
		return id;
	}

	public Context getAssociatedContext() {
		return context;
	}

	/** @return the live list of the group's traces and groups, in document order */
	public List<TraceDataElement> getTraceDataList() {
		return traceDataList;
	}

	/**
	 * Writes the group without its context, which the ink before it sets.
	 */
	@Override
	public String toInkML() {
		StringBuilder sb = new StringBuilder("<traceGroup").append(InkMLWriter.attribute("xml:id", id)).append(">");
		for (TraceDataElement element : traceDataList)
			sb.append(element.toInkML());
		return sb.append("</traceGroup>").toString();
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "TraceGroup";
	}
}
