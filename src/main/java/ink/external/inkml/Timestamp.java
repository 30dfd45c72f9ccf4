/*
 * Holds an id and a millisecond time and writes them back as one self-closing InkML timestamp
 * element; writeXML hands that same string to the writer.
 */
package ink.external.inkml;

/**
 * A point in time, in milliseconds since the epoch.
 */
public class Timestamp implements InkElement {
	private String id;
	private long time;

	public Timestamp(String id, long time) {
		this.id = id;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toInkML() {
		// The time goes out as its plain long value, e.g. time="1500".
		return "<timestamp" + InkMLWriter.attribute("xml:id", id) + " time=\"" + time + "\" />";
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "Timestamp";
	}
}
