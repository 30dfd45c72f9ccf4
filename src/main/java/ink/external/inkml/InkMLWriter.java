package ink.external.inkml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;

/**
 * Writes InkML text to a character stream.
 */
public class InkMLWriter {
	private final Writer out;

	public InkMLWriter(Writer out) {
		this.out = out;
	}

	/**
	 * Writes the InkML text as it is.
	 * @throws UncheckedIOException if the stream cannot be written
	 */
	public void writeXML(String xml) {
		try {
			out.write(xml);
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Escapes the characters that XML text and attribute values cannot hold as they are.
	 */
	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** @return ' name="value"', or nothing when the value is null */
	static String attribute(String name, Object value) {
		return value == null ? "" : " " + name + "=\"" + escape(value.toString()) + "\"";
	}
}
