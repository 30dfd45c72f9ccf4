package ink.ui;

import java.awt.GridLayout;
import java.util.Observable;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Preference panel manager for general settings
 * 
 */
public class GeneralPreferencesPanel extends Observable
	implements PreferencesEditor{

	/** Title of this Panel */
	public static final String TITLE = "General";

	public GeneralPreferencesPanel(){
		super();
	}

    /**
     * The method called to retrieve the Panel's UI
     * @return Panel's UI
     */
	public JComponent getUI(){
		// JPanel(false) turns off double buffering. The UI is only the centered title.
		JPanel returnPanel = new JPanel(false);

		JLabel titleLabel = new JLabel(GeneralPreferencesPanel.TITLE);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

		returnPanel.setLayout(new GridLayout(1, 1));

		returnPanel.add(titleLabel);

		return returnPanel;
	}

    /**
     * The method called to retrieve the panel's title
     * @return Panel's title
     */
	public String getTitle(){
		return GeneralPreferencesPanel.TITLE;
	}

	/**
	 * The method called to retrieve the preference setting maintained by
	 * this panel
	 * 
	 * @param prefs Preferences object
	 */
	public void retrievePreferences(Preferences prefs){

	}

	/**
	 * The method called to save the preference setting maintained by
	 * this panel
	 * 
	 * @param prefs Preferences object
	 */
	public void savePreferences(Preferences prefs){
		// Observable notifies no one unless setChanged is called first. Observers get this panel
		// as the argument, because the panel stores no settings of its own.
		setChanged();
		notifyObservers(this);
	}
}
