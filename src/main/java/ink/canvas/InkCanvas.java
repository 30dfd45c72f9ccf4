package ink.canvas;

import ink.brushes.Renderer;
import ink.elements.Brush;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * 
 * Canvas holding the rendered ink, on a transparent image so the background
 * shows through.
 * 
 **/
public class InkCanvas extends JComponent{

	private static final long serialVersionUID = 2687003476815532384L;
	private static final Color TRANSPARENT = new Color(255,255,255,0);

	private BufferedImage _image;
	private Graphics2D _g;
	private int _w;
	private int _h;

	private static Logger log = Logger.getLogger(InkCanvas.class.getName());

	public InkCanvas(int width, int height) {
		log.finest ("New ink canvas");
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		_g = _image.createGraphics ();
		_g.setBackground(TRANSPARENT);
	}

	@Override
	public boolean contains (int x, int y) {
		if (isEnabled ()) return super.contains (x, y);
		else return false;
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width,height);
		setPreferredSize(new Dimension(width, height));
		_w = width;
		_h = height;
	}

	public Dimension getDimension() {
		return new Dimension(_w, _h);
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(_image, 0, 0, null);
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * Draws from the renderer's previous point to the given point.
	 */
	public void connectPoint(Renderer renderer, Brush brush, TracePoint point) {
		renderer.connectPoint(_g, brush, point);
		repaint();
	}

	/**
	 * Draws a whole trace with the renderer of its brush.
	 */
	public void drawTrace(Trace trace) {
		trace.getBrush().getRenderer().drawTrace(_g, trace);
		repaint();
	}

	/**
	 * Draws a trace continuing the previous piece of its stroke, joined to the previous piece's
	 * last point. Without a non-empty previous piece, the trace is drawn on its own.
	 */
	public void drawTrace(Trace trace, Trace prev) {
		if (prev == null || prev.size() == 0) {
			drawTrace(trace);
			return;
		}
		trace.getBrush().getRenderer().concatTrace(_g, prev, trace);
		repaint();
	}

	/**
	 * Draws a straight line of the brush's colour and width.
	 */
	public void drawLine(TracePoint start, TracePoint end, Brush brush) {
		Color oldColor = _g.getColor();
		Stroke oldStroke = _g.getStroke();
		_g.setColor(brush.getColor());
		_g.setStroke(new BasicStroke(brush.getWidth(), BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
		_g.draw(new Line2D.Float(start.x, start.y, end.x, end.y));
		_g.setColor(oldColor);
		_g.setStroke(oldStroke);
		repaint();
	}

	public void clearCanvas() {
		_g.clearRect(0, 0, _w, _h);
		repaint();
	}

	/**
	 * The new image is blank; the owner draws the traces again.
	 */
	public void resizeCanvas (int w, int h) {
		setSize(w, h);
		_image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		_g = _image.createGraphics ();
		_g.setBackground(TRANSPARENT);
		repaint();
	}

	/**
	 * Writes the ink to an image file whose format follows the extension: png (the default), gif,
	 * jpg or jpeg. Formats without transparency get the ink on white.
	 */
	public void writeImage(File file) {
		String name = file.getName().toLowerCase();
		String format = "png";
		if (name.endsWith(".gif"))
			format = "gif";
		else if (name.endsWith(".jpg") || name.endsWith(".jpeg"))
			format = "jpg";
		BufferedImage image = _image;
		if (format.equals("jpg")) {
			image = new BufferedImage(_w, _h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, _w, _h);
			g.drawImage(_image, 0, 0, null);
			g.dispose();
		}
		try {
			if (!ImageIO.write(image, format, file))
				log.warning("No writer for " + format);
		} catch (IOException e) {
			log.warning("Cannot write " + file + ": " + e);
		}
	}
}
