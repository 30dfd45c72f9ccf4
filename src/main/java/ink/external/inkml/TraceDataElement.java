package ink.external.inkml;

/**
 * Ink data: a trace or a group of traces. {@link #getElementType()} gives the simple class name,
 * "Trace" or "TraceGroup".
 */
public interface TraceDataElement extends InkElement {

	/** @return the xml:id of the element, or null if it has none */
	String getId();
}
