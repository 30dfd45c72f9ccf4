/*
 * Turns UI events into calls on InkChat and, for events the session should share, broadcasts an
 * annotation string through attemptToBroadcastInk. Each event has its own order: a trace is parsed
 * locally before it is broadcast, page changes happen locally first, and deletions are broadcast
 * before the traces leave the session. constructAnnotation builds each annotation as a small XML
 * element that carries the signal and an optional body.
 */
package ink.ui;

import ink.applications.inkchat.InkChat;
import ink.canvas.ImageCanvas;
import ink.elements.Trace;
import ink.external.inkml.ParsingMode;

import java.io.File;
import java.util.LinkedList;

public class UIManagerListener {

	private InkChat inkchat;
	
	public UIManagerListener(InkChat inkchat) {
		this.inkchat = inkchat;
	}
	
	//##################################################################################
	//
	// Public Methods.
	//
	//##################################################################################
	public void exit() {
		inkchat.exit();
	}
	
	/**
	 * STREAMING mode is set first so the local parse treats the trace as live ink; the streaming
	 * InkML is then built a second time for the broadcast.
	 */
	public void onTraceReported(Trace trace){
		inkchat.setParsingMode(ParsingMode.STREAMING);
		inkchat.parseInkStream(trace.toInkMLStreaming());
		inkchat.attemptToBroadcastInk(trace.toInkMLStreaming());
	}
	
	public void onSavingInkRequested(String filePath) {
		inkchat.saveInk(filePath);
	}
	
	/**
	 * ARCHIVING mode covers the file load and is switched back to STREAMING at the end. The
	 * LOADINK annotation goes out after the reset and before the ink is loaded. If loadInk throws,
	 * the last line is skipped and the mode stays ARCHIVING.
	 */
	public void onLoadingInkRequested(String filePath) {
		inkchat.setParsingMode(ParsingMode.ARCHIVING);
		inkchat.resetInkSession();
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.LOADINK));
		inkchat.loadInk(filePath);
		inkchat.setParsingMode(ParsingMode.STREAMING);
	}

	public void onAnimatingInkRequested(String filePath) {
		inkchat.animateInk(filePath);
	}
	
	public void onJoiningStrokesRequested(boolean joinStrokes) {
		inkchat.setJoinStrokes(joinStrokes);
	}
	
	public void connectToFriend(String [] userIDs) {
		inkchat.onConnectingToFriendRequested(userIDs);
	}
	
	public void disconnectFromFriend() {
		inkchat.onDisconnectingFromFriendRequested();
	}

	public void onInkCanvasCleared() {
		inkchat.resetInkSession();
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.CLEAR));
	}
	
	public void onClearingSelectionCanvasRequested() {
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.CLEARSELECTIONCANVAS));
	}
	
	public void onDefaultBackgroundLoaded(){
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.DEFAULTTHEME));
	}
	
	public void onBackgroundImageChanged(File backgroundImage) {
		throw new Error("It is being used!!");
	}

	/**
	 * The string form of the background type becomes the annotation body, where other signals
	 * carry a trace ID.
	 */
	public void onBackgroundChanged(ImageCanvas.BackgroundType bgType) {
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.BACKGROUND,bgType.toString()));
	}
	
	public void onPageUpRequested() {
		inkchat.pageUp();
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.PAGEUP));
	}

	public void onPageDownRequested() {
		inkchat.pageDown();
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.PAGEDOWN));
	}
	
	public void onToggleInfoPanelRequested(boolean showInfo) {
		inkchat.onToggleInfoPanelRequested(showInfo);
	}

	public void hideUsers(LinkedList<String> userIDs) {
		inkchat.hideUsers(userIDs);
	}

	/**
	 * Broadcasts the same annotation as onClearingSelectionCanvasRequested and makes no local
	 * change here.
	 */
	public void onPointerDeselected() {
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.CLEARSELECTIONCANVAS));
	}

	public void onUndo(String traceId) {
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.UNDO, traceId));		
	}

	/**
	 * The same ID string serves unchanged as the DELETE body and, afterwards, as the argument for
	 * removal from the session.
	 */
	public void tracesDeleted(String tracesIDsToString) {
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.DELETE, tracesIDsToString));
		inkchat.removeTraceFromInkSession(tracesIDsToString);
	}
	
	public void onRedo(String traceId) {
		inkchat.attemptToBroadcastInk(constructAnnotation(AnnotationSignal.REDO, traceId));		
	}
	
	//##################################################################################
	//
	// Private Methods.
	//
	//##################################################################################
	private String constructAnnotation(AnnotationSignal signal) {
		return constructAnnotation(signal, "");
	}

	/**
	 * For signal UNDO and traceName t7, this yields an annotation element whose type attribute
	 * holds the string form of UNDO and whose body is t7; the one-argument overload leaves the
	 * body empty.
	 */
	private String constructAnnotation(AnnotationSignal signal, String traceName) {
		return "<annotation type=\"" + signal + "\">" + traceName + "</annotation>";
	}
}
