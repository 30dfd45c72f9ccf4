/*
 * Hosts an InkPanel as its only laid-out child and relays in both directions: control and query
 * calls from the owner are delegated to the InkPanel, and the InkPanelListener callbacks it
 * receives are passed, some under new names, to a single ChatPanelListener. The forwarding
 * callbacks do not check for null, so a listener must be registered before any ink activity and
 * stay registered while the InkPanel can still fire events.
 */
package ink.ui;

import ink.canvas.ImageCanvas;
import ink.canvas.InkCanvas;
import ink.canvas.LayeredCanvas;
import ink.canvas.SelectionCanvas;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ChatPanel extends JPanel implements InkPanelListener {

	private static final long serialVersionUID = -4323406457872536459L;
	/**
	 * Only one listener is held; addChatPanelListener replaces any earlier one rather than adding
	 * to a list.
	 */
	private ChatPanelListener _listener;

	private InkPanel _ink;
	private TextPanel _text;
	private VideoPanel _video;

	public ChatPanel(MouseOverHintManager hintManager) {
		_ink = new InkPanel(hintManager);
		// Registering this panel is what routes captured traces, points and status changes back up
		// to _listener.
		_ink.addInkPanelListener(this);
		_text = new TextPanel();
		_text.setBorder(BorderFactory.createTitledBorder("Message"));
		_video = new VideoPanel();
		_video.setBorder(BorderFactory.createTitledBorder("Video"));
		this.setLayout(new BorderLayout());
		this.add(_ink, BorderLayout.CENTER);
	}

	public void addChatPanelListener(ChatPanelListener listener) {
		_listener = listener;
	}

	public void removeChatPanelListener() {
		_listener = null;
	}

	public void setCanvasBackground(ImageCanvas.BackgroundType type) {
		_ink.setCanvasBackground(type);
	}
	
	public void loadCustomBackgroundImage(File backgroundImageFile) {
		_ink.loadCustomBackgroundImage(backgroundImageFile);
	}

	public void clearInkPanelAndTraceList() {
		_ink.clearCanvasAndTraceList();
	}
	
	public void clearSelectionCanvasAndHashmap() {
		_ink.clearSelectionCanvasAndHashmap();
	}
	
	public InkCanvas getInkCanvas() {
		return _ink.getInkCanvas();
	}
	
	public SelectionCanvas getSelectionCanvas() {
		return _ink.getSelectionCanvas();
	}

	public void assignLocalUserID(String userID) {
		_ink.assignLocalUserID(userID);
	}

	@Override
	public void onTraceCaptured(Trace tr) {
		// A locally captured trace is reported upward; dispatchTrace is the opposite path, pushing
		// a trace down into the InkPanel.
		_listener.onTraceReported(tr);
	}

	@Override
	public void onPointCaptured(TracePoint tp) {
		_listener.onPointReported(tp);
	}

	public void dispatchTrace(Trace tr) {
		_ink.dispatch(tr);
	}

	@Override
	public void onStatusChanged(String status) {
		_listener.onInkStatusReported(status);
	}

	@Override
	public void onPageDownClicked() {
		_listener.onPageDownReported();
	}

	@Override
	public void onPageUpClicked() {
		_listener.onPageUpReported();
	}

	public LayeredCanvas getLayeredCanvas() {
		return _ink.getLayeredCanvas();
	}

	public Dimension getCanvasDimension() {
		// Size is read from the InkCanvas inside the InkPanel, not from this panel's own bounds.
		return _ink.getInkCanvas().getDimension();
	}

	public void saveInkAsImage(File fileName) {
		_ink.saveInkCanvasAsImage(fileName);
	}

	@Override
	public void onCanvasCleared() {
		_listener.onCanvasCleared();
	}

	@Override
	public void onSelectionCanvasCleared() {
		_listener.onSelectionCanvasCleared();
	}

	@Override
	public void onColorChanged(String colorName) {
		_listener.onColorChanged(colorName);
	}

	public void setSendingWholeStroke(boolean value) {
		_ink.setSendingWholeStroke(value);
	}

	public void clearCursor(final String userId) {
		_ink.clearCursor(userId);
	}

	@Override
	public void onPointerDeselected() {
		_listener.onPointerDeselected();
	}

	public void enableAnimationPanel(long animLength) {
		_ink.enableAnimationPanel(animLength);
	}

	public void clearCanvases() {
		_ink.clearCanvases();
	}

	@Override
	public void onUndo(String traceID) {
		_listener.onUndo(traceID);
	}

	@Override
	public void onRedo(String traceID) {
		_listener.onRedo(traceID);
	}

	public ImageCanvas getImageCanvas() {
		return _ink.getImageCanvas();
	}

	/**
	 * traceIDs is one string passed through unchanged; its format is whatever
	 * InkPanel.deleteTraces expects, and tracesDeleted reports back in the same single-string
	 * form.
	 */
	public void deleteTraces(String traceIDs) {
		_ink.deleteTraces(traceIDs);
	}

	public void redoTrace(String traceID) {
		_ink.redoTrace(traceID);
	}

	public void undoTrace(String traceID) {
		_ink.undoTrace(traceID);
	}

	@Override
	public void tracesDeleted(String traceIDs) {
		_listener.tracesDeleted(traceIDs);
	}

}
