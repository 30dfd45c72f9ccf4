/*
 * Contract for a preferences tab: its component, its title, and saving to or reloading from a
 * node.
 */
package ink.ui;

import java.util.prefs.Preferences;

import javax.swing.JComponent;

public interface PreferencesEditor {

	public JComponent getUI();
	
	public String getTitle();
	
	public void savePreferences(Preferences n);
	
	public void retrievePreferences(Preferences n);
	
}
