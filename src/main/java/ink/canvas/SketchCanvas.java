/*
 * Shows a proposed straight segment as a gray dotted line on a transparent ARGB image, which paint
 * draws onto the component. Each render call with a non-null start first clears the whole image,
 * so at most one line is visible at a time. The two Graphics2D contexts draw into the same image,
 * which is why clear() through one also wipes what the other drew.
 */
package ink.canvas;

import ink.elements.TracePoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * 
 * Canvas for displaying the sketch overlay, which shows proposed line
 * segments as dotted lines.
 * 
 **/
public class SketchCanvas extends JComponent{
	
	private static final long serialVersionUID = -596950967195688571L;
	private static final Color TRANSPARENT = new Color(255,255,255,0);
	private static final float LINE_WIDTH = 3;
	
	
	private final Color DEFAULT_LINE_COLOR = Color.gray;

	private BufferedImage _image;
	private Graphics2D _g_tr;
	private Graphics2D _g_tl;
	private LinkedList<SketchCanvasListener> _listeners;
	private int _w;
	private int _h;
	
	
	private static Logger log = Logger.getLogger(SelectionCanvas.class.getName());
	
	/**
	 * Holds the end positions passed to renderLineSegment, in call order, until
	 * clearProposedLineSegment empties the list.
	 */
	private ArrayList<TracePoint> curLineSegment;

	
	

	public SketchCanvas(int width, int height) {
		log.finest ("New sketch canvas");
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		_g_tr = _image.createGraphics ();
		_g_tr.setBackground(TRANSPARENT);
		_g_tl = _image.createGraphics ();
		_g_tl.setBackground(TRANSPARENT);
		
		curLineSegment = new ArrayList<TracePoint> ();
		
		_listeners = new LinkedList<SketchCanvasListener>();
	}

	@Override
	public boolean contains (int x, int y) {
		// While disabled, the component reports no point as inside it.
		if (isEnabled ()) return super.contains (x, y);
		else return false;
	}

	public void addSketchCanvasListener(SketchCanvasListener listener) {
		_listeners.add(listener);
	}

	public boolean removeSketchCanvasListener(SketchCanvasListener listener) {
		return _listeners.remove(listener);
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width,height);
		setPreferredSize(new Dimension(width, height));
		_w = width;
		// _w and _h bound the rectangle that clear() wipes.
		_h = height;
	}

	@Override
	public void paint(Graphics g) {
		// Only the image is drawn; no children or border are painted.
		g.drawImage(_image, 0, 0, null);
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	public void clear() {
		_g_tl.clearRect(0,0,_w,_h);
		repaint();
	}
	
	public void clearProposedLineSegment() {
		curLineSegment.clear();
	}
	
	/**
	 * 
	 * Render a dotted line from the start trackpoint to the end pos of pointer.
	 * 
	 * @param start starting trackpoint
	 * @param endPos end position of the pointer
	 * 
	 */
	public void renderLine (TracePoint start, TracePoint endPos) {
		if (start != null) {
			// Clearing first keeps only the newest line. With a null start nothing is cleared or
			// drawn, but repaint still runs.
			clear();

			Color oldColor = _g_tr.getColor();
			_g_tr.setColor(DEFAULT_LINE_COLOR);
			
			Stroke oldStroke = _g_tr.getStroke();
			// The dash pattern of 2 on and 40 off repeats every 42 units, and the square cap
			// extends each 2-unit dash by 1.5 at each end into a dot about 5 long. A 100-long line
			// gets dots at 0, 42 and 84.
			BasicStroke stroke = new BasicStroke(SketchCanvas.LINE_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10f, new float[]{2,40}, 0f);
			_g_tr.setStroke(stroke);
			_g_tr.draw(new Line2D.Float(start.x, start.y, endPos.x, endPos.y));
			_g_tr.setColor(oldColor);  
			_g_tr.setStroke(oldStroke);
		}
		repaint();
	}
	
	/**
	 * 
	 * Draws a dotted line for the current line segment,
	 * always from the starting trackpoint to the end position of the pointer.
	 * 
	 * @param start starting trackpoint
	 * @param endPos end position of the pointer
	 * 
	 */
	public void renderLineSegment(TracePoint start, TracePoint endPos) {
		// endPos is recorded even when start is null.
		curLineSegment.add(endPos);
		if (start != null) {
			clear();

			Color oldColor = _g_tl.getColor();
			_g_tl.setColor(DEFAULT_LINE_COLOR);
			Stroke oldStroke = _g_tl.getStroke();
			BasicStroke stroke = new BasicStroke(SketchCanvas.LINE_WIDTH, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 10f, new float[]{2,40}, 0f);
			_g_tl.setStroke(stroke);
			// This is the same dotted stroke as renderLine, drawn through the other context onto
			// the same image.
			_g_tl.draw(new Line2D.Float(start.x, start.y, endPos.x, endPos.y));
			_g_tl.setColor(oldColor);  
			_g_tl.setStroke(oldStroke);
		}
		repaint();
	}
	
	public void resizeCanvas (int w, int h) {
		// The new image drops any line already drawn, and the new contexts start with default
		// settings.
		setSize(w, h);
		_image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		_g_tr = _image.createGraphics ();
		_g_tr.setBackground(TRANSPARENT);
		_g_tl = _image.createGraphics ();
		_g_tl.setBackground(TRANSPARENT);
	}
	
	

}
