package ink.external.inkml;

import java.util.LinkedHashMap;

/**
 * A brush: named properties such as color, shape and transparency.
 */
public class Brush implements InkElement {
	private String id;
	private LinkedHashMap<String, BrushProperty> properties = new LinkedHashMap<String, BrushProperty>();

	/**
	 * Creates a brush with the properties of the base brush.
	 * @param id the xml:id; may be null
	 * @param base the brush whose properties this one starts with; may be null
	 */
	public Brush(String id, Brush base) {
		this.id = id;
		if (base != null)
			properties.putAll(base.properties);
	}

	public String getId() {
		return id;
	}

	/** Sets a property, replacing one of the same name. */
	public void addBrushProperty(BrushProperty property) {
		properties.put(property.getName(), property);
	}

	/** @return the value of the named property, or null if the brush has none */
	public String getBrushProperty(String name) {
		BrushProperty property = properties.get(name);
		return property == null ? null : property.getValue();
	}

	@Override
	public String toInkML() {
		StringBuilder sb = new StringBuilder("<brush").append(InkMLWriter.attribute("xml:id", id)).append(">");
		for (BrushProperty property : properties.values())
			sb.append(property.toInkML());
		return sb.append("</brush>").toString();
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "Brush";
	}
}
