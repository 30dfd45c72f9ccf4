package ink.elements;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one {@link Trace} in a drag and drop within the program.
 */
public class TraceTransferable implements Transferable {

	/** The flavor of a trace passed as an object within this program. */
	public static final DataFlavor Flavor = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType
		+ ";class=" + Trace.class.getName(), "Trace");

	private final Trace trace;

	public TraceTransferable(Trace trace) {
		this.trace = trace;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { Flavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Flavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return trace;
	}
}
