package ink.external.inkml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The channels of a trace point, in order, each with its type: decimal values are read as
 * {@link Float}, integer values as {@link Long} and boolean values (T or F) as {@link Boolean}.
 */
public class TraceFormat implements InkElement {
	private String id;
	private LinkedHashMap<String, String> channels = new LinkedHashMap<String, String>();

	public TraceFormat(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	/**
	 * @param type decimal, integer or boolean; null means decimal
	 */
	public void addChannel(String name, String type) {
		channels.put(name, type == null ? "decimal" : type);
	}

	public List<String> getChannelNames() {
		return new ArrayList<String>(channels.keySet());
	}

	/**
	 * Reads one value of a channel.
	 * @throws NumberFormatException if the text is no number of the channel's type
	 */
	public Object parseValue(String channel, String text) {
		String type = channels.get(channel);
		if ("integer".equals(type))
			return Long.valueOf(text);
		else if ("boolean".equals(type))
			return Boolean.valueOf("T".equals(text));
		else
			return Float.valueOf(text);
	}

	/** Writes a value as {@link #parseValue(String, String)} reads it. */
	static String formatValue(Object value) {
		if (value instanceof Boolean)
			return ((Boolean) value) ? "T" : "F";
		return value.toString();
	}

	@Override
	public String toInkML() {
		StringBuilder sb = new StringBuilder("<traceFormat").append(InkMLWriter.attribute("xml:id", id)).append(">");
		for (String name : channels.keySet())
			sb.append("<channel").append(InkMLWriter.attribute("name", name)).append(InkMLWriter.attribute("type", channels.get(name))).append(" />");
		return sb.append("</traceFormat>").toString();
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "TraceFormat";
	}
}
