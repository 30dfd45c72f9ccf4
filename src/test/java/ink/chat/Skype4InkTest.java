/*
 * Drives a complete chat session through Skype4Ink: this side calls the API directly, while bob
 * runs in a child process started from this class's main and reports back over its standard
 * streams. On both sides a Recorder turns listener callbacks into text lines, and await matches
 * those lines against expected strings within a deadline. Alice gets her handle and relay port as
 * system properties set before getInstance; bob gets the same settings as -D options. The relay
 * must be accepting connections before either side connects.
 */
package ink.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.skype.Profile;
import com.skype.SkypeException;
import com.skype.User;

import ink.applications.inkchat.InkChat;
import ink.ui.ChatPreferencesPanel;
import ink.ui.TracePane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import skyperelay.SkypeRelay;

/**
 * Two users chat through Skype4Ink and the Skype client stand-in: this JVM is alice, a second JVM
 * running {@link #main} is bob, and the relay between their stand-ins runs here.
 */
class Skype4InkTest
{
	/** Records what Skype4Ink hands to its listeners, one line per event. */
	static class Recorder extends Skype4InkListener
	{
		/**
		 * Unbounded and thread-safe, so callbacks arriving on other threads never block while the
		 * test polls.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		Recorder()
		{
			super(null);
		}

		public void postStatus(String message)
		{
			events.add("STATUS " + message);
		}

		public void updateParticipants(ParticipantList participantList)
		{
			// A list with nobody in it yields the bare word, which is how tests detect that no one
			// is listed.
			String line = "PARTICIPANTS";
			for (Participant participant : participantList)
			{
				line += " " + participant.getSkypeID();
			}
			events.add(line);
		}

		public void updateAvailableUsers(User[] users)
		{
			String line = "AVAILABLE";
			for (User user : users)
			{
				line += " " + user.getId();
			}
			events.add(line);
		}

		public void setSkypeProfile(Profile userProfile)
		{
			try
			{
				events.add("PROFILE " + userProfile.getId());
			}
			catch (SkypeException e)
			{
				events.add("PROFILE " + e);
			}
		}

		public void parseInkStream(String inkml)
		{
			// Newlines are escaped so each ink event stays on one line; bob's events travel as
			// printed lines and would otherwise split.
			events.add("INK " + inkml.replace("\n", "\\n"));
		}

		public void clearCursor(String userID)
		{
			events.add("CLEARCURSOR " + userID);
		}
	}

	/**
	 * Waits for the events, in any order, skipping the others.
	 */
	private static void await(BlockingQueue<String> events, String... expected) throws InterruptedException
	{
		// Duplicates in expected collapse into one entry, and unexpected events are consumed and
		// dropped.
		Set<String> missing = new HashSet<String>(Arrays.asList(expected));
		// One 20-second deadline covers all expected events together, not each one separately.
		long end = System.currentTimeMillis() + 20000;
		String event;
		while (!missing.isEmpty()
				&& (event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
		{
			missing.remove(event);
		}
		assertTrue(missing.isEmpty(), "No events " + missing);
	}

	/**
	 * Bob: connects, prints the events of his listener and sends the ink given on the input as
	 * "INK text" lines; ends with the input.
	 */
	public static void main(String[] args) throws Exception
	{
		final Recorder bob = new Recorder();
		Skype4Ink skype4ink = Skype4Ink.getInstance();
		skype4ink.addListener(bob);
		skype4ink.connect();
		// Echoes every event to stdout, where the parent's reader thread turns each line back into
		// a queue entry.
		Thread printer = new Thread()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						System.out.println(bob.events.take());
					}
				}
				catch (InterruptedException e)
				{
				}
			}
		};
		// Daemon so the blocking take cannot keep the JVM alive.
		printer.setDaemon(true);
		printer.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Runs until stdin closes, which the parent does in its finally block; lines without the
		// prefix are ignored.
		while ((line = in.readLine()) != null)
		{
			if (line.startsWith("INK "))
			{
				// Drops the four-character "INK " prefix before sending.
				skype4ink.deliverInk(line.substring(4));
			}
		}
		skype4ink.exitSkype();
		System.exit(0);
	}

	/** The components of that type in c and below, in their order. */
	private static <T> List<T> find(Component c, Class<T> type)
	{
		// Preorder, depth first: a container comes before its children, and children keep their
		// layout order.
		List<T> found = new LinkedList<T>();
		if (type.isInstance(c))
		{
			found.add(type.cast(c));
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	/** Clicks the buttons with that text or tool tip in c, on the event thread. */
	private static void click(Component c, String name) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			for (AbstractButton b : find(c, AbstractButton.class))
			{
				if (name.equals(b.getText()) || name.equals(b.getToolTipText()))
				{
					// Every matching button is clicked, not only the first.
					b.doClick();
				}
			}
		});
	}

	@Test
	void twoUsersSeeEachOtherChatAndHangUp() throws Exception
	{
		int port;
		// Port 0 asks the system for a free port, which is read and released before the relay
		// binds it.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		System.setProperty("skype.handle", "alice");
		System.setProperty("skype.relay.port", Integer.toString(port));
		Skype4Ink alice = Skype4Ink.getInstance();

		// No client is reachable while the relay is down: the user is told so.
		Recorder events = new Recorder();
		alice.addListener(events);
		alice.connect();
		// The relay is not running yet, so connecting must fail with this status.
		await(events.events, "STATUS Cannot connect to Skype. Please ensure that Skype is running.");
		alice.disconnect();

		Thread relay = new Thread(() -> {
			try
			{
				SkypeRelay.main(new String[0]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		relay.setDaemon(true);
		relay.start();
		// Up to 50 probes 100 ms apart, about five seconds; if none succeeds the test carries on
		// and fails at a later wait.
		for (int i = 0; i < 50; i++)
		{
			try (Socket probe = new Socket("127.0.0.1", port))
			{
				break;
			}
			catch (Exception e)
			{
				Thread.sleep(100);
			}
		}
		// No contacts exist before bob connects.
		assertEquals(0, Skype4Ink.getContactList().size());

		// Starts bob with this JVM's java binary and classpath, running this class's main; stderr
		// is merged so stack traces appear among his events.
		Process bobProcess = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dskype.handle=bob", "-Dskype.fullname=Bob-Smith",
				"-Dskype.relay.port=" + port, Skype4InkTest.class.getName()).redirectErrorStream(true).start();
		// Bob's printed lines, filled by a daemon reader so await can poll them like a Recorder's
		// queue.
		BlockingQueue<String> bob = new LinkedBlockingQueue<String>();
		Thread reader = new Thread(() -> {
			try (BufferedReader out = new BufferedReader(new InputStreamReader(bobProcess.getInputStream())))
			{
				String line;
				while ((line = out.readLine()) != null)
				{
					bob.add(line);
				}
			}
			catch (Exception e)
			{
			}
		});
		reader.setDaemon(true);
		reader.start();
		// Autoflush sends each println to bob straight away.
		PrintWriter bobInput = new PrintWriter(bobProcess.getOutputStream(), true);
		try
		{
			await(bob, "PROFILE bob");
			await(bob, "AVAILABLE alice");

			// A fresh Recorder, so the earlier failure status cannot satisfy these waits.
			events = new Recorder();
			alice.addListener(events);
			alice.connect();
			await(events.events, "PROFILE alice");
			await(events.events, "AVAILABLE bob");
			assertEquals("bob", Skype4Ink.getContactList().get(0).getId());
			// The chat preferences hide bob by his full name, and read back it is one name.
			Preferences node = Preferences.userRoot().node("ink-suite-test");
			ChatPreferencesPanel prefs = new ChatPreferencesPanel();
			JComponent ui = prefs.getUI();
			SwingUtilities.invokeAndWait(() -> {
				prefs.initializeUsers();
				// Bob, the only contact, is the first entry of the first list.
				find(ui, JList.class).get(0).setSelectedIndex(0);
			});
			click(ui, "Hide>");
			SwingUtilities.invokeAndWait(() -> {
				prefs.savePreferences(node);
				prefs.initializeUsers();
				// Saving, resetting and then retrieving checks that the hidden list survives the
				// preference round trip.
				prefs.retrievePreferences(node);
			});
			node.removeNode();
			// The full name given to bob at launch is what gets stored, not his handle.
			assertEquals(List.of("Bob-Smith"), prefs.getHiddenUsers());
			assertEquals(0, find(ui, JList.class).get(0).getModel().getSize(), "bob is not displayed");
			// closing and opening InkNChat again
			alice.disconnect();
			// The listener is added again after disconnect, as before the first connect.
			alice.addListener(events);
			alice.connect();
			await(events.events, "AVAILABLE bob");

			// Hidden users are not offered, and come back once shown again.
			alice.hideUsers(new LinkedList<String>(Arrays.asList("bob")));
			// A bare "AVAILABLE" line means an empty list, so bob is filtered out.
			await(events.events, "AVAILABLE");
			alice.hideUsers(new LinkedList<String>());
			await(events.events, "AVAILABLE bob");

			// Both sides must then list each other as participants.
			alice.connectToFriend(new String[] { "bob" });
			await(events.events, "PARTICIPANTS bob");
			await(bob, "PARTICIPANTS alice");
			assertTrue(alice.isInACall());

			// Leaving the pointer for an eraser in the chat's window clears its marks at bob's.
			SwingUtilities.invokeAndWait(() -> new InkChat());
			JFrame window = null;
			for (Frame f : Frame.getFrames())
			{
				// The chat window is recognised by its TracePane content pane; if several match,
				// the last one wins.
				if (f instanceof JFrame && ((JFrame) f).getContentPane() instanceof TracePane)
				{
					window = (JFrame) f;
				}
			}
			click(window, "Pointer");
			click(window, "Stroke Eraser");
			// Selecting the stroke eraser with the pointer tool active sends bob an annotation
			// that clears his selection canvas.
			await(bob, "INK <annotation type=\"CLEARSELECTIONCANVAS\"></annotation>");
			SwingUtilities.invokeAndWait(window::dispose);

			alice.deliverInk("<trace>10 20,\n30 40</trace>");
			// The newline in the sent ink reaches bob intact; his Recorder escapes it as \n.
			await(bob, "INK <trace>10 20,\\n30 40</trace>");
			bobInput.println("INK <trace>5 6</trace>");
			bobInput.println("INK <trace>7 8</trace>");
			List<String> ink = new LinkedList<String>();
			// Gathers only ink events until the second piece arrives, then checks both came in
			// order with no repeats.
			while (!ink.contains("INK <trace>7 8</trace>"))
			{
				String event = events.events.poll(20, TimeUnit.SECONDS);
				assertNotNull(event, "No ink " + ink);
				if (event.startsWith("INK "))
				{
					ink.add(event);
				}
			}
			assertEquals(List.of("INK <trace>5 6</trace>", "INK <trace>7 8</trace>"), ink, "each piece of ink once");

			alice.disconnectFromFriend();
			// Hanging up clears each side's cursor for the other and empties both participant
			// lists.
			await(events.events, "CLEARCURSOR bob", "PARTICIPANTS");
			await(bob, "CLEARCURSOR alice", "PARTICIPANTS", "STATUS Call has finished");
			assertFalse(alice.isInACall());
		}
		finally
		{
			alice.exitSkype();
			// Closing bob's stdin ends his loop; he exits on his own or is killed after ten
			// seconds.
			bobInput.close();
			if (!bobProcess.waitFor(10, TimeUnit.SECONDS))
			{
				bobProcess.destroyForcibly();
			}
		}
	}
}
