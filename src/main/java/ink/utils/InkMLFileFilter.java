/*
 * Swing file-chooser filter that shows directories and any file whose name ends in inkml or xml.
 */
package ink.utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class InkMLFileFilter extends FileFilter{

	private final String[] validFileExtensions = new String[] {"inkml", "xml"};

	@Override
	public boolean accept(File file) {
		String name;
		for(String validExtension:validFileExtensions){
			if (file.isDirectory()){
				return true;
			}

			name = file.getName().toLowerCase();
			// The match ignores case and needs no dot, so both notes.InkML and a name such as
			// notesxml pass.
			if (name.endsWith(validExtension))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription() {
		return "inkml, xml";
	}

}
