package ink.external.inkml;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A trace: the values of each channel of its context's trace format, point by point.
 */
public class Trace implements TraceDataElement, Cloneable {
	private String id;
	private Context context;
	private long timeOffset;
	private long duration;
	private String continuation;
	private String priorRef;
	private LinkedHashMap<String, ArrayList<Object>> traceData = new LinkedHashMap<String, ArrayList<Object>>();

	/**
	 * Creates a trace without points, with a list for each channel of the context's trace format.
	 * @param id the xml:id; may be null
	 * @param context the context the trace is drawn in
	 */
	public Trace(String id, Context context) {
		this.id = id;
		this.context = context;
		for (String channel : context.getTraceFormat().getChannelNames())
			traceData.put(channel, new ArrayList<Object>());
	}

	/**
	 * Adds the points of an InkML trace text, e.g. "1.0 2.0 0.5 10, 3.0 4.0 0.5 20": points are
	 * separated by commas, values by white space, in the channel order of the trace format.
	 */
	void addPoints(String text) {
		TraceFormat format = context.getTraceFormat();
		if (text.trim().isEmpty())
			return;
		for (String point : text.split(",")) {
			String[] values = point.trim().split("\\s+");
			int i = 0;
			for (Map.Entry<String, ArrayList<Object>> channel : traceData.entrySet()) {
				if (i < values.length)
					channel.getValue().add(format.parseValue(channel.getKey(), values[i]));
				i++;
			}
		}
	}

	/** Appends the points of the other trace, which has the same channels. */
	void addPoints(Trace other) {
		for (Map.Entry<String, ArrayList<Object>> channel : traceData.entrySet())
			channel.getValue().addAll(other.traceData.get(channel.getKey()));
	}

	/** @return a new trace with the points from index from to index to, both included */
	Trace selectPoints(int from, int to) {
		Trace result = clone();
		for (ArrayList<Object> values : result.traceData.values()) {
			ArrayList<Object> selected = new ArrayList<Object>(values.subList(from, to + 1));
			values.clear();
			values.addAll(selected);
		}
		return result;
	}

	int size() {
		return traceData.isEmpty() ? 0 : traceData.values().iterator().next().size();
	}

	/**
	 * @return the values of each channel by channel name, point by point
	 */
	public LinkedHashMap<String, ArrayList<Object>> getTraceData() {
		return traceData;
	}

	@Override
	public String getId() {
		return id;
	}

	void setId(String id) {
		this.id = id;
	}

	public Context getAssociatedContext() {
		return context;
	}

	/** @return the start time, relative to the context's timestamp (milliseconds) */
	public long getTimeOffset() {
		return timeOffset;
	}

	void setTimeOffset(long timeOffset) {
		this.timeOffset = timeOffset;
	}

	/** @return the duration in milliseconds */
	public long getDuration() {
		return duration;
	}

	void setDuration(long duration) {
		this.duration = duration;
	}

	/** @return begin, middle or end for a piece of a trace, or null for a whole trace */
	public String getContinuation() {
		return continuation;
	}

	void setContinuation(String continuation) {
		this.continuation = continuation;
	}

	/** @return the id of the piece this piece continues, or null */
	public String getPriorRef() {
		return priorRef;
	}

	void setPriorRef(String priorRef) {
		this.priorRef = priorRef;
	}

	/**
	 * Maps the X and Y channels through the canvas transform: from trace to canvas coordinates
	 * when forward, back otherwise. A transform that cannot be inverted leaves the points as they
	 * are.
	 */
	public void transformByCanvasTransform(CanvasTransform canvasTransform, boolean forward) {
		if (canvasTransform == null || !traceData.containsKey("X") || !traceData.containsKey("Y"))
			return;
		AffineTransform transform = canvasTransform.getAffineTransform();
		if (transform.isIdentity())
			return;
		if (!forward) {
			try {
				transform = transform.createInverse();
			}
			catch (NoninvertibleTransformException e) {
				return;
			}
		}
		ArrayList<Object> xs = traceData.get("X");
		ArrayList<Object> ys = traceData.get("Y");
		for (int i = 0; i < xs.size(); i++) {
			Point2D p = transform.transform(new Point2D.Double(((Number) xs.get(i)).doubleValue(), ((Number) ys.get(i)).doubleValue()), null);
			xs.set(i, Float.valueOf((float) p.getX()));
			ys.set(i, Float.valueOf((float) p.getY()));
		}
	}

	/**
	 * @return a copy with its own channel lists; the context is shared
	 */
	@Override
	public Trace clone() {
		try {
			Trace copy = (Trace) super.clone();
			copy.traceData = new LinkedHashMap<String, ArrayList<Object>>();
			for (Map.Entry<String, ArrayList<Object>> channel : traceData.entrySet())
				copy.traceData.put(channel.getKey(), new ArrayList<Object>(channel.getValue()));
			return copy;
		}
		catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes the trace without its context, which the ink before it sets.
	 */
	@Override
	public String toInkML() {
		StringBuilder sb = new StringBuilder("<trace").append(InkMLWriter.attribute("xml:id", id))
				.append(" timeOffset=\"").append(timeOffset).append("\" duration=\"").append(duration).append("\"")
				.append(InkMLWriter.attribute("continuation", continuation))
				.append(InkMLWriter.attribute("priorRef", priorRef == null ? null : "#" + priorRef)).append(">");
		for (int i = 0; i < size(); i++) {
			if (i > 0)
				sb.append(", ");
			int c = 0;
			for (ArrayList<Object> values : traceData.values()) {
				if (c++ > 0)
					sb.append(' ');
				sb.append(TraceFormat.formatValue(values.get(i)));
			}
		}
		return sb.append("</trace>").toString();
	}

	@Override
	public void writeXML(InkMLWriter ix) {
		ix.writeXML(toInkML());
	}

	@Override
	public String getElementType() {
		return "Trace";
	}
}
