/*
 * Drives one InkChat window with Swing events and checks the canvas, its layers and the saved
 * InkML. The chat, frame and canvas are found once and shared by every test. Before each test the
 * canvas is cleared twice and the fountain pen in black is chosen. Pen input is mouse events
 * posted to the system queue and drained with flush. Buttons that open modal dialogs are clicked
 * with invokeLater, and the test then waits for the dialog's component. Exit runs in a separate
 * JVM.
 */
package ink.applications.inkchat;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.canvas.LayeredCanvas;
import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.forms.FormsApplet;
import ink.ui.AnnotationEvent;
import ink.ui.AnnotationSignal;
import ink.ui.TracePane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.MenuElement;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ink chat's local jobs, run on one InkChat through its window: toolbar buttons and menu
 * items are clicked, file choosers and dialogs answered, and the pen is the mouse on the canvas.
 */
class InkChatTest {

	/**
	 * These are created once for the class; tests that change settings the BeforeEach does not
	 * reset, such as the background or the recognition panel, set them back themselves.
	 */
	private static InkChat chat;
	private static JFrame frame;
	private static LayeredCanvas canvas;

	@TempDir
	Path dir;

	@BeforeAll
	static void start() throws Exception {
		// The window is built on the event dispatch thread and then looked up among all frames.
		SwingUtilities.invokeAndWait(() -> chat = new InkChat());
		findWindow();
	}

	/**
	 * Keeps the last JFrame whose content pane is a TracePane, then the first LayeredCanvas in a
	 * depth-first search of it.
	 */
	private static void findWindow() {
		for (Frame f : Frame.getFrames())
			if (f instanceof JFrame && ((JFrame) f).getContentPane() instanceof TracePane)
				frame = (JFrame) f;
		canvas = find(frame, LayeredCanvas.class, c -> true);
	}

	@BeforeEach
	void emptyCanvasAndPen() throws Exception {
		// the second clear also drops what the first keeps for undo
		click(button("Clear Canvas"));
		click(button("Clear Canvas"));
		// Earlier tests leave other tools and colours selected, so each test starts with these.
		click(button("Fountain Pen"));
		click(button("Black"));
	}

	@Test
	void everyToolAndColourDraws() throws Exception {
		// Each pair holds a toolbar tooltip and the brush shape name expected on the stroke that
		// tool draws.
		String[][] tools = { { "Fountain Pen", "round" }, { "Pencil", "pixel" },
			{ "Tear Drop Brush", "teardrop" }, { "Line Tool", "line" }, { "Highlighter", "highlighter" } };
		// y grows by 30 per tool and ends at 180; the colour strokes then go on in steps of 20 up
		// to 300.
		int y = 30;
		for (String[] tool : tools) {
			click(button(tool[0]));
			drag(canvas, 1, 50, y, 100, y + 5, 150, y + 10);
			assertEquals(tool[1], last().getBrush().getShape().toString(), tool[0]);
			y += 30;
		}
		click(button("Fountain Pen"));
		// Purple is checked as RGB 0x730099 rather than as a Color constant.
		Object[][] colours = { { "Red", Color.RED }, { "Blue", Color.BLUE }, { "Green", Color.GREEN },
			{ "Purple", new Color(0x730099) }, { "Yellow", Color.YELLOW }, { "Black", Color.BLACK } };
		for (Object[] colour : colours) {
			click(button((String) colour[0]));
			drag(canvas, 1, 50, y, 150, y);
			assertEquals(((Color) colour[1]).getRGB(), rgb(last()), (String) colour[0]);
			y += 20;
		}
		// The chooser is modal, so its button is clicked later; OK is searched for in the
		// chooser's own window.
		later(button("More Colors"));
		JColorChooser chooser = waitFor(JColorChooser.class);
		onEdt(() -> chooser.setColor(new Color(10, 120, 200)));
		later(find(SwingUtilities.getWindowAncestor(chooser), JButton.class, b -> "OK".equals(b.getText())));
		// Drawing only after the chooser has closed makes the chosen colour the one in use.
		waitUntil(() -> !chooser.isShowing());
		drag(canvas, 1, 50, y, 150, y);
		assertEquals(new Color(10, 120, 200).getRGB(), rgb(last()));

		// the pointer shows a cursor on the selection layer and leaves no ink
		int count = traces().size();
		click(button("Pointer"));
		drag(canvas, 1, 400, 300, 420, 310, 440, 320);
		assertEquals(count, traces().size());
		BufferedImage top = pixels(canvas.getSelectionCanvas());
		// A non-zero alpha at the drag's last point (440,320) shows the cursor painted on the
		// selection layer.
		assertTrue(top.getRGB(440, 320) >>> 24 > 0);
	}

	@Test
	void strokeAndPointErasersAndTheRightButton() throws Exception {
		// Two horizontal strokes run from x 20 to 180, at y 100 and y 200.
		drag(canvas, 1, 20, 100, 60, 100, 100, 100, 140, 100, 180, 100);
		drag(canvas, 1, 20, 200, 60, 200, 100, 200, 140, 200, 180, 200);
		click(button("Stroke Eraser"));
		// The vertical eraser drag at x 100 covers y 70..130, so it crosses only the stroke at y
		// 100.
		drag(canvas, 1, 100, 70, 100, 100, 100, 130);
		assertEquals(1, traces().size());
		assertEquals(200, last().getStartPoint().y);
		click(button("Point Eraser"));
		drag(canvas, 1, 100, 170, 100, 200, 100, 230);
		assertEquals(2, traces().size(), "the point eraser cuts the stroke in two");
		// The ink layer must be fully transparent where the point eraser crossed the stroke.
		assertEquals(0, pixels(canvas.getInkCanvas()).getRGB(100, 200) >>> 24);

		click(button("Fountain Pen"));
		drag(canvas, 1, 20, 300, 60, 300, 100, 300, 140, 300);
		// Button 3 is the right button; the fountain pen raised the count to 3, and erasing the
		// stroke at y 300 brings it back to 2.
		drag(canvas, 3, 100, 270, 100, 300, 100, 330);
		assertEquals(2, traces().size(), "the right button erases the stroke");
		drag(canvas, 1, 20, 400, 60, 400);
		assertEquals(3, traces().size(), "after it the pen draws again");
		assertEquals("round", last().getBrush().getShape().toString());
	}

	@Test
	void lassoAndPieMenuDeleteCutCopyPaste() throws Exception {
		// The stroke runs from x 40 to 80 at y 40.
		drag(canvas, 1, 40, 40, 60, 40, 80, 40);
		String original = last().getID().getUUID().toString();
		click(button("Selection Tool"));
		// slices from the menu centre: Copy upper left, Paste upper right, Cut lower left,
		// Delete lower right
		lassoAndPick(100, 60, 80, 40, -25, -25);
		// The first lasso, box 20..100 × 20..60, took the stroke and picked Copy at (75,35). This
		// lasso is over empty space, and Paste is picked at (425,275).
		lassoAndPick(400, 300, 40, 40, 25, -25);
		assertEquals(2, traces().size());
		// its top left corner where Paste was picked
		assertEquals(425, last().getBounds().x);
		assertEquals(275, last().getBounds().y);
		String copy = last().getID().getUUID().toString();
		// The same box picks Delete at (125,85), removing the original.
		lassoAndPick(100, 60, 80, 40, 25, 25);
		assertEquals(1, traces().size());
		// Box 350..500 × 230..330 holds the copy; Cut is picked at (475,355).
		lassoAndPick(500, 330, 150, 100, -25, 25);
		assertEquals(0, traces().size());
		// Paste at (625,475) brings the cut stroke back, carrying a new ID.
		lassoAndPick(600, 500, 40, 40, 25, -25);
		assertEquals(1, traces().size());

		// The saved session must hold neither the deleted original's ID nor the cut copy's, only
		// the ID of the pasted stroke.
		String saved = save();
		assertFalse(saved.contains(original), "deleted from the session");
		assertFalse(saved.contains(copy), "cut from the session");
		assertTrue(saved.contains(last().getID().getUUID().toString()));
	}

	@Test
	void clearCanvasFromToolbarAndEditMenu() throws Exception {
		drag(canvas, 1, 50, 50, 100, 60);
		click(button("Clear Canvas"));
		// The toolbar clear is checked on the canvas and on the saved session, which must contain
		// no trace element.
		assertEquals(0, traces().size());
		assertFalse(save().contains("<trace"));
		drag(canvas, 1, 50, 50, 100, 60);
		// The same check runs for the Edit menu item.
		click(menu("Clear Canvas"));
		assertEquals(0, traces().size());
		assertFalse(save().contains("<trace"));

		// undo brings back what the clear took, not a stroke erased before it
		click(menu("Clear Canvas"));
		// The stroke at y 50 is crossed by the eraser drag at x 75; the one at y 150 is kept.
		drag(canvas, 1, 50, 50, 75, 50, 100, 50);
		drag(canvas, 1, 50, 150, 100, 150);
		click(button("Stroke Eraser"));
		drag(canvas, 1, 75, 30, 75, 50, 75, 70);
		assertEquals(1, traces().size());
		click(button("Clear Canvas"));
		// Undo runs on the event dispatch thread and must restore only the y 150 stroke.
		onEdt(canvas::undo);
		assertEquals(1, traces().size());
		assertEquals(150, last().getStartPoint().y);
	}

	@Test
	void resizedCanvasKeepsItsStrokes() throws Exception {
		click(button("Line Tool"));
		drag(canvas, 1, 50, 50, 100, 60, 150, 70);
		click(button("Fountain Pen"));
		drag(canvas, 1, 50, 150, 100, 160, 150, 170);
		String drawn = strokes();
		// The width is taken from the line tool's stroke, the first on the canvas.
		float width = traces().get(0).getBrush().getWidth();
		int w = canvas.getWidth();
		// The canvas is widened by 40 and then restored, and each step waits until the ink layer
		// has the new width.
		onEdt(() -> canvas.setSize(w + 40, canvas.getHeight()));
		waitUntil(() -> canvas.getInkCanvas().getWidth() == w + 40);
		onEdt(() -> canvas.setSize(w, canvas.getHeight()));
		waitUntil(() -> canvas.getInkCanvas().getWidth() == w);
		assertEquals(drawn, strokes());
		assertEquals(width, traces().get(0).getBrush().getWidth());
		// The point (100,160) on the pen stroke must still be painted after the redraws.
		assertTrue(pixels(canvas.getInkCanvas()).getRGB(100, 160) >>> 24 > 0);
	}

	@Test
	void pagesKeepTheirInk() throws Exception {
		drag(canvas, 1, 50, 50, 100, 60, 150, 70);
		String page1 = strokes();
		// A new page starts empty.
		click(button("Page Down"));
		assertEquals(0, traces().size());
		drag(canvas, 1, 300, 300, 350, 350);
		String page2 = strokes();
		// Going back up must show page 1's strokes unchanged.
		click(button("Page Up"));
		assertEquals(page1, strokes());
		click(button("Page Down"));
		assertEquals(page2, strokes());
		// The page label counts pages from 1.
		assertEquals("Page 2", find(frame, JLabel.class, l -> String.valueOf(l.getText()).matches("Page \\d+")).getText());
		click(button("Page Up"));
		// the other user pages up from page 1: the page stays
		onEdt(() -> chat.executeAnnotationSignal(new AnnotationEvent(AnnotationSignal.PAGEUP)));
		assertEquals(page1, strokes());
	}

	@Test
	void savedInkLoadsBackTheSameStrokes() throws Exception {
		// longer than the 80 ms after which a piece is sent, and a pasted copy of it
		drag(canvas, 1, 50, 50, 60, 52, 70, 54, 80, 56, 90, 58, 100, 60, 110, 62, 120, 64, 130, 66, 140, 68);
		// Box 40..160 × 40..80 holds the long stroke, which is copied and pasted at (425,75); with
		// the pencil and tear-drop strokes that makes 4.
		click(button("Selection Tool"));
		lassoAndPick(160, 80, 120, 40, -25, -25);
		lassoAndPick(400, 100, 40, 40, 25, -25);
		click(button("Pencil"));
		click(button("Red"));
		drag(canvas, 1, 50, 150, 100, 160);
		click(button("Tear Drop Brush"));
		drag(canvas, 1, 300, 300, 310, 350, 320, 400);
		String drawn = strokes();
		File file = dir.resolve("ink.inkml").toFile();
		choose("Save Ink", file);
		waitUntil(file::exists);
		click(menu("Clear Canvas"));
		assertEquals(0, traces().size());
		choose("Load Ink", file);
		// Loading is awaited until all 4 strokes are back.
		waitUntil(() -> traces().size() == 4);
		// strokes compares shape, colour and every point in order.
		assertEquals(drawn, strokes());
	}

	@Test
	void saveAsImageWritesTheInkAndRefusesOtherNames() throws Exception {
		// The stroke runs horizontally at y 50 from x 50 to 150.
		drag(canvas, 1, 50, 50, 100, 50, 150, 50);
		File png = dir.resolve("ink.png").toFile();
		choose("Save As Image", png);
		waitUntil(png::exists);
		BufferedImage image = ImageIO.read(png);
		// The PNG keeps alpha: the stroke's pixel is opaque, while the pixel 100 below it is fully
		// transparent.
		assertTrue(image.getRGB(100, 50) >>> 24 > 0);
		assertEquals(0, image.getRGB(100, 150) >>> 24);

		// A name with no extension gets a message, and no file is written.
		choose("Save As Image", dir.resolve("ink").toFile());
		JOptionPane message = waitFor(JOptionPane.class);
		assertEquals("Only png, gif, jpg and jpeg are accepted.", message.getMessage());
		onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
		assertFalse(dir.resolve("ink").toFile().exists());
	}

	@Test
	void playbackReplaysASavedFileWithItsSlider() throws Exception {
		drag(canvas, 1, 50, 50, 100, 60, 150, 70);
		String drawn = strokes();
		File file = dir.resolve("play.inkml").toFile();
		// The file is written through saveInk directly, not through the menu.
		chat.saveInk(file.getPath());
		// A tool other than the BeforeEach's pen is chosen so the test can see it come back after
		// the playback.
		click(button("Highlighter"));
		choose("Playback", file);
		JSlider slider = waitFor(JSlider.class);
		assertFalse(button("Fountain Pen").isEnabled(), "the tools wait for the playback");
		// The test first waits for the replay to reach the drawn strokes, then for the slider to
		// hide and the tools to be enabled again.
		waitUntil(() -> drawn.equals(strokes()));
		waitUntil(() -> !slider.isShowing() && button("Fountain Pen").isEnabled());
		// the tool chosen before the playback draws again
		drag(canvas, 1, 50, 200, 150, 200);
		assertEquals("highlighter", last().getBrush().getShape().toString());
	}

	@Test
	void canvasBackgroundsAndCustomImage() throws Exception {
		// Each paper style must paint more than one colour on the image layer, sampled every 3
		// pixels.
		for (String paper : new String[] { "Note Paper", "Graph Paper 1", "Graph Paper 2" }) {
			click(menu(paper));
			assertNotEquals(1, colours(pixels(canvas.getImageCanvas())), paper);
		}
		click(menu("Blank"));
		assertEquals(1, colours(pixels(canvas.getImageCanvas())));
		// a background name from the other user that is no type here is refused
		assertDoesNotThrow(() -> chat.executeAnnotationSignal(new AnnotationEvent(AnnotationSignal.BACKGROUND, "Graph Paper")));

		File red = dir.resolve("red.png").toFile();
		// A 20×20 red PNG is used; the wait below looks for red at (300,300), well outside those
		// 20 pixels.
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 20, 20);
		ImageIO.write(image, "png", red);
		choose("Customize", red);
		waitUntil(() -> pixels(canvas.getImageCanvas()).getRGB(300, 300) == Color.RED.getRGB());
		// The background goes back to Blank for the tests that follow.
		click(menu("Blank"));
	}

	@Test
	void preferencesApplyOnOk() throws Exception {
		setPreferences(true, true);
		assertTrue(canvas.isSendingWholeStroke());
		drag(canvas, 1, 50, 50, 100, 60, 150, 70);
		String whole = save();
		// Splitting on "<trace " yields one more piece than there are trace elements, so this
		// asserts exactly one.
		assertEquals(1, whole.split("<trace ").length - 1);
		assertFalse(whole.contains("continuation"));

		click(button("Clear Canvas"));
		setPreferences(false, false);
		assertFalse(canvas.isSendingWholeStroke());
		// longer than the 80 ms after which a piece is sent
		drag(canvas, 1, 50, 50, 60, 52, 70, 54, 80, 56, 90, 58, 100, 60, 110, 62, 120, 64, 130, 66, 140, 68);
		assertTrue(save().contains("continuation=\"end\""), "pieces are saved as they came");
	}

	@Test
	void recognitionPanelShowsCandidatesAndOpensTheFormsProgram() throws Exception {
		click(menu("Enable Recognition Panel"));
		try {
			// 26 points run straight down at x 400, from y 100 to 350, as 52 coordinates.
			int[] stroke = new int[52];
			for (int i = 0; i < 26; i++) {
				stroke[2 * i] = 400;
				stroke[2 * i + 1] = 100 + 10 * i;
			}
			drag(canvas, 1, stroke);
			// This is the first list in the window that has entries: the candidate panel.
			JList<?> list = find(frame, JList.class, l -> l.getModel().getSize() > 0);
			assertEquals("1", list.getModel().getElementAt(0));
			// Selecting the last entry, More, must leave the add entry last in the list.
			int more = list.getModel().getSize() - 1;
			assertEquals("More", list.getModel().getElementAt(more));
			onEdt(() -> list.setSelectedIndex(more));
			int add = list.getModel().getSize() - 1;
			assertEquals("Add new character or style", list.getModel().getElementAt(add));
			onEdt(() -> list.setSelectedIndex(add));
			// The forms program opens in some window holding a FormsApplet, which is disposed once
			// found.
			AtomicReference<Window> forms = new AtomicReference<Window>();
			waitUntil(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && find(w, FormsApplet.class, f -> true) != null)
						forms.set(w);
				return forms.get() != null;
			});
			onEdt(() -> forms.get().dispose());
		} finally {
			// The menu item toggles the panel, so clicking it again in finally turns the panel off
			// even if the test fails.
			click(menu("Enable Recognition Panel"));
		}
	}

	@Test
	void aboutShowsTheProgramsNameAndVersion() throws Exception {
		// The About dialog is modal, so the menu item is clicked later.
		later(menu("About InkChat"));
		JEditorPane about = waitFor(JEditorPane.class);
		assertTrue(about.getText().contains(ProjectInfo.getProjectNameAndVersion()));
		onEdt(() -> SwingUtilities.getWindowAncestor(about).dispose());
	}

	@Test
	void exitEndsTheProgram() throws Exception {
		// The Surefire property holds the test class path when run from Maven; otherwise the JVM's
		// own class path is used.
		String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
			Exit.class.getName()).redirectErrorStream(true).start();
		// Exit is expected to end the child process: it must stop within 60 seconds with status 0,
		// and its output must contain Exit.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.exitValue(), out);
		assertTrue(out.contains("Exit"), out);
	}

	/** Starts the program as its user does and picks File > Exit. */
	static class Exit {
		/**
		 * Starts the program through its driver, finds the window in this JVM, and clicks Exit on
		 * the event dispatch thread.
		 */
		public static void main(String[] args) throws Exception {
			InkChatDriver.main(args);
			findWindow();
			SwingUtilities.invokeAndWait(() -> menu("Exit").doClick());
		}
	}

	// ---- the window

	private void setPreferences(boolean wholeStroke, boolean join) throws Exception {
		// The Preferences dialog is modal; it is found as the window holding its tabbed pane.
		later(menu("Preferences"));
		Window dialog = SwingUtilities.getWindowAncestor(waitFor(JTabbedPane.class));
		onEdt(() -> {
			// The checkboxes are found by the start of their text, Send and Join.
			find(dialog, JCheckBox.class, b -> b.getText().startsWith("Send")).setSelected(wholeStroke);
			find(dialog, JCheckBox.class, b -> b.getText().startsWith("Join")).setSelected(join);
			find(dialog, JButton.class, b -> "OK".equals(b.getText())).doClick();
		});
		waitUntil(() -> !dialog.isShowing());
	}

	private void lassoAndPick(int x, int y, int w, int h, int dx, int dy) throws Exception {
		// Draws a closed rectangle with corners (x-w, y-h) and (x, y), starting 2 pixels below the
		// end, then clicks the selection layer at (x+dx, y+dy) to pick a pie slice.
		drag(canvas, 1, x, y + 2, x - w, y + 2, x - w, y - h, x, y - h, x, y);
		drag(canvas.getSelectionCanvas(), 1, x + dx, y + dy);
	}

	/** Picks a file menu item and answers its file chooser with the file. */
	private static void choose(String item, File file) throws Exception {
		// The chooser is modal, so the item is clicked later; after the chooser closes, flush lets
		// the item's action run.
		later(menu(item));
		JFileChooser chooser = waitFor(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		waitUntil(() -> !chooser.isShowing());
		flush();
	}

	private String save() throws Exception {
		// Each call writes to a fresh temp file in dir.
		File file = Files.createTempFile(dir, "session", ".inkml").toFile();
		chat.saveInk(file.getPath());
		return Files.readString(file.toPath());
	}

	private static List<Trace> traces() {
		List<Trace> list = new ArrayList<Trace>();
		for (Trace t : canvas.getTraceList())
			list.add(t);
		return list;
	}

	private static Trace last() {
		List<Trace> list = traces();
		return list.get(list.size() - 1);
	}

	private static int rgb(Trace t) {
		// OR-ing in full alpha compares colours by red, green and blue only.
		return t.getBrush().getColor().getRGB() | 0xff000000;
	}

	/** Shape, colour and points of the strokes on the canvas. */
	private static String strokes() {
		// Each line holds the shape, the colour and the points of one stroke.
		StringBuilder s = new StringBuilder();
		for (Trace t : traces()) {
			s.append(t.getBrush().getShape()).append(rgb(t));
			for (TracePoint p : t)
				s.append(' ').append(p.x).append(',').append(p.y);
			s.append('\n');
		}
		return s.toString();
	}

	private static JButton button(String tooltip) {
		// Toolbar buttons are found by tooltip, the names the tests use.
		return find(frame, JButton.class, b -> tooltip.equals(b.getToolTipText()));
	}

	private static JMenuItem menu(String text) {
		return menu(frame.getJMenuBar(), text);
	}

	/**
	 * Searches menus and submenus depth first and returns the first item with that text, or null
	 * when there is none.
	 */
	private static JMenuItem menu(MenuElement parent, String text) {
		for (MenuElement e : parent.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem found = menu(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Searches depth first from c itself and returns the first match of the type that passes the
	 * test, or null.
	 */
	private static <T> T find(Component c, Class<T> type, Predicate<T> test) {
		if (type.isInstance(c) && test.test(type.cast(c)))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The component of that type in a dialog that the program has opened. */
	private static <T> T waitFor(Class<T> type) throws Exception {
		// Showing windows other than the main frame are searched first; the frame is the fallback
		// for components shown inside it.
		AtomicReference<T> found = new AtomicReference<T>();
		waitUntil(() -> {
			for (Window w : Window.getWindows())
				if (w != frame && w.isShowing() && found.get() == null)
					found.set(find(w, type, t -> ((Component) t).isShowing()));
			if (found.get() == null)
				found.set(find(frame, type, t -> ((Component) t).isShowing()));
			return found.get() != null;
		});
		return found.get();
	}

	private static void waitUntil(BooleanSupplier condition) throws Exception {
		// Gives up after 15 seconds, checking every 50 ms and draining the event queue between
		// checks.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(50);
			flush();
		}
	}

	// ---- the mouse

	private static void click(AbstractButton b) throws Exception {
		onEdt(b::doClick);
	}

	/** Clicks a button whose action opens a modal dialog. */
	private static void later(AbstractButton b) {
		// invokeLater returns at once, so the modal dialog's event loop does not block the test
		// thread.
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Presses the button at the first point, drags through the others and releases at the last. */
	private static void drag(Component c, int button, int... xy) throws Exception {
		// The button's down mask goes on the press and drag events; the release carries no
		// modifiers, since no button is held after it.
		int mask = InputEvent.getMaskForButton(button);
		post(c, MouseEvent.MOUSE_PRESSED, mask, xy[0], xy[1], button);
		for (int i = 2; i < xy.length; i += 2) {
			// pending moves are merged into the latest, so each is handled before the next
			flush();
			// The 10 ms pause gives each point its own timestamp.
			Thread.sleep(10);
			// Drag events carry NOBUTTON; the mask tells which button is held.
			post(c, MouseEvent.MOUSE_DRAGGED, mask, xy[i], xy[i + 1], MouseEvent.NOBUTTON);
		}
		post(c, MouseEvent.MOUSE_RELEASED, 0, xy[xy.length - 2], xy[xy.length - 1], button);
		flush();
	}

	private static void post(Component c, int id, int modifiers, int x, int y, int button) {
		// Events are posted to the system queue, so they reach the component through the normal
		// dispatch on the event dispatch thread.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
	}

	private static void flush() throws Exception {
		// An empty task runs after every event already queued, so when this returns those events
		// have been handled.
		EventQueue.invokeAndWait(() -> { });
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static BufferedImage pixels(JComponent layer) {
		// ARGB keeps untouched pixels at alpha 0, and only this layer is painted.
		BufferedImage image = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_ARGB);
		layer.paint(image.createGraphics());
		return image;
	}

	private static int colours(BufferedImage image) {
		// Distinct ARGB values are counted, sampling every third pixel in both directions.
		java.util.Set<Integer> set = new java.util.HashSet<Integer>();
		for (int x = 0; x < image.getWidth(); x += 3)
			for (int y = 0; y < image.getHeight(); y += 3)
				set.add(image.getRGB(x, y));
		return set.size();
	}
}
