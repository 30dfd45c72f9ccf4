package ink.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.elements.Brush;
import ink.elements.Trace;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayeredCanvasTest {

	private static List<Trace> traces(LayeredCanvas canvas) {
		List<Trace> list = new ArrayList<Trace>();
		for (Trace t : canvas.getTraceList())
			list.add(t);
		return list;
	}

	@Test
	void pointEraserCutsTheStrokeInTwo() throws Exception {
		LayeredCanvas canvas = PenDriver.showWithOwner(200, 200);
		PenDriver.drag(canvas, MouseEvent.BUTTON1, 20, 100, 40, 100, 60, 100, 80, 100, 100, 100,
			120, 100, 140, 100, 160, 100, 180, 100);
		// the point eraser of the command panel
		canvas.setEraserFlag(true);
		canvas.setEraseMode(EraseMode.ERASE_BY_POINT);
		canvas.setInputMode(InputMode.ERASING);
		PenDriver.drag(canvas, MouseEvent.BUTTON1, 100, 70, 100, 100, 100, 130);

		List<Trace> pieces = traces(canvas);
		assertEquals(2, pieces.size());
		assertEquals(20, pieces.get(0).getStartPoint().x);
		assertEquals(80, pieces.get(0).getEndPoint().x);
		assertEquals(120, pieces.get(1).getStartPoint().x);
		assertEquals(180, pieces.get(1).getEndPoint().x);
		BufferedImage ink = PenDriver.pixels(canvas.getInkCanvas());
		assertEquals(0, PenDriver.alpha(ink, 100, 100));
		assertTrue(PenDriver.alpha(ink, 50, 100) > 0);
		assertTrue(PenDriver.alpha(ink, 150, 100) > 0);
	}

	/** Draws a lasso ending at (x, y) and clicks the pie menu slice at (dx, dy) from there. */
	private static void lassoAndPick(LayeredCanvas canvas, int x, int y, int w, int h, int dx, int dy)
			throws Exception {
		PenDriver.drag(canvas, MouseEvent.BUTTON1, x, y + 2, x - w, y + 2, x - w, y - h, x, y - h, x, y);
		PenDriver.click(canvas.getSelectionCanvas(), x + dx, y + dy);
	}

	@Test
	void lassoAndPieMenuCopyPasteAndDelete() throws Exception {
		LayeredCanvas canvas = PenDriver.showWithOwner(300, 300);
		PenDriver.drag(canvas, MouseEvent.BUTTON1, 40, 40, 60, 40, 80, 40);
		Trace original = traces(canvas).get(0);
		// the selector of the command panel
		canvas.getDrawingBrush().setShape(Brush.Shape.selection);
		canvas.setInputMode(InputMode.SELECTING);

		// slices from the menu centre: Delete lower right, Copy upper left, Paste upper right
		lassoAndPick(canvas, 100, 60, 80, 40, -25, -25);
		assertEquals(1, traces(canvas).size(), "a lasso and Copy leave the traces as they are");
		lassoAndPick(canvas, 180, 150, 50, 40, 25, -25);
		List<Trace> pasted = traces(canvas);
		assertEquals(2, pasted.size());
		Trace copy = pasted.get(1);
		// moved so that its top left corner is where Paste was picked
		assertEquals(205, copy.getBounds().x);
		assertEquals(125, copy.getBounds().y);
		assertEquals(original.size(), copy.size());
		assertNotEquals(original.getID(), copy.getID());
		assertTrue(PenDriver.alpha(PenDriver.pixels(canvas.getInkCanvas()), 226, 126) > 0);

		lassoAndPick(canvas, 260, 140, 70, 30, 25, 25);
		assertEquals(List.of(original), traces(canvas));
		assertEquals(0, PenDriver.alpha(PenDriver.pixels(canvas.getInkCanvas()), 226, 126));
	}

	@Test
	void saveInkCanvasWritesThePng(@TempDir Path dir) throws Exception {
		LayeredCanvas canvas = PenDriver.showWithOwner(200, 200);
		PenDriver.drag(canvas, MouseEvent.BUTTON1, 20, 20, 60, 60);
		File file = dir.resolve("ink.png").toFile();
		canvas.saveInkCanvas(file);

		BufferedImage png = ImageIO.read(file);
		assertEquals(200, png.getWidth());
		assertTrue(PenDriver.alpha(png, 40, 40) > 0);
		assertEquals(0, PenDriver.alpha(png, 150, 40));
	}

	@Test
	void backgroundTypePaintsItsPaper() throws Exception {
		LayeredCanvas canvas = PenDriver.show(200, 200);
		int white = Color.WHITE.getRGB();
		canvas.setCanvasBackground(ImageCanvas.BackgroundType.Quadrile_Graph_Paper);
		BufferedImage paper = PenDriver.pixels(canvas.getImageCanvas());
		assertNotEquals(white, paper.getRGB(40, 55));
		assertNotEquals(white, paper.getRGB(55, 40));
		assertEquals(white, paper.getRGB(55, 55));

		canvas.setCanvasBackground(ImageCanvas.BackgroundType.Blank);
		assertEquals(white, PenDriver.pixels(canvas.getImageCanvas()).getRGB(40, 55));
	}
}
