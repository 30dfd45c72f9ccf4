/*
 * Tests the pie menu by sending synthetic drag and release events to the canvas on the event
 * thread and recording, in order, every callback its listener receives. Each test starts from a
 * freshly shown menu, so the recorded list begins empty. The release point picks the slice:
 * (70,130) lies in Cut, (130,70) in Paste, (130,130) in Delete, and (250,250) falls outside the
 * menu.
 */
package ink.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The pie menu of a SelectionCanvas, shown at (100,100). Slices run clockwise from the right:
 * Delete bottom right, Cut bottom left, Copy top left, Paste top right.
 */
class PieMenuTest {
	/**
	 * Commands, their arguments and the string "gone" in arrival order, so assertions also check
	 * that disappearance is reported before the command.
	 */
	private final List<Object> seen = new ArrayList<Object>();
	private SelectionCanvas canvas;

	@BeforeEach
	void showMenu() throws Exception {
		// Built and shown on the event thread and awaited, so every test sees the menu already up
		// at (100,100).
		SwingUtilities.invokeAndWait(() -> {
			canvas = new SelectionCanvas(300, 300);
			canvas.addSelectionCanvasListener(new SelectionCanvasListener() {
				public void pieMenuCommandIssued(PieMenuEvent e) {
					seen.add(e.getPieMenuCommand());
					// Null arguments are skipped, so a command without one adds a single entry.
					if (e.getArgument() != null) seen.add(e.getArgument());
				}
				public void pieMenuDisappeared() {
					seen.add("gone");
				}
			});
			canvas.showPieMenu(new Point2D.Float(100, 100));
		});
	}

	private void mouse(int id, int x, int y) throws Exception {
		// Drags carry the left-button mask and releases carry none, as a real release reports no
		// button still held.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, 0L,
				id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void releaseOverASliceIssuesItsCommandAndFreesTheMouse() throws Exception {
		mouse(MouseEvent.MOUSE_DRAGGED, 70, 130);
		mouse(MouseEvent.MOUSE_RELEASED, 70, 130);
		// The expected order shows the menu disappears before the listener hears the command.
		assertEquals(List.of("gone", SelectionCanvas.PieMenuCommand.Cut), seen);
		// Hidden again, the canvas lets the pen's mouse events through to the layers beneath.
		assertEquals(0, canvas.getMouseListeners().length);
	}

	@Test
	void pasteCarriesTheReleasePoint() throws Exception {
		mouse(MouseEvent.MOUSE_DRAGGED, 130, 70);
		mouse(MouseEvent.MOUSE_RELEASED, 130, 70);
		assertEquals(List.of("gone", SelectionCanvas.PieMenuCommand.Paste, new Point(130, 70)), seen);
	}

	@Test
	void leavingTheMenuBeforeReleaseIssuesNothing() throws Exception {
		// Entering a slice and then dragging out of the menu must cancel the choice, even though a
		// slice was crossed.
		mouse(MouseEvent.MOUSE_DRAGGED, 130, 130);
		mouse(MouseEvent.MOUSE_DRAGGED, 250, 250);
		mouse(MouseEvent.MOUSE_RELEASED, 250, 250);
		assertEquals(List.of("gone"), seen);
	}

	@Test
	void hideClosesTheMenuAndLaterReleasesDoNothing() throws Exception {
		// Hidden before any input, so the later release over Delete must produce no command at
		// all.
		SwingUtilities.invokeAndWait(() -> canvas.hidePieMenu());
		mouse(MouseEvent.MOUSE_DRAGGED, 130, 130);
		mouse(MouseEvent.MOUSE_RELEASED, 130, 130);
		assertTrue(seen.contains("gone"));
		assertFalse(seen.stream().anyMatch(o -> o instanceof SelectionCanvas.PieMenuCommand));
	}

	@Test
	void slicesAreDrawnAfterTheDelay() throws Exception {
		// Waits past the delay after which slices appear.
		Thread.sleep(600);
		// The top byte of an ARGB pixel is its alpha; nonzero means something was painted over the
		// Delete slice.
		assertNotEquals(0, pixel(130, 130) >>> 24);
	}

	private int pixel(int x, int y) throws Exception {
		// A new ARGB image starts fully transparent, so any alpha found came from the canvas
		// paint.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> canvas.paint(image.createGraphics()));
		return image.getRGB(x, y);
	}
}
