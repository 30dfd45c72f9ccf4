package ink.forms;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a page in the desktop's web browser.
 */
public class BareBonesBrowserLaunch {

	/**
	 * @param url an address, or the path of a local file such as "help.htm"
	 */
	public static void openURL(String url) {
		try {
			URI uri = url.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URI(url)
					: new File(url).getAbsoluteFile().toURI();
			if (Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
				return;
			}
			// where the desktop cannot browse
			Runtime.getRuntime().exec(new String[] { "xdg-open", uri.toString() });
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Error attempting to launch web browser:\n" + e.getMessage());
		}
	}
}
