/*
 * Checks that a check box of AdvancedPreferencesPanel toggles when the mouse crosses it. On the
 * event thread, the test shows the panel in a frame and sends the frame synthetic events along a
 * horizontal line through the first component. Crossing with no button leaves whole-stroke sending
 * off, and the same crossing dragged with button 1 turns it on.
 */
package ink.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class AdvancedPreferencesPanelTest {

	private static void mouse(JFrame f, int id, int x, int y, boolean held) {
		// Only press and release name a button, and held sets BUTTON1_DOWN_MASK, so a move and a
		// drag differ only by that mask.
		f.dispatchEvent(new MouseEvent(f, id, 0L, held ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false,
				id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED ? MouseEvent.BUTTON1 : 0));
	}

	/**
	 * Crossing the "Send whole stroke" box from right to left toggles it only with button 1 held.
	 */
	@Test
	void crossingACheckBoxWithButtonOneHeldTogglesIt() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			AdvancedPreferencesPanel prefs = new AdvancedPreferencesPanel();
			JComponent ui = prefs.getUI();
			JFrame f = new JFrame();
			f.setContentPane(ui);
			f.setSize(400, 200);
			f.setVisible(true);
			try {
				Component box = ui.getComponent(0);
				assertTrue(box instanceof JCheckBox);
				// The events go to the frame, so the box's bounds are converted to frame
				// coordinates; the path runs at its vertical centre from 20 pixels right of it to
				// x = 2.
				Rectangle r = SwingUtilities.convertRectangle(ui, box.getBounds(), f);
				int y = r.y + r.height / 2, right = r.x + r.width + 20;
				mouse(f, MouseEvent.MOUSE_MOVED, right, y, false);
				mouse(f, MouseEvent.MOUSE_MOVED, r.x + r.width / 2, y, false);
				mouse(f, MouseEvent.MOUSE_MOVED, 2, y, false);
				assertFalse(prefs.isSendingWholeStroke());

				mouse(f, MouseEvent.MOUSE_MOVED, right, y, false);
				mouse(f, MouseEvent.MOUSE_PRESSED, right, y, true);
				mouse(f, MouseEvent.MOUSE_DRAGGED, r.x + r.width / 2, y, true);
				mouse(f, MouseEvent.MOUSE_DRAGGED, 2, y, true);
				mouse(f, MouseEvent.MOUSE_RELEASED, 2, y, false);
				assertTrue(prefs.isSendingWholeStroke());
				assertTrue(prefs.isJoiningContinuations());
			} finally {
				f.dispose();
			}
		});
	}
}
