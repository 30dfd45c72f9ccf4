package ink.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.elements.TracePoint;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InputManagerTest {

	@Test
	void mouseDragIsCapturedAndPaintedAndRightButtonDragErasesIt() throws Exception {
		LayeredCanvas canvas = PenDriver.showWithOwner(200, 200);
		PenDriver.drag(canvas, MouseEvent.BUTTON1, 20, 20, 30, 30, 40, 40, 50, 50);

		assertEquals(1, canvas.getTraceList().size());
		List<TracePoint> points = new ArrayList<TracePoint>();
		for (TracePoint p : canvas.getTraceList().iterator().next())
			points.add(p);
		assertEquals(4, points.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(20 + 10 * i, points.get(i).x);
			assertEquals(20 + 10 * i, points.get(i).y);
			// a mouse has no pressure; it draws at half pressure
			assertEquals(0.5f, points.get(i).f);
		}
		BufferedImage ink = PenDriver.pixels(canvas.getInkCanvas());
		assertTrue(PenDriver.alpha(ink, 35, 35) > 0, "the stroke is painted on the ink layer");
		assertEquals(0, PenDriver.alpha(ink, 150, 150));

		PenDriver.drag(canvas, MouseEvent.BUTTON3, 10, 60, 35, 35, 60, 10);

		assertTrue(canvas.getTraceList().isEmpty());
		assertEquals(0, PenDriver.alpha(PenDriver.pixels(canvas.getInkCanvas()), 35, 35));
		// releasing the right button gives the pen back
		assertEquals(InputMode.WRITING, canvas.getInputMode());
	}
}
