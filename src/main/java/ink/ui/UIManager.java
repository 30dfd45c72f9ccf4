/*
 * Owns the main window and its TracePane and relays calls in both directions. Calls from the pane
 * arrive through the protected methods and go unchanged to a single attached UIManagerListener.
 * Most public methods push application state down into the pane. The listener field starts null,
 * so attachListener must run before any forwarded event or window close, and after detachListener
 * those calls throw a NullPointerException.
 */
package ink.ui;

import com.skype.User;

import ink.applications.inkchat.ProjectInfo;
import ink.canvas.ImageCanvas;
import ink.chat.ParticipantList;
import ink.elements.Trace;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.LinkedList;

import javax.swing.JFrame;

public class UIManager {

	/**
	 * The frame is titled with the project name and version and is created before the constructor
	 * body runs.
	 */
	private JFrame window = new JFrame(ProjectInfo.getProjectNameAndVersion());
	private TracePane tracePane;
	private UIManagerListener listener;

	/**
	 * localUserId must not be null. An empty ID becomes "unknown" before the pane is built.
	 */
	public UIManager(String localUserId) {
		// Only the exact empty string is replaced; an ID made of spaces is passed through as is.
		if (localUserId.equals(""))
			localUserId = "unknown";
		tracePane = new TracePane(localUserId);
		window.setContentPane(tracePane);
		window.setJMenuBar(tracePane.getMenuBar());
		window.addWindowListener(new WindowCloseListener());
		// Packing before showing sizes the frame to the preferred sizes of the pane and menu bar,
		// so it opens at that size.
		window.pack();
		window.setVisible(true);
		// The pane listener is registered only after the window is visible, so pane events fired
		// before this line are not forwarded.
		tracePane.addTracePaneListener(new TracePaneListener(this));
	}

	/**
	 * Hides the window first, then forwards exit to the listener, which must be attached by then.
	 */
	private class WindowCloseListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			e.getWindow().setVisible(false);
			listener.exit();
		}
	}

	/**
	 * Holds one listener; attaching again replaces the previous one rather than adding another.
	 */
	public void attachListener(UIManagerListener listener) {
		this.listener = listener;
	}

	public void detachListener() {
		this.listener = null;
	}

	public void show() {
		window.setVisible(true);
	}

	public void hide() {
		window.setVisible(false);
	}

	public void pack() {
		window.pack();
	}

	/**
	 * Each protected method forwards one-to-one to the listener, with no checks or changes to the
	 * arguments.
	 */
	protected void onTraceReported(Trace trace) {
		listener.onTraceReported(trace);
	}

	protected void onPageUpRequested() {
		listener.onPageUpRequested();
	}

	protected void onPageDownRequested() {
		listener.onPageDownRequested();
	}

	protected void onInkCanvasCleared() {
		listener.onInkCanvasCleared();
	}
	
	protected void onClearingSelectionCanvasRequested() {
		listener.onClearingSelectionCanvasRequested();
	}

	protected void onJoiningStrokesRequested(boolean joiningStrokes) {
		listener.onJoiningStrokesRequested(joiningStrokes);
	}

	protected void connectToFriend(String [] userIDs) {
		listener.connectToFriend(userIDs);
	}
	
	protected void disconnectFromFriend() {
		listener.disconnectFromFriend();
	}

	protected void onLoadingInkRequested(String filePath) {
		listener.onLoadingInkRequested(filePath);
	}

	protected void onSavingInkRequested(String filePath) {
		listener.onSavingInkRequested(filePath);
	}

	protected void onAnimatingInkRequested(String filePath) {
		listener.onAnimatingInkRequested(filePath);
	}

	protected void exit() {
		listener.exit();
	}

	/**
	 * A background image file goes to onBackgroundImageChanged, while the overload taking a
	 * generated background type goes to onBackgroundChanged.
	 */
	protected void onBackgroundChanged(File bgImage) {
		listener.onBackgroundImageChanged(bgImage);
	}

	protected void onBackgroundChanged(ImageCanvas.BackgroundType bgType) {
		listener.onBackgroundChanged(bgType);
	}

	protected void onDefaultBackgroundLoaded() {
		listener.onDefaultBackgroundLoaded();
	}
	
	protected void onToggleInfoPanelRequested(boolean showInfo) {
		listener.onToggleInfoPanelRequested(showInfo);
	}

	/**
	 * Most public methods from here push updates into the pane, but hideUsers,
	 * onPointerDeselected, onUndo, onRedo and tracesDeleted forward to the listener instead.
	 */
	public void clearInkCanvas() {
		tracePane.clearInkCanvas();
	}

	public void clearSelectionCanvas() {
		tracePane.clearSelectionCanvas();		
	}
	
	public void loadDefaultBackground() {
		tracePane.loadDefaultBackground();
	}

	public void loadGeneratedBackground(ImageCanvas.BackgroundType backgroundType) {
		tracePane.loadGeneratedBackground(backgroundType);
	}

	public void postStatus(String status) {
		tracePane.displayStatus(status);
	}

	public void updatePageNum(int page) {
		tracePane.displayPageNumber(page);
	}

	/**
	 * Inbound counterpart of onTraceReported: the trace is fed into the pane through
	 * onTraceReceived instead of going to the listener.
	 */
	public void renderTrace(Trace trace) {
		tracePane.onTraceReceived(trace);
	}
	
	public void deleteTraces(String traceNameList) {
		tracePane.deleteTraces(traceNameList);
	}

	public void updateAvailableUsers(User [] users) {
		tracePane.setAvailableUserList(users);
	}

	public void updateParticipants(ParticipantList participantList) {
		tracePane.setParticipantList(participantList);
	}

	public void assignLocalUserID(String userID) {
		tracePane.assignLocalUserID(userID);
	}

	public void hideUsers(LinkedList<String> userNames) {
		listener.hideUsers(userNames);
	}

	public void clearCursor(String userID) {
		tracePane.clearCursor(userID);
	}
	
	public void onPointerDeselected() {
		listener.onPointerDeselected();
	}

	public void updateList() {
	}

	public void initializeAnimationProgressSlider(long traceStreamDuration) {
		tracePane.initializeAnimationProgressSlider(traceStreamDuration);
	}

	public void onUndo(String traceId) {
		listener.onUndo(traceId);
	}
	
	public void onRedo(String traceId) {
		listener.onRedo(traceId);
	}

	/**
	 * Returns the pane's image canvas itself, so callers can work on it directly.
	 */
	public ImageCanvas getImageCanvas() {
		return tracePane.getImageCanvas();
	}

	public void redoTrace(String traceID) {
		tracePane.redoTrace(traceID);		
	}

	public void undoTrace(String traceID) {
		tracePane.undoTrace(traceID);		
	}

	public void tracesDeleted(String traceIdsToString) {
		listener.tracesDeleted(traceIdsToString);
	}
}
