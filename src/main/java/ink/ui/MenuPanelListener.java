/*
 * Receives MenuPanel's menu choices, one method per action; each boolean setter gets the toggle
 * item's new checked state.
 */
package ink.ui;

import ink.canvas.ImageCanvas;

public interface MenuPanelListener {
	void postStatus(String statusMessage);

	void loadInk();

	void saveInk();

	void saveImage();

	void animateInk();

	void exitApp();

	void onLoadingCustomBackgroundImageRequested();

	void onLoadingBackgroundRequested(ImageCanvas.BackgroundType backgroundType);

	void clearCanvas();

	void setRecognitionPanelVisible(boolean visible);

	void openPreferencesDialog();
	
	void setInfoPanelVisible(boolean visible);

}
