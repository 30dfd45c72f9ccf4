/*
 * Accepts directories, so the chooser can still browse folders, and files whose names end in a dot
 * and one of four image extensions.
 */
package ink.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ImageFileFilter extends FileFilter{

	private final String[] validFileExtensions = new String[] {"png", "gif", "jpg", "jpeg"};

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()){
			return true;
		}
		// Lower-casing first lets names such as PHOTO.JPG match the lower-case extensions.
		String name = file.getName().toLowerCase();
		for(String validExtension:validFileExtensions){
			if (name.endsWith("." + validExtension))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "png, gif, jpg, jpeg";
	}

}
