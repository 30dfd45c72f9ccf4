package ink.external.inkml;

/**
 * An element of an InkML document.
 */
public interface InkElement {

	/** @return this element written as InkML */
	String toInkML();

	/** Writes this element, as {@link #toInkML()} gives it, to the writer. */
	void writeXML(InkMLWriter ix);

	/** @return the kind of this element */
	String getElementType();
}
