package ink.canvas;

import ink.elements.Trace;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows a LayeredCanvas in a frame and drives it with mouse events posted to the event queue,
 * as the mouse does.
 */
final class PenDriver {

	private PenDriver() {
	}

	static LayeredCanvas show(int width, int height) throws Exception {
		AtomicReference<LayeredCanvas> canvas = new AtomicReference<LayeredCanvas>();
		SwingUtilities.invokeAndWait(() -> {
			canvas.set(new LayeredCanvas(width, height));
			JFrame frame = new JFrame();
			frame.setLayout(null);
			frame.getContentPane().add(canvas.get());
			frame.setSize(width + 50, height + 50);
			frame.setVisible(true);
		});
		return canvas.get();
	}

	/**
	 * The canvas's owner draws each captured trace and turns the pen into a stroke eraser when it
	 * is turned over (here: the right button), as the chat's ink panel does.
	 */
	static LayeredCanvas showWithOwner(int width, int height) throws Exception {
		LayeredCanvas canvas = show(width, height);
		canvas.addLayeredCanvasListener(new CanvasAdapter() {
			@Override
			public void traceCaptured(Trace t) {
				canvas.dispatch(t);
			}

			@Override
			public void penUpSideDown() {
				canvas.setEraserFlag(true);
				canvas.setEraseMode(EraseMode.ERASE_BY_STROKE);
				canvas.setInputMode(InputMode.ERASING);
			}

			@Override
			public void restorePrevBrush() {
				canvas.setEraserFlag(false);
				canvas.setInputMode(InputMode.WRITING);
			}
		});
		return canvas;
	}

	/** Presses the button at the first point, drags through the others and releases at the last. */
	static void drag(Component c, int button, int... xy) throws Exception {
		int mask = InputEvent.getMaskForButton(button);
		post(c, MouseEvent.MOUSE_PRESSED, mask, xy[0], xy[1], button);
		for (int i = 2; i < xy.length; i += 2) {
			// waits after each move, as pending moves are merged into the latest
			flush();
			post(c, MouseEvent.MOUSE_DRAGGED, mask, xy[i], xy[i + 1], MouseEvent.NOBUTTON);
		}
		post(c, MouseEvent.MOUSE_RELEASED, 0, xy[xy.length - 2], xy[xy.length - 1], button);
		flush();
	}

	/** A left click at a point. */
	static void click(Component c, int x, int y) throws Exception {
		drag(c, MouseEvent.BUTTON1, x, y);
	}

	private static void post(Component c, int id, int modifiers, int x, int y, int button) {
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
	}

	/** Waits until the events posted so far have been handled. */
	static void flush() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}

	/** The pixels a layer paints. */
	static BufferedImage pixels(JComponent layer) throws Exception {
		BufferedImage image = new BufferedImage(layer.getWidth(), layer.getHeight(), BufferedImage.TYPE_INT_ARGB);
		SwingUtilities.invokeAndWait(() -> layer.paint(image.createGraphics()));
		return image;
	}

	static int alpha(BufferedImage image, int x, int y) {
		return image.getRGB(x, y) >>> 24;
	}
}
