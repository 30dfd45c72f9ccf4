/*
 * Drags single Trace objects into and out of a JList whose model is a DefaultListModel. On export,
 * the list's selected value is wrapped in a TraceTransferable. On import, only drops carrying that
 * flavor are accepted; the trace is then read back and added, inserted or set in the target list's
 * model depending on where it was dropped.
 */
package ink.ui;

import ink.elements.Trace;
import ink.elements.TraceTransferable;

import java.awt.datatransfer.Transferable;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class TraceTransferHandler extends TransferHandler {

    private static final long serialVersionUID = -3769060000202785740L;

    @Override
    public boolean canImport(TransferSupport support) {
        // Only the data flavor is checked here; the kind of target component is checked nowhere,
        // and importData casts it.
        if ((!support.isDataFlavorSupported(TraceTransferable.Flavor))) {
            return false;
        }
        return true;
    }

    @Override
    protected Transferable createTransferable(JComponent source) {
        return new TraceTransferable(exportData(source));
    }

    @Override
    public int getSourceActions(final JComponent source) {
        // Both move and copy are offered, but exportDone removes nothing, so after a move the
        // trace stays in the source list as well.
        return TransferHandler.MOVE | TransferHandler.COPY;
    }

    @Override
    public boolean importData(TransferSupport support) {
        // Pastes from the clipboard are refused; only drops are handled.
        if (!support.isDrop()) {
            return false;
        }
        // Expects a JList backed by a DefaultListModel; any other component or model fails the
        // cast with a ClassCastException.
        final JList list = (JList) support.getComponent();
        final DefaultListModel listModel = (DefaultListModel) list.getModel();
        final JList.DropLocation location = (JList.DropLocation) support.getDropLocation();
        final int index = location.getIndex();
        final boolean insert = location.isInsert();
        final Transferable t = support.getTransferable();
        Trace trace;
        try {
            trace = (Trace) t.getTransferData(TraceTransferable.Flavor);
        } catch (Exception e) {
            // If the data cannot be read, the drop is refused and the list is left unchanged.
            return false;
        }
        // An insert shifts later entries down; otherwise the trace replaces the entry at that
        // index. A drop on no entry (index -1) adds the trace at the end.
        if (index == -1) {
            listModel.addElement(trace);
        } else if (insert) {
            listModel.add(index, trace);
        } else {
            listModel.set(index, trace);
        }
        return true;
    }

    @Override
    protected void exportDone(final JComponent source, final Transferable data,
            final int action) {
        return;
    }

    protected Trace exportData(final JComponent source) {
        final JList jlist = (JList) source;
        // Exports only the first selected value, and gives null when nothing is selected.
        return (Trace) jlist.getSelectedValue();
    }

}
