package ink.external.inkml;

/**
 * A text annotation, e.g. <code>&lt;annotation type="DELETE"&gt;id&lt;/annotation&gt;</code>.
 */
public class Annotation implements InkElement {
	private String type;
	private String text;

	/**
	 * @param type the type attribute; may be null
	 * @param text the text of the annotation, as written
	 */
	public Annotation(String type, String text) {
		this.type = type;
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public String getAnnotationTextValue() {
		return text;
	}

	@Override
	public String toInkML() {
		return "<annotation" + InkMLWriter.attribute("type", type) + ">" + InkMLWriter.escape(text) + "</annotation>";
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "Annotation";
	}
}
