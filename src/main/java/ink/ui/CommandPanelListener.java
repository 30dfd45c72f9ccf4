package ink.ui;

import ink.canvas.EraseMode;
import ink.canvas.InputMode;
import ink.elements.Brush;

import java.awt.Color;

/**
 * Callback interface implemented by classes that needs to interact with the
 * command panel.
 * 
 */
public interface CommandPanelListener {

	/**
	 * Update the Status Bar
	 * 
	 * @param l Status label
	 */
	void updateStatus(String l);

	/**
	 * Show the previous scrapbook page
	 */
	void pageUp();

	/**
	 * Show the next scrapbook page
	 */
	void pageDown();

	/**
	 * Clear canvases
	 */
	void clearCanvases();

	/**
	 * Set the brush drawing color
	 * 
	 * @param c Color
	 */
	void setBrushColor(Color c);

	/**
	 * Set the brush drawing shape and/or eraser
	 * 
	 * @param shape Drawing shape
	 * @param width Drawing width/size
	 * @param transparency Transparency
	 * @param color Color
	 * @param eraser Eraser
	 * @param inputMode Input mode (eraser, writing, highlighter, selection)
	 * @param eraseMode The mode used for eraser
	 */
	void setBrush(
		Brush.Shape shape,
		float width,
		int transparency,
		Color color,
		boolean eraser,
		InputMode inputMode,
		EraseMode eraseMode);

	/**
	 * Undo writing
	 */
	void undo();

	/**
	 * Redo writing
	 */
	void redo();
}
