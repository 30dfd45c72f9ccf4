/*
 * Resolves background template files under img/backgroundTemplates, relative to the working
 * directory.
 */
package ink.utils;

import ink.canvas.ImageCanvas;

import java.io.File;

public class FileFinder {
	private static final String imgFolderPath = "img";
	private static final String backgroundTemplatesFolderPath = imgFolderPath + File.separator + "backgroundTemplates";
	
	public static File getBackgroundTemplate(ImageCanvas.BackgroundType type) {
		// Types without a file name yield null; otherwise a File is built without checking that it
		// exists.
		if (type.fileName() != null)
			return new File(backgroundTemplatesFolderPath + File.separator + type.fileName());
		return null;
	}

}
