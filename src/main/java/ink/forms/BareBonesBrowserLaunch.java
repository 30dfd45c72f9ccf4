package ink.forms;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

import javax.swing.JOptionPane;

/**
 * Opens a page in the desktop's web browser.
 */
public class BareBonesBrowserLaunch {

	/** Browser commands tried, in order, where the desktop cannot browse. */
	private static final String[] BROWSERS = { "xdg-open", "x-www-browser",
		"firefox", "chromium", "google-chrome", "opera", "konqueror", "epiphany" };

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
			String os = System.getProperty("os.name", "");
			if (os.startsWith("Windows")) {
				Runtime.getRuntime().exec(new String[] { "rundll32",
						"url.dll,FileProtocolHandler", uri.toString() });
				return;
			} else if (os.startsWith("Mac")) {
				Runtime.getRuntime().exec(new String[] { "open", uri.toString() });
				return;
			}
			for (String browser : BROWSERS) {
				if (Runtime.getRuntime().exec(new String[] { "which", browser }).waitFor() == 0) {
					Runtime.getRuntime().exec(new String[] { browser, uri.toString() });
					return;
				}
			}
			throw new Exception("No web browser found.");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null,
					"Error attempting to launch web browser:\n" + e.getMessage());
		}
	}
}
