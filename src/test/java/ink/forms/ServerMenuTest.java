/*
 * Drives the forms program's Server menu end to end. It registers a database user, starts the
 * program, finds its new frame and applet, starts the forms server on the port of the applet's
 * server address, then clicks Log in, Reload, Submit, Close and Log out and checks menu state,
 * messages and the model. A replaced default ProxySelector records every URI the program connects
 * to, so the test can check that the password never appears in one. Swing is touched only through
 * invokeAndWait and invokeLater, while waitFor polls for the windows and states the event thread
 * produces, and the finally block undoes the proxy, server and frame whatever fails.
 */
package ink.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ink.db.DBTransferTest;
import ink.forms.parser.Model;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import formsserver.FormsServer;

/**
 * The Server menu of the forms program started with FormsApplet.main, against the forms server
 * stand-in at the program's server address and the MariaDB that db/setup.sh starts.
 */
class ServerMenuTest {

	private static final String USER = "formstest";
	private static final String PASSWORD = "formstest-pw";

	/**
	 * A new directory for each test; the server writes each user's submitted data here as the name
	 * plus ".dat", which is checked after Submit.
	 */
	@TempDir
	File serverData;

	@Test
	void logInSubmitReloadAndLogOut() throws Exception {
		DBTransferTest.addUser(USER, PASSWORD);
		// Windows that exist before main runs are excluded so that only the program's own new
		// frame is picked.
		List<Window> before = Arrays.asList(Window.getWindows());
		FormsApplet.main(new String[0]);
		JFrame frame = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && !before.contains(w))
					return (JFrame) w;
			return null;
		});
		FormsApplet applet = find(frame.getContentPane(), FormsApplet.class);
		// The server listens on the very port the program will connect to, so the two agree
		// without further configuration.
		HttpServer server = FormsServer.start(new URL(applet.getServerAddress()).getPort(), serverData);
		// the addresses the program asks the server for
		List<URI> asked = new CopyOnWriteArrayList<URI>();
		ProxySelector proxies = ProxySelector.getDefault();
		// Connections opened through java.net consult the default selector, so every URI requested
		// is logged, and NO_PROXY keeps them direct.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				asked.add(uri);
				return List.of(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			// The user's own catalog, next to the master catalogs the program opened with.
			model().addCatalog(DBTransferTest.profile().getCatalog(1));
			// Snapshot of the user catalogs before login, compared later with what Reload brings
			// back from the server.
			String submitted = DBTransferTest.userCatalogs(model());

			click(frame, "Log in");
			LogInDialog dialog = waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof LogInDialog && w.isShowing())
						return (LogInDialog) w;
				return null;
			});
			// A wrong password must leave the dialog open, no username set and the logged-in items
			// disabled.
			logIn(dialog, "wrong");
			assertTrue(dialog.isShowing());
			assertFalse(item(frame, "Log out").isEnabled());
			assertFalse(item(frame, "Submit").isEnabled());
			assertEquals("", FormsApplet.getUsername());

			logIn(dialog, PASSWORD);
			// Returns non-null only once Log out is enabled, so the wait ends when login has
			// completed.
			waitFor(() -> item(frame, "Log out").isEnabled() ? true : null);
			assertEquals(USER, FormsApplet.getUsername());
			assertFalse(item(frame, "Log in").isEnabled());

			// with nothing stored, Reload opens an empty profile
			java.sql.Connection conn = ink.db.DBConnect.ProfilesConnect();
			// The multi-table DELETE removes only the catalogs rows joined to this user and keeps
			// the user row, so the session stays valid.
			java.sql.PreparedStatement ps = conn.prepareStatement("DELETE catalogs FROM catalogs, users WHERE catalogs.user = users.id AND users.name = ?");
			ps.setString(1, USER);
			ps.executeUpdate();
			conn.close();
			// Close empties the model first, so the zero after Reload comes from the empty
			// database and not from what was open.
			click(frame, "Close");
			click(frame, "Reload");
			assertEquals("Reloaded successfully.", answerMessage());
			assertEquals(0, model().catalogsSize());
			// Puts the user's catalog back so Submit has something to send.
			model().addCatalog(DBTransferTest.profile().getCatalog(1));

			click(frame, "Submit");
			assertEquals("Submitted successfully.", answerMessage());
			assertTrue(new File(serverData, USER + ".dat").isFile());

			// Reload replaces the closed model with the one the server exported from the
			// database: the user's catalog alone.
			click(frame, "Close");
			assertEquals(0, model().catalogsSize());
			click(frame, "Reload");
			assertEquals("Reloaded successfully.", answerMessage());
			assertEquals(1, model().catalogsSize());
			assertEquals(submitted, DBTransferTest.userCatalogs(model()));
			assertTrue(asked.size() > 2);
			for (URI uri : asked)
				assertFalse(uri.toString().contains(PASSWORD), uri.toString());

			// a profile the database refuses (a catalog name longer than its column) is not submitted
			model().getCatalog(0).setName("Mine".repeat(80));
			click(frame, "Submit");
			assertTrue(answerMessage().contains("Submission failed"));

			click(frame, "Log out");
			assertEquals("", FormsApplet.getUsername());
			assertTrue(item(frame, "Log in").isEnabled());
			assertFalse(item(frame, "Log out").isEnabled());
			assertEquals(0, model().catalogsSize());
		} finally {
			// Restored first so that a failure below does not leave the recording selector in
			// place.
			ProxySelector.setDefault(proxies);
			server.stop(0);
			SwingUtilities.invokeAndWait(() -> {
				applet.stop();
				frame.dispose();
			});
			// Removes a file of that name from the working directory, not from serverData.
			new File(USER + ".dat").delete();
		}
	}

	private static Model model() throws Exception {
		// The model is a static field of FormsApplet, hence get(null).
		Field model = FormsApplet.class.getDeclaredField("model");
		model.setAccessible(true);
		return (Model) model.get(null);
	}

	private static void logIn(LogInDialog dialog, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			find(dialog, JPasswordField.class).setText(password);
			// JPasswordField extends JTextField, so it must be skipped here or it would receive
			// the username.
			for (JTextField field : all(dialog, JTextField.class))
				if (!(field instanceof JPasswordField))
					field.setText(USER);
			// Every button labelled Log in is clicked, all inside the same event-thread task as
			// the typing.
			for (JButton button : all(dialog, JButton.class))
				if (button.getText().equals("Log in"))
					button.doClick();
		});
	}

	/** Clicks the menu item with that text on the event thread and waits for what it started there. */
	private static void click(JFrame frame, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> item(frame, text).doClick());
		// This empty task runs after anything the click queued on the event thread, so the click's
		// effects are visible on return.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private static JMenuItem item(JFrame frame, String text) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = frame.getJMenuBar().getMenu(i);
			// JMenu.getItem returns null for entries that are not menu items, such as separators,
			// hence the check.
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Waits for the message dialog the program shows, closes it and returns its message. */
	private static String answerMessage() throws Exception {
		// The first showing dialog containing a JOptionPane is taken as the program's message.
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty())
					return (JDialog) w;
			return null;
		});
		String message = String.valueOf(find(dialog, JOptionPane.class).getMessage());
		// The first button found dismisses the dialog; the click is posted without waiting, then
		// the loop waits for the dialog to hide and the empty task lets the remaining handlers
		// finish.
		SwingUtilities.invokeLater(() -> find(dialog, JButton.class).doClick());
		waitFor(() -> dialog.isShowing() ? null : true);
		SwingUtilities.invokeAndWait(() -> {});
		return message;
	}

	private static <T> T waitFor(Callable<T> condition) throws Exception {
		// 600 tries 100 ms apart give up after about 60 seconds.
		for (int i = 0; i < 600; i++) {
			T t = condition.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		// fail throws, so the return below only satisfies the compiler.
		fail("timed out");
		return null;
	}

	private static <T> T find(Container c, Class<T> type) {
		// First match in depth-first component order; throws IndexOutOfBoundsException when there
		// is none.
		return all(c, type).get(0);
	}

	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new java.util.ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			// Matching containers are searched too, so nested matches appear after their parent.
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
