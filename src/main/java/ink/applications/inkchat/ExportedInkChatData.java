/*
 * Wraps the background image canvas taken from InkChat's UI; the layer index it reports is fixed
 * at zero.
 */
package ink.applications.inkchat;

import ink.canvas.ImageCanvas;

public class ExportedInkChatData {
	
	private ImageCanvas background;
	
	public ExportedInkChatData(ImageCanvas background) {
		this.background = background;
	}	
	
	public static int getImageCanvasLayer() {
		return 0;
	}
	
	public ImageCanvas getBackground() {
		return background;
	}
}
