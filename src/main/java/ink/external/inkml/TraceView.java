package ink.external.inkml;

/**
 * A view of ink given elsewhere: the points from..to of a trace, the members from..to of a trace
 * group (1-based, both included), or a group of the views it contains.
 */
public class TraceView implements InkElement {
	private String id;
	private String xml;
	private TraceDataElement selectedTree;

	/**
	 * @param xml the view as it was written
	 * @param selectedTree the ink the view selects
	 */
	public TraceView(String id, String xml, TraceDataElement selectedTree) {
		this.id = id;
		this.xml = xml;
		this.selectedTree = selectedTree;
	}

	public String getId() {
		return id;
	}

	/** @return the ink the view selects */
	public TraceDataElement getSelectedTree() {
		return selectedTree;
	}

	@Override
	public String toInkML() {
		return xml;
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "TraceView";
	}
}
