package ink.external.inkml;

/**
 * An annotation holding XML content, kept as the XML text it was read from.
 */
public class AnnotationXML implements InkElement {
	private String type;
	private String content;

	/**
	 * @param type the type attribute; may be null
	 * @param content the XML content of the element
	 */
	public AnnotationXML(String type, String content) {
		this.type = type;
		this.content = content;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toInkML() {
		return "<annotationXML" + InkMLWriter.attribute("type", type) + ">" + content + "</annotationXML>";
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "AnnotationXML";
	}
}
