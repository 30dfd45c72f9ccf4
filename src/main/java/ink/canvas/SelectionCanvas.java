/*
 * Draws temporary overlays onto one transparent ARGB image: trace highlights, an eraser disk, one
 * cursor dot per user, and a dotted selection path with a line that closes it. It also hosts a pie
 * menu and passes the menu's commands on to registered listeners. Both Graphics2D contexts draw
 * into that same image, so clearing or erasing through one also removes pixels the other drew.
 * Erasing draws with an AlphaComposite.CLEAR composite, which resets the pixels it covers to fully
 * transparent whatever the colour.
 */
package ink.canvas;

import fr.lri.swingstates.canvas.Canvas;
import fr.lri.swingstates.events.VirtualCanvasEvent;
import fr.lri.swingstates.events.VirtualEvent;

import ink.elements.Brush;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

/**
 * 
 * Canvas for displaying the selection overlay, using vectortialized graphics.
 * <br><br>
 * The following actions, while making use of the base Canvas class's drawing functionality, utilize separate instances of Graphics2D:
 * <ul>
 * <li> Highlighting and erasing
 * <li> Selection path
 * <li> Showing the pie menu
 * <li> Multiple input cursors
 * </ul>
 * 
 **/
public class SelectionCanvas extends Canvas implements PieMenuListener {

	public static enum PieMenuCommand { Delete, Cut, Copy, Paste }

	private static final long serialVersionUID = -4726430412426299559L;
	/**
	 * White with zero alpha, used as the image background so cleared pixels are see-through.
	 */
	private static final Color TRANSPARENT = new Color(255,255,255,0);
	/**
	 * Yellow at alpha 168 of 255, about two thirds opaque.
	 */
	private static final Color DEFAULT_HIGHLIGHTER_COLOR = new Color(255,255,0,168);
	private static final Color DEFAULT_SELECTION_PATH_COLOR = Color.pink;
	private static final Color DEFAULT_CLOSE_SELECTION_PATH_COLOR = new Color(30,186,252);


	/**
	 * The last cursor point drawn for each user ID, kept so the next cursor update or clearCursor
	 * can erase it.
	 */
	private HashMap<String, TracePoint> prevPoints;

	private BufferedImage _image;
	private Graphics2D _g_tr;
	private Graphics2D _g_tl;
	private LinkedList<SelectionCanvasListener> _listeners;
	private int _w;
	private int _h;
	private PieMenu pieMenu;

	private static Logger log = Logger.getLogger(SelectionCanvas.class.getName());

	private Brush highlightBrush;
	private Brush unHighlightBrush;
	/**
	 * A synchronized list, so renderSelectionPoint locks it while iterating, as
	 * Collections.synchronizedList requires.
	 */
	private List<TracePoint> curSelectionPath;

	/**
	 * The end of the closing line now on screen, kept so clearClosingOfSelectionPath can erase
	 * that line before a new one is drawn.
	 */
	private TracePoint prevEndPoint;

	public SelectionCanvas(int width, int height) {
		log.finest ("New selection canvas");
		setSize(width, height);
		setPreferredSize(new Dimension(width, height));
		setMinimumSize(new Dimension(width, height));
		_image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Both contexts target the same image, and each keeps its own colour, composite and
		// stroke.
		_g_tr = _image.createGraphics ();
		_g_tr.setBackground(TRANSPARENT);
		_g_tl = _image.createGraphics ();
		_g_tl.setBackground(TRANSPARENT);

		prevPoints = new HashMap<String, TracePoint> ();

		highlightBrush = new Brush();
		highlightBrush.setColor(DEFAULT_HIGHLIGHTER_COLOR);
		unHighlightBrush  = new Brush();
		unHighlightBrush.setColor(TRANSPARENT);
		// The un-highlight brush is 1.5 times as wide as the highlight brush, so a width of 4
		// becomes 6.
		unHighlightBrush.setWidth(highlightBrush.getWidth() * 1.5f );

		curSelectionPath = Collections.synchronizedList (new ArrayList<TracePoint> ());

		prevEndPoint = new TracePoint ();

		setOpaque(false);
		// The menu gets one entry per PieMenuCommand, and this canvas listens for its commands.
		pieMenu = new PieMenu(this, PieMenuCommand.values());
		pieMenu.addPieMenuListener(this);
		_listeners = new LinkedList<SelectionCanvasListener>();
	}

	@Override
	public boolean contains (int x, int y) {
		// While disabled, the canvas reports no point as inside it, so Swing hit testing passes
		// over it.
		if (isEnabled ()) return super.contains (x, y);
		else return false;
	}

	public void addSelectionCanvasListener(SelectionCanvasListener listener) {
		_listeners.add(listener);
	}

	public boolean removeSelectionCanvasListener(SelectionCanvasListener listener) {
		return _listeners.remove(listener);
	}

	@Override
	public void setSize(int width, int height) {
		super.setSize(width,height);
		setPreferredSize(new Dimension(width, height));
		// _w and _h bound the rectangle that clear() wipes.
		_w = width;
		_h = height;
	}

	@Override
	public void paint(Graphics g) {
		g.drawImage(_image, 0, 0, null);
		// The image is drawn first, so shapes the Canvas paints itself, such as the pie menu,
		// appear above the overlay.
		paintComponent(g);
	}

	@Override
	public void update(Graphics g) {
		paint(g);
	}

	public void clear() {
		// Although it goes through _g_tl, this resets the whole shared image, including cursors
		// and selection dots.
		_g_tl.clearRect(0,0,_w,_h);
		repaint();
	}


	/**
	 * 
	 * Highlights the provided trace (i.e. when hovering over the trace) and
	 * marks it as highlighted.
	 * 
	 * @param trace Trace to highlight
	 * 
	 */
	public void highlightTrace(Trace trace) {
		trace.highlight(_g_tl, highlightBrush);
		trace.setHighlighted(true);
		repaint();
	}



	/**
	 * 
	 * Un-highlights the provided trace and marks it as not highlighted.
	 * 
	 * @param trace Trace to un-highlight
	 * 
	 */
	public void unHighlightTrace(Trace trace) {
		Composite oldComposite = _g_tl.getComposite();
		// Under CLEAR the brush stroke resets pixels to transparent, and it also removes anything
		// else drawn there. The old composite is restored so later drawing paints normally.
		_g_tl.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
		trace.highlight(_g_tl, unHighlightBrush);
		trace.setHighlighted(false);

		_g_tl.setComposite(oldComposite);

		repaint();
	}


	public void highlightEraser(Ellipse2D.Float eraser){

		Color oldColor = _g_tl.getColor();
		_g_tl.setColor(DEFAULT_HIGHLIGHTER_COLOR);
		_g_tl.fill(eraser);
		_g_tl.setColor(oldColor);
		repaint();
	}

	public void unHighlightEraser(){
		// The eraser disk is removed by wiping the whole image.
		clear();
	}

	/**
	 * 
	 * Shows a cursor for the given trace, erasing the previous cursor
	 * position of the same user.
	 * 
	 * @param trace
	 * 
	 */
	public void traceCursor(Trace trace) {
		Ellipse2D.Float circle = new Ellipse2D.Float();

		Color oldColor = _g_tr.getColor();
		_g_tr.setColor(trace.getBrush().getColor());
		// Each point erases the user's previous dot and draws a new one, so only the last point's
		// dot remains; an empty trace draws nothing.
		for (TracePoint point: trace) { 
			TracePoint oldPoint = prevPoints.get(trace.getID().getUserID());
			if (oldPoint != null) { 
				Composite oldComposite = _g_tr.getComposite();
				_g_tr.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
				// The erase circle is 30 wide and the dot is 20 wide. A dot at (100,100) fills
				// 90–110, and the erase covers 85–115, so the dot's edges go too.
				circle.setFrame(oldPoint.x - 15, oldPoint.y - 15, 30, 30);
				_g_tr.fill(circle);
				_g_tr.setComposite(oldComposite);
			}

			circle.setFrame(point.x - 10, point.y - 10, 20, 20);
			_g_tr.fill(circle);
			// The key is the user ID, not the trace ID, so each user has at most one cursor dot.
			prevPoints.put(trace.getID().getUserID(), point);
			repaint();
		}
		_g_tr.setColor(oldColor);
	}

	public void clearCursor(String cursorID) {		
		// The entry is removed first, so a repeated call for the same ID erases nothing.
		TracePoint oldPoint = prevPoints.remove(cursorID);
		Ellipse2D.Float circle = new Ellipse2D.Float();
		if (oldPoint != null) { 
			Composite oldComposite = _g_tr.getComposite();
			_g_tr.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
			circle.setFrame(oldPoint.x - 15, oldPoint.y - 15, 30, 30);
			_g_tr.fill(circle);
			_g_tr.setComposite(oldComposite);
			repaint();
		}
	}

	public void clearHashmap() {
		// Forgets positions without erasing them, so dots already drawn stay until the image is
		// cleared.
		prevPoints.clear();
	}


	public void clearCurrentSelectionPath() {
		curSelectionPath.clear();
	}

	public void renderSelectionPoint(TracePoint prev, TracePoint cur) {
		// cur joins the path even when prev is null, so the first point is stored without anything
		// being drawn.
		curSelectionPath.add(cur);
		if (prev != null) {
			Color oldColor = _g_tl.getColor();
			_g_tl.setColor(DEFAULT_SELECTION_PATH_COLOR);


			synchronized(curSelectionPath){
				// Every call redraws all the dots, which restores any that earlier erasing
				// removed.
				for (TracePoint point: curSelectionPath) {
					Shape dot = new Ellipse2D.Float(point.x - 2f, point.y - 2f, 4.0f, 4.0f);
					_g_tl.fill(dot);
				}
			}

			_g_tl.setColor(oldColor);
			closeSelectionPath(prev, cur);
		}
		repaint();
	}

	/**
	 * 
	 * Display the selection path as a sequence of dots and close it with a line
	 * from its first to its last point.
	 * 
	 * @param points
	 * 
	 */
	public void renderSelectionPath(List<TracePoint> points) {
		// An empty list returns before anything is drawn or repainted.
		if (points.isEmpty())
			return;
		TracePoint prev = points.get(0);
		TracePoint cur = points.get(points.size()-1);

		if (prev != null) {
			Color oldColor = _g_tr.getColor();
			_g_tr.setColor(DEFAULT_SELECTION_PATH_COLOR);

			// This lock only guards iteration if the list passed in is a synchronized list that
			// locks on itself.
			synchronized(points){
				for (TracePoint point: points) {
					Shape dot = new Ellipse2D.Float(point.x - 2f, point.y - 2f, 4.0f, 4.0f);
					_g_tr.fill(dot);
				}
			}
			_g_tr.setColor(oldColor);
			// The closing line joins the first and last points, so a path from (0,0) to (50,20)
			// gets a line between those two points.
			closeSelectionPath(prev, cur);
		}
		repaint();
	}

	/**
	 * 
	 * Close the selection path by drawing a line connecting the first and last dot. 
	 * 
	 * @param prev
	 * @param cur
	 * 
	 */
	private void closeSelectionPath(TracePoint prev, TracePoint cur) {
		double x1 = prev.getX();
		double y1 = prev.getY();
		double x2 = cur.getX();
		double y2 = cur.getY();
		// The old line ran from the same prev to prevEndPoint, so this erase hits it only when
		// prev is unchanged between calls.
		clearClosingOfSelectionPath(prev);
		Color oldColor = _g_tl.getColor();
		_g_tl.setColor(DEFAULT_CLOSE_SELECTION_PATH_COLOR);
		_g_tl.draw(new Line2D.Double(x1, y1, x2, y2));
		// The stored clone is the endpoint that the next call erases up to.
		prevEndPoint = (TracePoint) cur.clone();
		_g_tl.setColor(oldColor);  
		repaint();
	}

	/**
	 * 
	 * Erase the previous closing line.
	 * 
	 * @param prev
	 * 
	 */
	private void clearClosingOfSelectionPath (TracePoint prev) {
		double x1 = prev.getX();
		double y1 = prev.getY();
		double x2 = prevEndPoint.getX();
		double y2 = prevEndPoint.getY();

		Color oldColor = _g_tl.getColor ();
		Composite oldComposite = _g_tl.getComposite ();
		Stroke oldStroke = _g_tl.getStroke();

		_g_tl.setColor (Color.red);

		_g_tl.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR));
		// The 3-wide round stroke covers the closing line, which was drawn with the context's
		// default 1-wide stroke.
		BasicStroke stroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		_g_tl.setStroke(stroke);
		_g_tl.draw(new Line2D.Double(x1, y1, x2, y2));
		_g_tl.setColor (oldColor);
		_g_tl.setComposite(oldComposite);
		_g_tl.setStroke(oldStroke);
	}

	public void resizeCanvas (int w, int h) {
		setSize(w, h);
		// The new image drops everything drawn, and the new contexts start with default colour,
		// composite and stroke.
		_image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		_g_tr = _image.createGraphics ();
		_g_tr.setBackground(TRANSPARENT);
		_g_tl = _image.createGraphics ();
		_g_tl.setBackground(TRANSPARENT);
	}

	public void showPieMenu(Point2D.Float p){
		// The state machine is enabled before the show event is sent, so it is active to receive
		// it.
		pieMenu.enableStateMachine(true);
		processEvent(new VirtualCanvasEvent("show",p));
	}

	public void hidePieMenu () {
		processEvent (new VirtualEvent ("hide"));
	}

	@Override
	public void commandIssued(PieMenuEvent event) {
		try {
			// Listeners run in the order they were added, and an exception from one stops the
			// rest.
			for (SelectionCanvasListener l: _listeners) {
				l.pieMenuCommandIssued(event);
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException or NullPointerException from a listener becomes an
			// Error, which handlers for Exception do not catch.
			throw new Error ("Invalid pie menu command: " + event.toString());
		} catch (NullPointerException e) {
			throw new Error ("Pie menu command is null.");
		}
	}

	@Override
	public void pieMenuDisappeared() {
		for (SelectionCanvasListener l: _listeners) {
			l.pieMenuDisappeared();
		}
	}
}
