package ink.external.inkml;

/**
 * The device that captured the ink, kept as the XML text it was read from.
 */
public class InkSource implements InkElement {
	private String id;
	private String xml;

	public InkSource(String id, String xml) {
		this.id = id;
		this.xml = xml;
	}

	public String getId() {
		return id;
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
		return "InkSource";
	}
}
