/*
 * Callbacks that receive pie menu commands and the menu's disappearance.
 */
package ink.canvas;

public interface SelectionCanvasListener {
	public void pieMenuCommandIssued (PieMenuEvent event);
	public void pieMenuDisappeared ();
}
