/*
 * Starts the program through FormsApplet.main for each test and drives it on the Swing event
 * queue, reading its state through the private fields of FormsApplet by reflection, among them the
 * static model. Actions that open modal dialogs are posted with later, and the test thread then
 * waits for the dialog and answers it with answer or choose; other clicks run with invokeAndWait.
 * write posts mouse events for one stroke at a time, and popup opens pop-up menus with a real
 * right click through Robot, so the tests need a display. waitFor polls for windows and states
 * that appear asynchronously. stop disposes the frame, resets the static fields the next test
 * would otherwise inherit, and fails the test if any program thread threw.
 */
package ink.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ink.canvas.LayeredCanvas;
import ink.forms.parser.Catalog;
import ink.forms.parser.Model;
import ink.forms.parser.Sample;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;
import ink.forms.recognizer.RecClass;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The forms program started with FormsApplet.main, driven through its menus, buttons, pop-up
 * menus and dialogs, with strokes written by mouse events on its canvases.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class FormsAppletTest {

	/**
	 * The save button's tool tip; button matches either tool tip or text.
	 */
	private static final String SAVE = "Save and move to the next sample (Enter)";

	@TempDir
	File dir;

	/**
	 * Set in start to the program's newly shown frame; applet is the first FormsApplet inside its
	 * content pane.
	 */
	private JFrame frame;
	private FormsApplet applet;

	/** What the program's threads threw. */
	private final List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

	@BeforeEach
	void start() throws Exception {
		// Exceptions thrown on the program's threads, the event thread among them, are collected
		// here and rethrown in stop, where they fail the test.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		// Windows of earlier tests can still be listed, so only a showing JFrame that is not among
		// these counts as the new frame.
		List<Window> before = Arrays.asList(Window.getWindows());
		FormsApplet.main(new String[0]);
		frame = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && !before.contains(w))
					return (JFrame) w;
			return null;
		});
		applet = all(frame.getContentPane(), FormsApplet.class).get(0);
	}

	@AfterEach
	void stop() throws Exception {
		// Stopping and disposing run on the event thread, and they end before the static fields
		// are reset.
		SwingUtilities.invokeAndWait(() -> {
			applet.stop();
			frame.dispose();
		});
		// the program keeps these in static fields
		set("modelSaved", true);
		set("curFile", null);
		Thread.setDefaultUncaughtExceptionHandler(null);
		// The first collected exception ends the loop by failing the test.
		for (Throwable e : thrown)
			throw new AssertionError(e);
	}

	@Test
	void opensWithMasterCatalogsAsTabsAndSymbolsAsButtonsAndShowsAbout() throws Exception {
		JTabbedPane catalogs = get("modelTabbedPanel");
		Model model = model();
		assertTrue(model.catalogsSize() > 0);
		// One tab more than there are catalogs: the last tab is the "..." tab that newCatalog
		// clicks to make a catalog.
		assertEquals(model.catalogsSize() + 1, catalogs.getTabCount());
		for (int i = 0; i < model.catalogsSize(); i++) {
			// Tab labels are JLabels with the catalog names, and each tab's symbol buttons follow
			// the catalog's symbol order.
			assertEquals(model.getCatalog(i).getName(), ((JLabel) catalogs.getTabComponentAt(i)).getText());
			List<String> chars = new ArrayList<String>();
			for (SymbolButton b : all((Container) catalogs.getComponentAt(i), SymbolButton.class))
				chars.add(b.getText());
			List<String> expected = new ArrayList<String>();
			for (Symbol s : model.getCatalog(i).getSymbols())
				expected.add(s.getChar());
			assertEquals(expected, chars);
		}

		// symbols shown one after another leave no animation threads of their styles behind
		long threads = rendererThreads();
		// Showing each symbol of the first catalog and then "0" starts style animations; the wait
		// below passes only once the count of TracesRenderer threads is back to its earlier value
		// or lower.
		for (SymbolButton b : all((Container) catalogs.getComponentAt(0), SymbolButton.class))
			SwingUtilities.invokeAndWait(b::doClick);
		SwingUtilities.invokeAndWait(symbol("0")::doClick);
		waitFor(() -> rendererThreads() <= threads ? true : null);

		// About opens a modal dialog, so the click is posted with later and this thread waits for
		// the dialog.
		later(() -> item("About").doClick());
		AboutDialog about = waitFor(() -> window(AboutDialog.class));
		SwingUtilities.invokeAndWait(() -> all(about, JButton.class).get(0).doClick());
		assertFalse(about.isShowing());
	}

	@Test
	void savedProfilesOpenAgainWithTheSameCatalogsSymbolsStylesAndSamples() throws Exception {
		// A first one-stroke sample is saved before the raw file is written, and a second one
		// after it.
		write(circle(100, 100, 50));
		click(SAVE);
		File raw = new File(dir, "raw.inkml");
		later(() -> item("Save raw as").doClick());
		choose(raw);
		// The raw file still holds the model, so it can be opened like the profile.
		assertTrue(Files.readString(raw.toPath()).contains("<model>"));
		File ink = new File(dir, "profile.ink");
		later(() -> item("Save as").doClick());
		choose(ink);
		write(circle(90, 100, 40));
		click(SAVE);
		// After Save as, the profile file is the current file, so Save writes it without a
		// chooser.
		SwingUtilities.invokeAndWait(() -> item("Save").doClick());
		String saved = outline(model());
		// "a-1[1,1,1]" is style a-1 with a one-stroke style and two one-stroke samples.
		assertTrue(saved.contains("a-1[1,1,1]"), saved);

		for (File file : new File[] { ink, raw }) {
			// Close empties the model and disables Save; Open then loads each file in turn, and
			// the waitFor passes once catalogs are back.
			SwingUtilities.invokeAndWait(() -> item("Close").doClick());
			assertEquals(0, model().catalogsSize());
			assertFalse(item("Save").isEnabled());
			later(() -> item("Open").doClick());
			choose(file);
			waitFor(() -> model().catalogsSize() > 0 ? true : null);
			flush();
			// the raw file was saved before the second sample
			assertEquals(file == ink ? saved : saved.replace("a-1[1,1,1]", "a-1[1,1]"), outline(model()));
		}

		// unsaved changes: Exit asks, and Cancel keeps the program open
		write(circle(100, 100, 50));
		click(SAVE);
		later(() -> item("Exit").doClick());
		// The question's text is returned by answer, and Cancel leaves the frame showing.
		assertEquals("Do you want to save the profile?", answer(null, "Cancel"));
		assertTrue(frame.isShowing());
		// a save that fails keeps the profile open
		set("curFile", new File(dir, "missing/profile.ink"));
		later(() -> item("Close").doClick());
		answer(null, "Yes");
		assertTrue(answer(null, "OK").startsWith("The profile could not be saved"));
		assertTrue(model().catalogsSize() > 0);
		// and so does closing the question
		later(() -> item("Close").doClick());
		JDialog question = waitFor(() -> window(JDialog.class));
		// Sent as the window's close event, as the title-bar close button would; the model must
		// still be loaded afterwards.
		later(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
		waitFor(() -> question.isShowing() ? null : true);
		flush();
		assertTrue(model().catalogsSize() > 0);

		later(() -> item("Close").doClick());
		// No drops the changes; New then asks for a catalog name and a first symbol, giving a
		// catalog with one symbol and no styles.
		answer(null, "No");
		later(() -> item("New").doClick());
		answer("Mine", "OK");
		answer("x", "OK");
		assertEquals("Mine: x\n", outline(model()));
		assertTrue(item("Save").isEnabled());
	}

	@Test
	void writtenSamplesAreSavedToTheSelectedStylePagedInputManyAndDeleted() throws Exception {
		// The style object is fetched once, and the counts below are read from it as the program
		// changes it.
		Variant style = model().getSymbolByChar("0").getVariant("a-1");
		SwingUtilities.invokeAndWait(symbol("0")::doClick);
		write(circle(100, 100, 50));
		// the unsaved sample's pop-up asks once to save it first
		rightClick(((TracesRenderer[]) get("mainSamplesRenderers"))[0]);
		// After OK no other dialog is showing, so the pop-up menu did not open either.
		assertTrue(answer(null, "OK").startsWith("Please, save the sample"));
		assertNull(window(JDialog.class));
		click(SAVE);
		assertEquals(1, style.nonEmptySamplesSize());
		assertEquals(1, style.getSample(0).size());

		write(circle(60, 100, 30));
		write(circle(140, 100, 30));
		later(() -> button(applet, SAVE).doClick());
		// Two strokes against a one-stroke style are refused, and the style keeps its single
		// sample.
		assertEquals("The number of strokes in the provided sample (2) does not match the number of "
				+ "strokes in the selected style (1).", answer(null, "OK"));
		assertEquals(1, style.nonEmptySamplesSize());

		// Nine more samples make 10, spread over two pages, so a page holds from 5 to 9 renderers.
		for (int i = 0; i < 9; i++) {
			write(circle(100, 100, 30 + i * 5));
			click(SAVE);
		}
		assertEquals(10, style.nonEmptySamplesSize());
		JLabel page = get("samplesPage");
		assertEquals("2/2", page.getText());
		SwingUtilities.invokeAndWait(() -> ((JButton) get("prevMainSamplesButton")).doClick());
		assertEquals("1/2", page.getText());
		// no free renderer on a full page with more beyond it: Delete clears the canvas alone
		click("Clear canvas/Delete sample (Del)");
		assertEquals(10, style.nonEmptySamplesSize());

		// In the many-samples dialog, canvas 0 gets one stroke and canvas 1 gets two. Done reports
		// the two-stroke sample and adds only the other, so the style goes from 10 to 11.
		later(() -> button(applet, "Input many samples").doClick());
		MultiVariantDialog many = waitFor(() -> window(MultiVariantDialog.class));
		List<LayeredCanvas> canvases = all(many, LayeredCanvas.class);
		write(canvases.get(0), circle(100, 100, 50));
		write(canvases.get(1), circle(60, 100, 30));
		write(canvases.get(1), circle(140, 100, 30));
		later(() -> button(many, "Done").doClick());
		assertTrue(answer(null, "OK").startsWith("1 sample(s) did not match"));
		waitFor(() -> many.isShowing() ? null : true);
		flush();
		assertEquals(11, style.samplesSize());
		assertEquals(11, style.nonEmptySamplesSize());

		// The first renderer of the page; its sample object must be absent from the style after
		// Delete Sample.
		TracesRenderer first = ((TracesRenderer[]) get("mainSamplesRenderers"))[0];
		Sample deleted = first.getSample();
		popup(first, "Delete Sample");
		assertEquals(10, style.samplesSize());
		assertFalse(style.getSamples().contains(deleted));
	}

	@Test
	void recognizeListsTheRecognizersCandidatesForTheWrittenStrokes() throws Exception {
		write(circle(100, 100, 50));
		// Recognize fills topList with RecClass entries, and each entry's name must be a label of
		// a symbol in the model.
		SwingUtilities.invokeAndWait(() -> button(applet, "Recognize").doClick());
		JList list = get("topList");
		assertTrue(list.getModel().getSize() > 0);
		List<String> labels = new ArrayList<String>();
		for (Catalog c : model().getCatalogs())
			for (Symbol s : c.getSymbols())
				labels.add(s.getLabel());
		for (int i = 0; i < list.getModel().getSize(); i++)
			assertTrue(labels.contains(((RecClass) list.getModel().getElementAt(i)).getName()));
	}

	@Test
	void stylesSymbolsAndCatalogsAreMadeAndEditedThroughTheirMenus() throws Exception {
		Symbol zero = model().getSymbolByChar("0");
		JTabbedPane styles = get("variantsTabbedPanel");
		// The last styles tab makes a new style; a name of "b" and two strokes save it as "b-2",
		// and "c" with one stroke later gives "c-1".
		SwingUtilities.invokeAndWait(() -> styles.setSelectedIndex(styles.getTabCount() - 1));
		LayeredCanvas newStyle = all((JPanel) styles.getSelectedComponent(), LayeredCanvas.class).get(0);
		write(newStyle, circle(60, 60, 30));
		write(newStyle, 20, 20, 40, 40, 60, 60, 80, 80);
		SwingUtilities.invokeAndWait(() -> all((JPanel) styles.getSelectedComponent(), JTextField.class).get(0).setText("b"));
		later(() -> button((JPanel) styles.getSelectedComponent(), "Save").doClick());
		assertEquals("The style has been saved!", answer(null, "OK"));
		assertEquals(2, zero.getVariant("b-2").getStyle().size());
		assertEquals("b-2", styles.getTitleAt(styles.getSelectedIndex()));
		write(circle(60, 100, 30));
		write(circle(140, 100, 30));
		click(SAVE);
		assertEquals(1, zero.getVariant("b-2").nonEmptySamplesSize());

		SwingUtilities.invokeAndWait(() -> styles.setSelectedIndex(0));
		// Merging b-2 into a-1 removes b-2; a-1 then has one non-empty sample.
		popup(renderer(styles, "b-2"), "Merge with", "a-1");
		answer(null, "Yes");
		assertNull(zero.getVariant("b-2"));
		assertEquals(1, zero.getVariant("a-1").nonEmptySamplesSize());
		SwingUtilities.invokeAndWait(() -> styles.setSelectedIndex(styles.getTabCount() - 1));
		write(all((JPanel) styles.getSelectedComponent(), LayeredCanvas.class).get(0), circle(60, 60, 30));
		SwingUtilities.invokeAndWait(() -> all((JPanel) styles.getSelectedComponent(), JTextField.class).get(0).setText("c"));
		later(() -> button((JPanel) styles.getSelectedComponent(), "Save").doClick());
		answer(null, "OK");
		SwingUtilities.invokeAndWait(() -> styles.setSelectedIndex(0));
		popup(renderer(styles, "c-1"), "Delete Style");
		answer(null, "Yes");
		assertEquals(1, zero.variantsCount());

		// The master catalogs' outline; the user catalogs made below must appear after it, and
		// deleting them must restore it exactly.
		String master = outline(model());
		newCatalog("Mine", "x");
		popup(symbol("x"), "New Symbol");
		answer("w", "OK");
		newCatalog("Other", "o");
		assertEquals(master + "Mine: x w\nOther: o\n", outline(model()));
		popup(symbol("x"), "Rename Symbol");
		answer("y", "OK");
		// After renaming, y is merged into w and w is moved to Other. Deleting o then leaves Mine
		// empty and Other holding w.
		popup(symbol("y"), "Merge with", "w");
		answer(null, "Yes");
		popup(symbol("w"), "Move to catalog", "Other");
		answer(null, "Yes");
		popup(symbol("o"), "Delete Symbol");
		answer(null, "Yes");
		assertEquals(master + "Mine:\nOther: w\n", outline(model()));
		popup(tab("Mine"), "Rename catalog");
		answer("Own", "OK");
		popup(tab("Other"), "Merge with", "Own");
		answer(null, "Yes");
		assertEquals(master + "Own: w\n", outline(model()));
		popup(tab("Own"), "Delete catalog");
		answer(null, "Yes");
		assertEquals(master, outline(model()));
	}

	/** Catalogs, then symbols, then styles with the stroke counts of their style and samples. */
	private static String outline(Model model) {
		// Each catalog is one line: its name, a colon, then each symbol as " char" followed by
		// "/style[style strokes,sample strokes,...]" for each style, for example " 0/a-1[1,1,1]".
		StringBuilder sb = new StringBuilder();
		for (Catalog c : model.getCatalogs()) {
			sb.append(c.getName()).append(':');
			for (Symbol s : c.getSymbols()) {
				sb.append(' ').append(s.getChar());
				for (int i = 0; i < s.variantsCount(); i++) {
					Variant v = s.getVariant(i);
					sb.append('/').append(v.getName()).append('[').append(v.getStyle().size());
					for (Sample sample : v.getSamples())
						sb.append(',').append(sample.size());
					sb.append(']');
				}
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	/** A new catalog through the "..." tab, with its first symbol. */
	private void newCatalog(String name, String symbol) throws Exception {
		JTabbedPane catalogs = get("modelTabbedPanel");
		// The last tab component is the "..." tab. The click is dispatched through later because
		// it opens the name questions, which are modal.
		Component dots = catalogs.getTabComponentAt(catalogs.getTabCount() - 1);
		later(() -> dots.dispatchEvent(new MouseEvent(dots, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 2, 2, 1, false, MouseEvent.BUTTON1)));
		answer(name, "OK");
		answer(symbol, "OK");
	}

	/** The button of the symbol, with its catalog's tab selected. */
	private SymbolButton symbol(String ch) throws Exception {
		JTabbedPane catalogs = get("modelTabbedPanel");
		// Searches every catalog tab and selects the tab holding the symbol before the button is
		// looked up again.
		for (int i = 0; i < catalogs.getTabCount(); i++)
			for (SymbolButton b : all((Container) catalogs.getComponentAt(i), SymbolButton.class))
				if (b.getText().equals(ch)) {
					int tab = i;
					SwingUtilities.invokeAndWait(() -> catalogs.setSelectedIndex(tab));
					return symbol(ch, catalogs.getComponentAt(i));
				}
		throw new AssertionError("no symbol " + ch);
	}

	/** Selecting the tab may lay the buttons out again. */
	private static SymbolButton symbol(String ch, Component tab) {
		for (SymbolButton b : all((Container) tab, SymbolButton.class))
			if (b.getText().equals(ch))
				return b;
		throw new AssertionError("no symbol " + ch);
	}

	private Component tab(String name) throws Exception {
		JTabbedPane catalogs = get("modelTabbedPanel");
		// Catalog tabs are in model order, so the catalog's index is its tab index.
		return catalogs.getTabComponentAt(model().getCatalogIndex(name));
	}

	private static TracesRenderer renderer(JTabbedPane styles, String name) {
		// Each style's renderer carries the style's name as its component name.
		for (TracesRenderer r : all(styles, TracesRenderer.class))
			if (name.equals(r.getName()))
				return r;
		throw new AssertionError("no style " + name);
	}

	/** Opens the pop-up menu of a component with a right click and clicks the item on the path. */
	private static void popup(Component c, String... path) throws Exception {
		// Any visible pop-up menu is the one just opened.
		rightClick(c);
		JPopupMenu menu = waitFor(() -> {
			for (Window w : Window.getWindows())
				for (JPopupMenu p : all(w, JPopupMenu.class))
					if (p.isShowing())
						return p;
			return null;
		});
		later(() -> {
			// The items are taken before the menu is hidden. For each path entry the first
			// matching item is used: a JMenu replaces the items with its own, and any other item
			// is clicked. For example, "Merge with", "a-1" opens the submenu and clicks a-1.
			Component[] items = menu.getComponents();
			menu.setVisible(false);
			for (String text : path)
				for (Component item : items)
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
						if (item instanceof JMenu)
							items = ((JMenu) item).getMenuComponents();
						else
							((JMenuItem) item).doClick();
						break;
					}
		});
		// The click runs later because it may open a modal dialog; flush waits until it has been
		// handled.
		flush();
	}

	private static long rendererThreads() {
		// Counts every live thread named "TracesRenderer".
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("TracesRenderer")).count();
	}

	private static void rightClick(Component c) throws Exception {
		// Flushing first lets pending layout finish before the component's screen position is
		// read; the press lands 5 pixels inside its top-left corner.
		flush();
		Point at = c.getLocationOnScreen();
		Robot robot = new Robot();
		robot.mouseMove(at.x + 5, at.y + 5);
		robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
		robot.waitForIdle();
	}

	/**
	 * Points every 15 degrees from 0 to 360 inclusive, 25 in all, starting and ending at the top.
	 * For circle(100, 100, 50), 0 degrees gives (100, 50) and 90 degrees gives (150, 100).
	 */
	private static List<int[]> circle(int cx, int cy, int r) {
		List<int[]> points = new ArrayList<int[]>();
		for (int a = 0; a <= 360; a += 15)
			points.add(new int[] { (int) (cx + r * Math.sin(Math.toRadians(a))),
					(int) (cy - r * Math.cos(Math.toRadians(a))) });
		return points;
	}

	/** One stroke on the canvas of the "Write here ..." panel. */
	private void write(List<int[]> points) throws Exception {
		// The first panel whose titled border reads "Write here ..." is used; the test fails if
		// there is none.
		for (JPanel panel : all(applet, JPanel.class))
			if (panel.getBorder() instanceof TitledBorder
					&& ((TitledBorder) panel.getBorder()).getTitle().equals("Write here ...")) {
				write(all(panel, LayeredCanvas.class).get(0), points);
				return;
			}
		fail("no panel to write in");
	}

	private static void write(Component canvas, int... xy) throws Exception {
		List<int[]> points = new ArrayList<int[]>();
		// The numbers are read as x, y pairs: 20, 20, 40, 40 gives points (20, 20) and (40, 40).
		for (int i = 0; i < xy.length; i += 2)
			points.add(new int[] { xy[i], xy[i + 1] });
		write(canvas, points);
	}

	/** One stroke through the points, written with the mouse. */
	private static void write(Component canvas, List<int[]> points) throws Exception {
		int down = InputEvent.BUTTON1_DOWN_MASK;
		for (int i = 0; i < points.size(); i++) {
			// The first point is a press of button 1, and the rest are drags with the button-1
			// mask and no button; the release at the last point has no modifiers.
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_DRAGGED;
			post(canvas, id, down, points.get(i), i == 0 ? MouseEvent.BUTTON1 : MouseEvent.NOBUTTON);
			// Flushing after each event makes the canvas handle the points in order before the
			// next is posted.
			flush();
		}
		post(canvas, MouseEvent.MOUSE_RELEASED, 0, points.get(points.size() - 1), MouseEvent.BUTTON1);
		flush();
	}

	private static void post(Component c, int id, int modifiers, int[] p, int button) {
		// Events go through the system event queue, so the canvas receives them as it would real
		// mouse input.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
				new MouseEvent(c, id, System.currentTimeMillis(), modifiers, p[0], p[1], 1, false, button));
	}

	private void click(String tooltip) throws Exception {
		SwingUtilities.invokeAndWait(() -> button(applet, tooltip).doClick());
	}

	/** The button with that tool tip or text. */
	private static AbstractButton button(Container c, String name) {
		// Components are searched depth first in the order all returns them, and the first match
		// is used.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (name.equals(b.getToolTipText()) || name.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + name);
	}

	private JMenuItem item(String text) {
		// Only the items directly inside each menu-bar menu are searched; submenus are not
		// entered.
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = frame.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (text.equals(menu.getItem(j).getText()))
					return menu.getItem(j);
		}
		throw new AssertionError("no menu item " + text);
	}

	/** Waits for the file chooser and picks the file. */
	private static void choose(File file) throws Exception {
		// A chooser counts as found when any showing window holds one.
		JFileChooser chooser = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, JFileChooser.class).isEmpty())
					return all(w, JFileChooser.class).get(0);
			return null;
		});
		later(() -> {
			// Runs later because the chooser is modal; approving the selection closes it, and the
			// waits below pass once it is hidden and its events are handled.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitFor(() -> chooser.isShowing() ? null : true);
		flush();
	}

	/** Waits for the program's message, types the input if it asks one, presses the button and returns the message. */
	private static String answer(String input, String button) throws Exception {
		// The first showing dialog that holds a JOptionPane; its message is read before any answer
		// is given.
		JDialog dialog = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && !all(w, JOptionPane.class).isEmpty())
					return (JDialog) w;
			return null;
		});
		String message = String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
		later(() -> {
			// Input goes into the dialog's first text field, and the button is matched by text,
			// such as "OK", "Yes", "No" or "Cancel".
			if (input != null)
				all(dialog, JTextField.class).get(0).setText(input);
			button(dialog, button).doClick();
		});
		waitFor(() -> dialog.isShowing() ? null : true);
		flush();
		return message;
	}

	private static <T extends Window> T window(Class<T> type) {
		// Returns null when no showing window has the type, so callers can assert that no dialog
		// is open.
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	private static Model model() throws Exception {
		Field f = FormsApplet.class.getDeclaredField("model");
		f.setAccessible(true);
		// The model is a static field, so it is read with a null receiver.
		return (Model) f.get(null);
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String name) {
		try {
			Field f = FormsApplet.class.getDeclaredField(name);
			f.setAccessible(true);
			// Instance fields are read from the applet that start found.
			return (T) f.get(applet);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void set(String name, Object value) throws Exception {
		Field f = FormsApplet.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void later(Runnable r) {
		// Returns at once, unlike invokeAndWait, which would block the test thread until a modal
		// dialog opened by r closed.
		SwingUtilities.invokeLater(r);
	}

	private static void flush() throws Exception {
		// An empty task that returns only after the events queued before it have run.
		EventQueue.invokeAndWait(() -> { });
	}

	private static <T> T waitFor(Callable<T> condition) throws Exception {
		// Polls up to 300 times, 100 ms apart, about 30 seconds, which stays under the 60-second
		// timeout.
		for (int i = 0; i < 300; i++) {
			T t = condition.call();
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		fail("timed out");
		return null;
	}

	/**
	 * Collects matches depth first, each parent before its children, in component order.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}
}
