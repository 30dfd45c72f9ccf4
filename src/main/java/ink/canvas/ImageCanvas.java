package ink.canvas;

import ink.utils.FileFinder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * 
 * Canvas for the background: white paper, ruled or graph paper, or an image
 * stretched over the canvas.
 * 
 **/
public class ImageCanvas extends JComponent{

	private static final long serialVersionUID = -3317461409911874787L;

	/**
	 * The predefined backgrounds. Those with a file name are template images under
	 * img/backgroundTemplates; the others are drawn.
	 */
	public static enum BackgroundType {
		Blank(null),
		Music_Note_Paper("music_note_paper.png"),
		Weekly_Calendar("weekly_calendar.png"),
		World_Map("world_map.png"),
		Lined_Note_Paper(null),
		Quadrile_Graph_Paper(null),
		European_Note_Paper(null);

		private final String fileName;

		private BackgroundType(String fileName) {
			this.fileName = fileName;
		}

		/**
		 * @return the name of the template image, or null where the paper is drawn.
		 */
		public String fileName() {
			return fileName;
		}
	}

	private static final Color PAPER = Color.WHITE;
	private static final Color RULE = new Color(150, 180, 230);
	private static final Color MARGIN = new Color(230, 120, 120);
	private static final int LINE_SPACING = 24;
	private static final int GRID_SPACING = 20;
	private static final int EUROPEAN_SPACING = 8;
	private static final int MARGIN_X = 64;

	private static Logger log = Logger.getLogger(ImageCanvas.class.getName());

	private BackgroundType type;
	private BufferedImage image;

	public ImageCanvas(int width, int height) {
		log.finest ("New image canvas");
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		type = BackgroundType.Blank;
	}

	/**
	 * Shows a predefined background.
	 */
	public void setBackground(BackgroundType type) {
		this.type = type;
		this.image = null;
		File template = FileFinder.getBackgroundTemplate(type);
		if (template != null)
			this.image = readImage(template);
		repaint();
	}

	/**
	 * Shows an image file as the background.
	 */
	public void setBackground(File file) {
		BufferedImage read = readImage(file);
		if (read != null) {
			this.image = read;
			repaint();
		}
	}

	private BufferedImage readImage(File file) {
		try {
			BufferedImage read = ImageIO.read(file);
			if (read == null)
				log.warning("Not an image: " + file);
			return read;
		} catch (IOException e) {
			log.warning("Cannot read background " + file + ": " + e);
			return null;
		}
	}

	public void resizeCanvas(int w, int h) {
		setSize(w, h);
		setPreferredSize(new Dimension(w, h));
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(PAPER);
		g.fillRect(0, 0, w, h);
		if (image != null) {
			g.drawImage(image, 0, 0, w, h, null);
			return;
		}
		switch (type) {
		case Lined_Note_Paper:
			g.setColor(RULE);
			for (int y = 2 * LINE_SPACING; y < h; y += LINE_SPACING)
				g.drawLine(0, y, w, y);
			g.setColor(MARGIN);
			g.drawLine(MARGIN_X, 0, MARGIN_X, h);
			break;
		case Quadrile_Graph_Paper:
			g.setColor(RULE);
			for (int y = 0; y < h; y += GRID_SPACING)
				g.drawLine(0, y, w, y);
			for (int x = 0; x < w; x += GRID_SPACING)
				g.drawLine(x, 0, x, h);
			break;
		case European_Note_Paper:
			// Fine lines every spacing, with a stronger line and a column every fourth one.
			for (int i = 0; i * EUROPEAN_SPACING < h; i++) {
				g.setColor(i % 4 == 0 ? RULE : RULE.brighter());
				g.drawLine(0, i * EUROPEAN_SPACING, w, i * EUROPEAN_SPACING);
			}
			g.setColor(RULE);
			for (int x = MARGIN_X; x < w; x += 4 * EUROPEAN_SPACING)
				g.drawLine(x, 0, x, h);
			g.setColor(MARGIN);
			g.drawLine(MARGIN_X, 0, MARGIN_X, h);
			break;
		default:
			break;
		}
	}
}
