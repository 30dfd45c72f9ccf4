/*
 * Relays every request from the trace pane to the UIManager, one call per method, sometimes under
 * another name: resized becomes pack, onInkloaded becomes onLoadingInkRequested, and exitApp
 * becomes exit. It holds no state besides the manager reference and adds no checks or ordering of
 * its own, so the manager's methods decide what each event does.
 */
package ink.ui;

import ink.canvas.ImageCanvas;
import ink.elements.Trace;

import java.io.File;
import java.util.LinkedList;

public class TracePaneListener {

    private UIManager uiManager;

    public TracePaneListener(UIManager uiManager) {
        this.uiManager = uiManager;
    }

    /**
     * Called after a side panel is shown or hidden, so the window can take on its new preferred
     * size.
     */
    public void resized() {
        uiManager.pack();
    }

    public void onTraceReported(Trace trace) {
        uiManager.onTraceReported(trace);
    }

    public void onPageUpRequested() {
        uiManager.onPageUpRequested();
    }

    public void onPageDownRequested() {
        uiManager.onPageDownRequested();
    }

    public void onInkCanvasCleared() {
        uiManager.onInkCanvasCleared();
    }

    public void onClearingSelectionCanvasRequested() {
        uiManager.onClearingSelectionCanvasRequested();
    }

    public void onJoiningStrokesRequested(boolean isJoining) {
        uiManager.onJoiningStrokesRequested(isJoining);
    }

    public void connectToFriend(String[] selection) {
        uiManager.connectToFriend(selection);
    }

    public void disconnectFromFriend() {
        uiManager.disconnectFromFriend();
    }

    public void onInkloaded(String path) {
        // The path is the absolute path that the trace pane got from its file chooser.
        uiManager.onLoadingInkRequested(path);
    }

    public void onSavingInkRequested(String path) {
        uiManager.onSavingInkRequested(path);
    }

    public void onAnimatingInkRequested(String path) {
        uiManager.onAnimatingInkRequested(path);
    }

    public void exitApp() {
        uiManager.exit();
    }

    /**
     * Two overloads exist: this one takes a background image file, and the next one takes a
     * generated background type.
     */
    public void onBackgroundChanged(File file) {
        uiManager.onBackgroundChanged(file);
    }

    public void onBackgroundChanged(ImageCanvas.BackgroundType type) {
        uiManager.onBackgroundChanged(type);
    }

    public void onDefaultBackgroundLoaded() {
        uiManager.onDefaultBackgroundLoaded();
    }

    public void onToggleInfoPanelRequested(boolean isVisible) {
        uiManager.onToggleInfoPanelRequested(isVisible);
    }

    /**
     * The names come from the chat preferences panel when the preferences are applied.
     */
    public void hideUsers(LinkedList<String> hiddenUsers) {
        uiManager.hideUsers(hiddenUsers);
    }

    public void onPointerDeselected() {
        uiManager.onPointerDeselected();
    }

	public void onUndo(String traceID) {
		uiManager.onUndo(traceID);
	}
	
	public void tracesDeleted(String traceID) {
		uiManager.tracesDeleted(traceID);
	}

	public void onRedo(String traceID) {
		uiManager.onRedo(traceID);
	}
}
