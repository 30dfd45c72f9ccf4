package ink.canvas;

import ink.elements.Trace;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries the traces copied from a {@link LayeredCanvas} on the clipboard, as a list of traces
 * under the canvas's data flavor.
 */
public class TraceSelection implements Transferable {

	/** Equal to the flavor LayeredCanvas reads pasted traces under. */
	private static final DataFlavor FLAVOR = new DataFlavor(Trace.class, "InkChat");

	private final List<Trace> traces;

	public TraceSelection(List<Trace> traces) {
		this.traces = new ArrayList<Trace>(traces);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return traces;
	}
}
