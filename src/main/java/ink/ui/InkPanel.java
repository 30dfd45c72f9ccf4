package ink.ui;

import ink.canvas.EraseMode;
import ink.canvas.ImageCanvas;
import ink.canvas.InkCanvas;
import ink.canvas.InputMode;
import ink.canvas.LayeredCanvas;
import ink.canvas.LayeredCanvasListener;
import ink.canvas.SelectionCanvas;
import ink.elements.Brush;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.Ellipse2D;
import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Entire Inkie drawing canvas
 */
public class InkPanel
	extends JPanel
	implements LayeredCanvasListener, CommandPanelListener {

	/** Serial version UID */
	private static final long serialVersionUID = -2175819481641092930L;

	/**
	 * Canvas size in pixels. The scroll pane handles windows smaller than this.
	 */
	private static final int CANVAS_WIDTH  = 890;
	private static final int CANVAS_HEIGHT = 600;

	private static Logger log = Logger.getLogger(InkPanel.class.getName());

	/** Hash map that retrieves the custom Brush cursor with its Brush shape */
	private HashMap<Brush.Shape, Cursor> customCursors;

	private MouseOverHintManager _hintManager;

	/** The command panel for drawing control */
	private CommandPanel commandPanel;

	/** Layered drawing canvas */
	private LayeredCanvas _canvas;

	/** Drawing canvas listener */
	private InkPanelListener _listener;


	/**
	 * Initialize an entire drawing canvas
	 * 
	 * @param hintMgr Mouse hint manager
	 */
	public InkPanel(final MouseOverHintManager hintMgr) {
		// Create the drawing canvas
		_hintManager = hintMgr;
		_canvas = new LayeredCanvas(CANVAS_WIDTH, CANVAS_HEIGHT);

		JScrollPane scrollCanvas = new JScrollPane(_canvas);

		commandPanel = new CommandPanel(_hintManager);
		setLayout(new BorderLayout());

		// Set stylus cursor
		customCursors = createCustomCursors();
		// The round pen cursor is shown until another brush is chosen.
		_canvas.setCursor(customCursors.get(Brush.Shape.round));

		// Register canvas event appropriate handlers
		_canvas.addLayeredCanvasListener(this);

		// Register command panel event appropriate handlers
		commandPanel.addCommandPanelListener(this);

		// Add the full panel
		this.add(new JScrollPane(commandPanel), BorderLayout.NORTH);
		this.add(scrollCanvas, BorderLayout.CENTER);
		// With BorderLayout, add without a constraint places the component at CENTER, so this
		// gives the same result as the line above.
		this.add(scrollCanvas);
	}

	/**
	 * Register drawing listener
	 * 
	 * @param l Event listener
	 */
	public void addInkPanelListener(InkPanelListener l) {
		log.finer("Ink Panel listener added");
		// Only one listener is kept, and a new one replaces the old. Callbacks below call
		// _listener directly, so it must be attached before canvas or command panel events arrive.
		_listener = l;
	}

	/**
	 * Remove drawing listener
	 */
	public void removeInkPanelListener() {
		log.finer("Ink Panel listener removed");
		_listener = null;
	}	

	/**
	 * Load icons for stylus tips
	 * 
	 * @return Map from Brush to custom cursor
	 */
	private HashMap<Brush.Shape, Cursor> createCustomCursors() {
		// Initialize a hashmap with the brush shape as the key and the
		// corresponding cursor as value
		HashMap<Brush.Shape, Cursor> customCursors =
			new HashMap<Brush.Shape, Cursor>();
		final Toolkit toolkit = Toolkit.getDefaultToolkit();

		// Create each cursor and put it into the hashmap
		final String iconDir = "img" + File.separator + "icons" + File.separator;

		Cursor customCursor = toolkit.createCustomCursor(toolkit
			.getImage(iconDir + "CPen.gif"), new Point(2, 30), "Cursor");
		customCursors.put(Brush.Shape.round, customCursor);

		customCursor = toolkit.createCustomCursor(toolkit
			.getImage(iconDir + "CPencil.gif"), new Point(2, 30), "Cursor");
		customCursors.put(Brush.Shape.pixel, customCursor);

		customCursor = toolkit.createCustomCursor(toolkit
			.getImage(iconDir + "CBrush.gif"), new Point(5, 30), "Cursor");
		customCursors.put(Brush.Shape.teardrop, customCursor);

		customCursor = toolkit.createCustomCursor(toolkit
			.getImage(iconDir + "CLine.gif"), new Point(2, 30), "Cursor");
		customCursors.put(Brush.Shape.line, customCursor);

		customCursor =
			toolkit.createCustomCursor(toolkit.getImage(iconDir
				+ "CHighlighter.gif"), new Point(0, 30), "Cursor");
		customCursors.put(Brush.Shape.highlighter, customCursor);

		customCursor =
			toolkit.createCustomCursor(toolkit.getImage(iconDir
				+ "CStrokeEraser.gif"), new Point(5, 30), "Cursor");
		customCursors.put(Brush.Shape.eraser, customCursor);

		// Selection uses the system crosshair instead of an image. The Point arguments above are
		// the hotspots within each icon image.
		customCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
		customCursors.put(Brush.Shape.selection, customCursor);
		
		customCursor = toolkit.createCustomCursor(toolkit
			.getImage(iconDir + "CPointer.gif"), new Point(2, 30), "Cursor");
		customCursors.put(Brush.Shape.pointer, customCursor);

		// Shapes not put here map to null in setBrush. AWT's setCursor(null) makes the canvas
		// inherit its parent's cursor.
		return customCursors;
	}

	/**
	 * Clear both the ink canvas and the selection canvas. 
	 */
	public void clearCanvasAndTraceList() {
		// Unlike clearInkCanvas, this does not notify the listener.
		_canvas.clearInkCanvas();
		_canvas.getSelectionCanvas().clear();
	}

	/**
	 * Set canvas background
	 * 
	 * @param type Background type
	 */
	public void setCanvasBackground(ImageCanvas.BackgroundType type) {
		_canvas.setCanvasBackground(type);
	}
	
	/**
	 * Load custom background image
	 * 
	 * @param file File handler
	 */
	public void loadCustomBackgroundImage(File file) {
		_canvas.loadCustomBackgroundImage(file);
	}

	/**
	 * Dispatch a trace to the layered canvas
	 * 
	 * @param trace Trace to render
	 */
	public void dispatch(Trace trace) {
		_canvas.dispatch(trace);
	}

	@Override
	public void traceCaptured(Trace trace) {
		// Propagate the trace event up the event tree
		_listener.onTraceCaptured(trace);
	}

	@Override
	public void pointCaptured(TracePoint point) {
		// Do nothing
	}

	/**
	 * Assign a global user ID as this local user ID so that traces drawn
	 * locally will have the proper trace id
	 * 
	 * @param userID User ID
	 */
	public void assignLocalUserID(String userID) {
		_canvas.assignLocalUserID(userID);
	}

	/**
	 * Fetch the ink canvas
	 * 
	 * @return Ink canvas
	 */
	public InkCanvas getInkCanvas() {
		return _canvas.getInkCanvas();
	}

	/**
	 * Fetch the selection canvas
	 * 
	 * @return Selection canvas
	 */
	public SelectionCanvas getSelectionCanvas() {
		return _canvas.getSelectionCanvas();
	}
	
	/**
	 * Fetch the layered canvas
	 * 
	 * @return Layered canvas
	 */
	public LayeredCanvas getLayeredCanvas() {
		return _canvas;
	}

	/**
	 * Export the active ink canvas to an image file
	 * 
	 * @param file File handler
	 */
	public void saveInkCanvasAsImage(File file) {
		_canvas.saveInkCanvas(file);
	}

	@Override
	public void traceRemoved(Trace t) {
		// Do nothing
	}

	@Override
	public void highlightTrace(Trace _erasedTrace) {
		_canvas.highlightTrace(_erasedTrace);
	}

	@Override
	public void unHighlightTrace(Trace _erasedTrace) {
		_canvas.unHighlightTrace(_erasedTrace);
	}

	@Override
	public void highlightEraser(Ellipse2D.Float eraser) {
		_canvas.highlightEraser(eraser);
	}

	@Override
	public void unHighlightEraser() {
		_canvas.unHighlightEraser();
	}

	@Override
	public void toRecognize() {
		// Do nothing
	}

	@Override
	public void sendClearSelectionCanvasSignal() {
		_listener.onSelectionCanvasCleared();
	}

	/**
	 * Clear the temporary traces captured after the selection rectangle is
	 * formed
	 */
	public void clearSelectionCanvasAndHashmap() {
		_canvas.clearSelectionCanvas();
	}

	@Override
	public void updateStatus(String l) {
		_listener.onStatusChanged(l);
	}

	@Override
	public void pageUp() {
		// The undo stack is cleared on every page change, so undo and redo only cover actions on
		// the current page.
		_canvas.clearUndoStack();
		_listener.onPageUpClicked();
	}

	@Override
	public void pageDown() {
		_canvas.clearUndoStack();
		_listener.onPageDownClicked();
	}

	/**
	 * Clear the whole ink canvas
	 */
	public void clearInkCanvas() {
		_canvas.clearInkCanvas();
		_listener.onCanvasCleared();
	}

	@Override
	public void setBrushColor(Color c) {
		_canvas.getDrawingBrush().setColor(c);
		_listener.onColorChanged("#" + Brush.toRGB(c));
	}

	@Override
	public void setBrush(Brush.Shape s, float width, int trans, Color c,
		boolean isEraser, InputMode inputMode, EraseMode eraseMode) {

		// Deselect pointer if needed
		if (Brush.Shape.pointer.equals(_canvas.getActiveBrush().getShape()) &&
			!Brush.Shape.pointer.equals(s)) {
			
			_listener.onPointerDeselected();
		}
		
		// Writing, selecting and sketching set the same drawing-brush fields and differ only in
		// input mode. Erasing changes only the eraser brush, so the drawing color and transparency
		// are kept.
		if (inputMode == InputMode.WRITING){
			_canvas.getDrawingBrush().setWidth(width);
			_canvas.getDrawingBrush().setColor(c);
			_canvas.getDrawingBrush().setTransparency(trans);
			_canvas.setEraserFlag(false);
			_canvas.getDrawingBrush().setEraser(false);
			_canvas.getDrawingBrush().setShape(s);		
			_canvas.setInputMode(InputMode.WRITING);

		}
		else if (inputMode == InputMode.ERASING){
			_canvas.setEraserFlag(true);
			// The erase mode is applied only when erasing.
			_canvas.setEraseMode(eraseMode);
			_canvas.getEraserBrush().setShape(s);		
			_canvas.getEraserBrush().setWidth(width);		
			_canvas.setInputMode(InputMode.ERASING);		
		}
		else if (inputMode == InputMode.SELECTING){
			_canvas.getDrawingBrush().setWidth(width);
			_canvas.getDrawingBrush().setColor(c);
			_canvas.getDrawingBrush().setTransparency(trans);
			_canvas.setEraserFlag(false);
			_canvas.getDrawingBrush().setEraser(false);
			_canvas.getDrawingBrush().setShape(s);		
			_canvas.setInputMode(InputMode.SELECTING);
		}
		else if (inputMode == InputMode.SKETCHING){
			_canvas.getDrawingBrush().setWidth(width);
			_canvas.getDrawingBrush().setColor(c);
			_canvas.getDrawingBrush().setTransparency(trans);
			_canvas.setEraserFlag(false);
			_canvas.getDrawingBrush().setEraser(false);
			_canvas.getDrawingBrush().setShape(s);		
			_canvas.setInputMode(InputMode.SKETCHING);
		}

		// The cursor follows the shape for every input mode.
		_canvas.setCursor(customCursors.get(s));
	}

	/**
	 * Set whether whole strokes are sent 
	 * 
	 * @param sendingWholeStroke Whether whole strokes are sent
	 */
	public void setSendingWholeStroke(boolean sendingWholeStroke) {
		_canvas.setSendingWholeStroke(sendingWholeStroke);
	}

	/**
	 * Clear the user cursor associated with the given userID
	 * 
	 * @param userID
	 *            The user ID for which the cursor will be erased
	 */
	public void clearCursor(String userID) {
		_canvas.clearCursor(userID);
	}

	/**
	 * Switch to the stroke eraser when the pen is turned upside down
	 */
	@Override
	public void penUpSideDown() {
		// Color can be null here because the erasing branch never reads it.
		this.setBrush(
			Brush.Shape.eraser,             // Shape
			20,                             // Width
			255,                            // Transparency
			null,                           // Color
			true,                           // Is eraser?
			InputMode.ERASING,              // Input mode
			EraseMode.ERASE_BY_STROKE);

		// These keep the command panel in step: the stroke-eraser button is marked and the color
		// palette is hidden.
		commandPanel.setBrushSelected("sEraser");
		commandPanel.toggleColorPallette(false);
	}

	/**
	 * Restore the previous stylus state after a pen up pen down event
	 */
	@Override
	public void restorePrevBrush() {
		commandPanel.restorePrevBrush();
	}

	/**
	 * Enable the animation button on the command panel
	 * 
	 * @param animLength Length of the animation in milliseconds
	 */
	public void enableAnimationPanel(long animLength) {
		commandPanel.enableAnimationPanel(animLength);
	}

	/**
	 * Clear the contents of each canvas in the layered canvas
	 */
	public void clearCanvases() {

		// Clear each canvas
		_canvas.clearInkCanvas();
		// Unlike clearInkCanvas, this also clears the sketch and selection layers. The listener is
		// notified once, after all three are cleared.
		_canvas.clearSketchCanvas();
		_canvas.clearSelectionCanvas();

		_listener.onCanvasCleared();
	}

	@Override
	public void undo() {
		String undoTraceIds = _canvas.undo();
		
		// null means nothing was undone, and then the listener is not notified.
		if (undoTraceIds != null) {
			_listener.onUndo(undoTraceIds);
		}
	}

	@Override
	public void redo() {
		String redoTraceIds = _canvas.redo();

		if (redoTraceIds != null) {
			_listener.onRedo(redoTraceIds);
		}
	}

	/**
	 * Fetch the image canvas
	 * 
	 * @return Image canvas
	 */
	public ImageCanvas getImageCanvas() {
		return _canvas.getImageCanvas();
	}

	/**
	 * Redo traces
	 * 
	 * @param redoTraceIds
	 *            A list of trace IDs to redo
	 */
	public void redoTrace(String redoTraceIds) {
		// IDs are split on whitespace, so "a b" redoes a and then b. An empty string does nothing.
		StringTokenizer stk = new StringTokenizer(redoTraceIds);
		String id = "";
		while(stk.hasMoreTokens()){
			id = stk.nextToken();
			_canvas.redo(id);
		}		
	}

	/**
	 * Undo traces
	 * 
	 * @param undoTraceIds
	 *            A list of trace IDs to undo
	 */
	public void undoTrace(String undoTraceIds) {
		StringTokenizer stk = new StringTokenizer(undoTraceIds);
		String id = "";
		while(stk.hasMoreTokens()){
			id = stk.nextToken();
			// Each ID is passed to removeTrace in the order given.
			_canvas.removeTrace(id);
		}
	}
	
	/**
	 * Delete traces with given IDs
	 * 
	 * @param eraseTraceIds
	 *            A list of trace IDs to delete
	 */
	public void deleteTraces(String eraseTraceIds) {
		// The ID string is passed through as is, without splitting it here.
		_canvas.deleteTraces(eraseTraceIds);
	}

	@Override
	public void tracesDeleted(String traceIds) {
		_listener.tracesDeleted(traceIds);
	}
}
