package ink.canvas;

import ink.brushes.Renderer;
import ink.elements.Brush;
import ink.elements.BrushListener;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import jpen.PenManager;

/**
 * This is a collection of layered canvases that seeks to abstract away all the
 * canvas management considerations that may be required for the application.
 */
public class LayeredCanvas extends JLayeredPane implements BrushListener, SelectionCanvasListener {

  /** The serialVersionUID. */
  private static final long serialVersionUID = -1023286356874395675L;

  // Some constants
  /** Background layer. Points to the {@link ImageCanvas}. */
  public static final int LAYER_IMAGE_CANVAS = 0;

  /** Rendering layer. Points to the {@link InkCanvas}. */
  public static final int LAYER_INK_CANVAS = 10;

  /** Sketch layer. Points to the {@link SketchCanvas}. */
  public static final int LAYER_SKETCH_CANVAS = 20;

  /** Top layer. Points to the {@link SelectionCanvas}. */
  public static final int LAYER_SELECTION_CANVAS = 30;

  /**
   * This constant determines the default minimum amount of time (in
   * milliseconds) between sending signals to the recognition system.
   */
  private static final long DEFAULT_SENDING_INTERVAL = 80L;

  /**
   * Share of the canvas diagonal used as the initial distance threshold. For an 800 by 600 canvas
   * the diagonal is 1000 pixels, so the threshold starts at 30 pixels. It is only recomputed
   * through setDistanceThreshold, never on resize.
   */
  private static final double DISTANCE_THRESHOLD_PERCENTAGE = 3.0;

  /**
   * Paste reads clipboard content only when it is offered under this flavor.
   */
  private static final DataFlavor CANVAS_DATA_FLAVOR = new DataFlavor(Trace.class, "InkChat");

  private static Logger log = Logger.getLogger(LayeredCanvas.class.getName());

  private ImageCanvas imageCanvas;

  private InkCanvas inkCanvas;

  private SketchCanvas sketchCanvas;

  private SelectionCanvas selectionCanvas;

  private InputManager inputManager;

  private InputMode inputMode;

  private long interval;

  private boolean sendingWholeStroke;

  private double distanceThreshold;

  private Renderer renderer;

  private Renderer drawingRenderer;

  private Renderer eraserRenderer;

  private EraseMode eraseMode;

  private Ellipse2D.Float eraser;

  private boolean eraserFlag;

  private Brush drawingBrush;

  private Brush eraserBrush;

  private TraceList traceList;

  private String localUserID;

  /**
   * List to commit the selection path;
   */
  private List<TracePoint> curSelectionPath;

  /**
   * List to commit the line path captured using Sketching tool;
   */
  private List<TracePoint> curLinePath;

  private List<Trace> selectedTraces;

  /**
   * This stack functions as a back up of ERASED traces in case they need to be
   * retrieved
   */
  private LinkedList<Trace> redoStack;

  private int itemsInUndoStackBeforeClear;

  private boolean canvasCleared;

  /**
   * List of listeners for the LayeredCanvas.
   */
  private LinkedList<LayeredCanvasListener> listeners;

  // Constructors
  /**
   * This constructs a new {@code LayeredCanvas}.
   * 
   * @param width
   *          The initial width of the canvas.
   * @param height
   *          The initial height of the canvas.
   */
  public LayeredCanvas(int width, int height) {
    log.finest("Create LayeredCanvas");
    this.setSize(width, height);

    this.addComponentListener(new ResizeAdapter());

    this.imageCanvas = new ImageCanvas(width, height);
    this.add(imageCanvas);
    this.setLayer(imageCanvas, LAYER_IMAGE_CANVAS);

    this.inkCanvas = new InkCanvas(width, height);
    this.add(inkCanvas);
    this.setLayer(inkCanvas, LAYER_INK_CANVAS);

    this.selectionCanvas = new SelectionCanvas(width, height);
    this.add(selectionCanvas);
    this.setLayer(selectionCanvas, LAYER_SELECTION_CANVAS);
    this.selectionCanvas.addSelectionCanvasListener(this);

    this.sketchCanvas = new SketchCanvas(width, height);
    this.add(sketchCanvas);
    this.setLayer(sketchCanvas, LAYER_SKETCH_CANVAS);

    // The input mode must be set before setDrawingBrush, because getActiveBrush switches on it.
    // WRITING also means that call never touches the eraser brush, which does not exist yet.
    this.inputMode = InputMode.WRITING;
    this.eraseMode = EraseMode.ERASE_BY_STROKE;

    // Set up the drawingBrush
    this.drawingBrush = new Brush();
    // Because the mode is WRITING, this call also sets the active renderer that newRenderTrace and
    // connectPoint rely on.
    this.setDrawingBrush(drawingBrush);
    this.drawingBrush.setColor(Color.BLACK);

    // Set up the eraser
    this.eraserBrush = new Brush();
    this.eraserBrush.setShape(Brush.Shape.eraser);
    this.eraser = new Ellipse2D.Float();
    // The active brush is still the drawing brush, so this call leaves the active renderer
    // unchanged.
    this.setEraserBrush(eraserBrush);

    this.drawingRenderer = drawingBrush.getRenderer();
    this.eraserRenderer = eraserBrush.getRenderer();

    this.traceList = new TraceList();

    this.localUserID = "";

    this.interval = DEFAULT_SENDING_INTERVAL;
    this.sendingWholeStroke = false;

    this.itemsInUndoStackBeforeClear = 0;

    // Initially, set the distance threshold to take up
    // 3 percent of the distance across the screen
    this.distanceThreshold = DISTANCE_THRESHOLD_PERCENTAGE / 100
        * Math.sqrt(getWidth() * getWidth() + getHeight() * getHeight());

    this.curSelectionPath = Collections.synchronizedList(new ArrayList<TracePoint>());

    this.curLinePath = Collections.synchronizedList(new ArrayList<TracePoint>());

    this.redoStack = new LinkedList<Trace>();

    this.listeners = new LinkedList<LayeredCanvasListener>();

    // Initialize the input managers (allows listening to mouse and stylus)
    this.inputManager = new InputManager();
    this.inputManager.addInputManagerAdapter(new InputManagerAdapter(this));
    // Pen and mouse events on this component go to the input manager. The manager calls back into
    // this canvas through the adapter.
    new PenManager(this).pen.addListener(this.inputManager);
  }

  @Override
  public void setSize(int width, int height) {
    super.setSize(width, height);
    this.setPreferredSize(new Dimension(width, height));
  }

  // //////////////////////////////////////
  /**
   * Adds a listener for the {@link LayeredCanvas} represented by this object.
   * 
   * @param listener
   *          is the new listener to be added. Note: if passed {@code null}, it is not
   *          added.
   */
  public void addLayeredCanvasListener(LayeredCanvasListener listener) {
    if (listener != null) {
      this.listeners.add(listener);
    }
  }

  /**
   * Gets rid of the specified {@link LayeredCanvasListener} from this object's list
   * of listeners.
   * 
   * @param listener
   *          The {@code LayeredCanvasListener} to remove. Note: nothing happens
   *          if there is no such listener.
   */
  public void removeLayeredCanvasListener(LayeredCanvasListener listener) {
    this.listeners.remove(listener);
  }

  /**
   * @return a reference to the {@link InkCanvas}
   */
  public InkCanvas getInkCanvas() {
    return this.inkCanvas;
  }

  /**
   * @return a reference to the {@link SelectionCanvas}
   */
  public SelectionCanvas getSelectionCanvas() {
    return this.selectionCanvas;
  }

  public void assignLocalUserID(String uid) {
    this.localUserID = uid;
  }

  public String getLocalUserID() {
    return this.localUserID;
  }

  // ///////////////////////////////////////
  // do all the canvas layering
  /**
   * Adds the argument component to the specified layer. This is how other, "lower"
   * canvases can be composed with the canvases provided here.
   * 
   * @param component
   *          The {@link JComponent} to add.
   * @param layer
   *          The layer to add at (as an integer).
   */
  public void addBackgroundComponent(JComponent component, int layer) {

    log.info("Adding new layer in addition to the default three");

    // Extra components must sit below the ink layer, so layer 10 and above is rejected.
    if (layer >= LAYER_INK_CANVAS) {
      throw new IllegalArgumentException("layer >= render canvas");
    }
    this.add(component);
    this.setLayer(component, layer);
  }

  /**
   * Adds the argument component to the "lower" of all the layers.
   * 
   * @param component
   *          The {@link JComponent} to add.
   */
  public void setBackground(JComponent component) {
    // This shares layer 0 with the image canvas.
    this.addBackgroundComponent(component, LAYER_IMAGE_CANVAS);
  }

  /**
   * Sets the predefined background of the image canvas.
   * 
   * @param type
   *          of background (default types can be found in {@link ImageCanvas.BackgroundType}).
   */
  public void setCanvasBackground(ImageCanvas.BackgroundType type) {
    this.imageCanvas.setBackground(type);
  }

  /**
   * Sets the custom background on the {@link LayeredCanvas}.
   * 
   * @param backgroundFile
   *          is the file with the new background. Usually an image.
   */
  public void loadCustomBackgroundImage(File backgroundFile) {
    this.imageCanvas.setBackground(backgroundFile);
  }

  /**
   * saves only the traces in inkCanvas to the file
   * 
   * @param file
   */
  public void saveInkCanvas(File file) {
    inkCanvas.writeImage(file);
  }

  // //////////////////////////////
  /**
   * This selects the traces that overlap with the {@link TracePoint}s specified.
   * Any previous highlighting is removed first.
   * 
   * @param tracePoints
   *          is the list of traces captured using the selection canvas.
   */
  public LinkedList<Trace> selectTraces(List<TracePoint> tracePoints) {

    // An empty path returns an empty list and leaves the current highlighting untouched.
    if (tracePoints.isEmpty()) {
      return new LinkedList<Trace>();
    }
    // Get the selections
    LinkedList<Trace> selected = traceList.getSelectionCandidates(tracePoints);

    // Old highlights are dropped before the new candidates are highlighted, so only the current
    // selection stays marked.
    unHighlightAllTraces();

    // Highlight all selected traces
    for (Trace selection : selected) {
      highlightTrace(selection);
    }

    return selected;
  }

  /**
   * Highlights the {@link Trace} on the canvas's {@link TraceList}.
   * 
   * @param trace
   *          that is to be highlighted.
   */
  public void highlightTrace(Trace trace) {
    this.selectionCanvas.highlightTrace(trace);
  }

  /**
   * Un highlights the {@link Trace} on the canvas's {@link TraceList}.
   * 
   * @param trace
   *          that is to be un highlighted.
   */
  public void unHighlightTrace(Trace trace) {
    this.selectionCanvas.unHighlightTrace(trace);
  }

  /**
   * Un highlights all the {@link Trace}s currently highlighted on the {@link TraceList}.
   */
  public void unHighlightAllTraces() {
    for (Trace trace : traceList) {
      if (trace.isHighlighted()) {
        unHighlightTrace(trace);
      }
    }
  }

  // //////////
  // Interaction with other systems
  /**
   * Adds all the {@link Trace}s on the list to the current selection.
   * 
   * @param selected
   *          is the list of {@link Trace}s selected.
   */
  public void highlightTraces(List<Trace> selected) {
    for (Trace newSelection : selected) {
      if (!newSelection.isHighlighted()) {
        // Highlight the selected areas
        this.selectionCanvas.highlightTrace(newSelection);
      }
    }
  }

  /**
   * Highlights the traces, and only traces, associated with the selection.
   * 
   * @param selected
   *          is the list of {@link Trace}s selected.
   */
  public void highlightTracesOnly(List<Trace> selected) {
    for (Trace trace : traceList) {
      if (trace.isHighlighted()) {
        if (!selected.contains(trace)) {
          // The previous selection has been changed
          // Un highlight any areas that are no longer selected
          this.selectionCanvas.unHighlightTrace(trace);
        }
      } else {
        // This trace wasn't previously selected
        if (selected.contains(trace)) {
          // Highlight the new selection
          this.selectionCanvas.highlightTrace(trace);
        }
      }

    }
  }

  /**
   * Highlights the eraser shape on the selection canvas.
   * 
   * @param eraser
   *          is the shape to highlight.
   */
  public void highlightEraser(Ellipse2D.Float eraser) {
    this.selectionCanvas.highlightEraser(eraser);
  }

  /**
   * Gets rid of the highlighted section.
   */
  public void unHighlightEraser() {
    this.selectionCanvas.unHighlightEraser();
  }

  /**
   * Traces a given cursor trace on the selection canvas.
   * 
   * @param trace
   *          is the coordinate of the cursor to put on the canvas.
   */
  public void traceCursor(Trace trace) {
    this.selectionCanvas.traceCursor(trace);
  }

  /**
   * Gets rid of the cursor point.
   * 
   * @param userID
   *          is the id of the user.
   */
  public void clearCursor(String userID) {
    this.selectionCanvas.clearCursor(userID);
  }

  public void deleteTraces(String TIDList) {
    if (TIDList == null)
      return;
    // IDs are whitespace separated, which matches the space-joined list built by
    // deleteSelectedTraces. Unknown IDs are skipped.
    StringTokenizer st = new StringTokenizer(TIDList);
    while (st.hasMoreTokens()) {
      String curToken = st.nextToken();
      Trace trace = traceList.removeTrace(curToken);
      // eraseTrace puts the trace on the redo stack, so deletions made this way can be redone.
      if (trace != null)
        this.eraseTrace(trace);
    }
  }

  // //////////////////////////////
  /**
   * 
   * This method takes the {@link Trace} and puts it onto the {@link InkCanvas}, or
   * handles it as a cursor, selection, line or eraser trace depending on its brush.
   * 
   * @param trace
   *          to dispatch.
   */
  public void dispatch(Trace trace) {
    // The brush shape decides the handling. Pointer traces only move a cursor and are never added
    // to the trace list.
    if (Brush.Shape.pointer.equals(trace.getBrush().getShape())) {// get a cursor point event
      selectionCanvas.traceCursor(trace);
    } else if (Brush.Shape.selection.equals(trace.getBrush().getShape())) {
      for (TracePoint tp : trace) { // recall all tracePoints
        // Selection fragments accumulate in curSelectionPath until the fragment that ends the
        // stroke arrives.
        this.curSelectionPath.add(tp);
      }
      selectionCanvas.renderSelectionPath(curSelectionPath); // show the selection path
      this.selectedTraces = this.selectTraces(curSelectionPath);// Select traces on editing canvas
      highlightTracesOnly(selectedTraces); // remove highlight from traces that are no longer selected

      // A null continuation marks a single-fragment stroke, and "end" marks the last fragment.
      // Either one completes the selection.
      if (trace.getContinuation() == null || Trace.Continuation.end.equals(trace.getContinuation())) {// end of selection path
        // The pie menu is shown only for a selection drawn by the local user.
        if (trace.getID().getUserID().equals(this.getLocalUserID()))
          selectionCanvas.showPieMenu(curSelectionPath.get(curSelectionPath.size() - 1)); // show pie menu at the last point of the
                                                                                          // selection path
        this.eraseSelectionPath();// erase the current selection path from selection canvas
        if (trace.getID().getUserID().equals(this.getLocalUserID())) {
          for (Trace selectedTrace : selectedTraces) {
            selectionCanvas.highlightTrace(selectedTrace); // highlight the selected traces
          }
        }
        // The path is reset so the next selection starts empty.
        this.curSelectionPath.clear();
      }
    } else if (Brush.Shape.line.equals(trace.getBrush().getShape())) {// get a line stroke event
      for (TracePoint tp : trace) { // recall all tracePoints
        // Line fragments accumulate in curLinePath. The preview always runs from the first
        // collected point to the latest one.
        this.curLinePath.add(tp);
      }
      sketchCanvas.renderLine(curLinePath.get(0), curLinePath.get(curLinePath.size() - 1));
      if (trace.getContinuation() == null || Trace.Continuation.end.equals(trace.getContinuation())) {// end of line stroke
        float peakPressure = 0;
        for (TracePoint tp : curLinePath) {
          if (tp.f > peakPressure)
            peakPressure = tp.f;
        }
        // trim the log linear trace to a simple line
        trace.removeAllTracePointsExcept();
        // The finished line keeps only the first and last collected points, with start time and
        // duration taken from their timestamps.
        trace.add(curLinePath.get(0));
        trace.add(curLinePath.get(curLinePath.size() - 1));
        trace.setContinuation((Trace.Continuation) null);
        trace.setPriorTraceID(null);
        trace.setStartTime(curLinePath.get(0).ts);
        trace.setDuration(curLinePath.get(curLinePath.size() - 1).ts - curLinePath.get(0).ts);
        // The width is scaled by the highest pressure seen along the line. With a peak pressure of
        // 0.5, a width of 4 becomes 2.
        trace.getBrush().setWidth(trace.getBrush().getWidth() * peakPressure);

        inkCanvas.drawLine(trace.getStartPoint(), trace.getEndPoint(), trace.getBrush());
        // The two-point line is refilled with interpolated points before it is stored, so
        // point-based erasing can hit its middle.
        trace = interpolateLine(trace);
        traceList.addTrace(trace);
        // This also clears curLinePath, ready for the next line.
        this.eraseProposedLineSegment();
      }
    } else if (trace.getBrush().isEraser()) {
      log.finest("Eraser trace is of type: " + trace.getBrush().getEraseMode());
      Rectangle2D.Float eraserRect = new Rectangle2D.Float();

      // Loop over all the trace points within the new eraser trace and
      // erase every stroke that has a point inside the eraser square.
      if (trace.getBrush().getEraseMode() == EraseMode.ERASE_BY_STROKE) {
        log.finest("Handling newly added erase by stroke");

        for (TracePoint point : trace) {
          // Each eraser point covers a 20 by 20 square centred on it.
          eraserRect.setRect(point.x - 10, point.y - 10, 20, 20);
          for (Trace potentialCollision : traceList.getErasingCandidates(point)) {
            for (TracePoint traceElement : potentialCollision) {
              if (eraserRect.contains(traceElement)) {
                // erase the entire stroke
                this.eraseTrace(potentialCollision);
                // One hit is enough to erase the whole stroke, so the remaining points of that
                // stroke are not checked.
                break; // exit the inner loop for performance
              }
            }
          }
          // Highlights are cleared after each eraser point.
          for (Trace highlighted : traceList.getAllHighlightedTraces()) {
            unHighlightTrace(highlighted);
          }
        }
      } else if (trace.getBrush().getEraseMode() == EraseMode.ERASE_BY_POINT) {
        log.finest("Handling newly added erase by point");

        unHighlightEraser();
        eraseByPoint(trace);
      }

      repaint();
    } else {
      // The trace is not of the erased variety. Draw or connect depending on need.
      if (trace.getContinuation() == null) {// if the trace has no continuation, draw it directly on
                                            // inkCanvas.
        inkCanvas.drawTrace(trace);
      } else {// otherwise, get the prior stroke from the traceList and connect them on
              // inkCanvas.
        inkCanvas.drawTrace(trace, traceList.getPreviousTrace(trace));
      }
      repaint();
      // The trace is drawn before it is stored, so getPreviousTrace above looks up the prior
      // fragment rather than this one.
      traceList.addTrace(trace);
    }

  }

  /**
   * 
   * This method takes the {@link Trace} and puts it onto the {@link InkCanvas}. This is similar to
   * {@link #dispatch(Trace)}, but with {@code select} set it skips pointer and selection handling
   * and keeps the brush width of line traces.
   * 
   * @param trace
   *          to dispatch.
   */
  public void dispatch(Trace trace, boolean select) {
    // With select set, pointer and selection shapes fall through to the plain drawing branch. Undo
    // and redo use this form.
    if (!select) {
      dispatch(trace);
    } else {
      if (trace.getBrush().getShape().equals(Brush.Shape.line)) {// get a line stroke event
        for (TracePoint tp : trace) { // recall all tracePoints
          this.curLinePath.add(tp);
        }
        sketchCanvas.renderLine(curLinePath.get(0), curLinePath.get(curLinePath.size() - 1));
        if (trace.getContinuation() == null || Trace.Continuation.end.equals(trace.getContinuation())) {// end of line stroke
          float peakPressure = 0;
          for (TracePoint tp : curLinePath) {
            if (tp.f > peakPressure)
              peakPressure = tp.f;
          }
          // trim the log linear trace to a simple line
          trace.removeAllTracePointsExcept();
          trace.add(curLinePath.get(0));
          trace.add(curLinePath.get(curLinePath.size() - 1));
          trace.setContinuation((Trace.Continuation) null);
          trace.setPriorTraceID(null);
          trace.setStartTime(curLinePath.get(0).ts);
          trace.setDuration(curLinePath.get(curLinePath.size() - 1).ts - curLinePath.get(0).ts);

          // Unlike dispatch(Trace), the width is not multiplied by the peak pressure here. A line
          // restored by undo or redo therefore keeps the width it was stored with.
          inkCanvas.drawLine(trace.getStartPoint(), trace.getEndPoint(), trace.getBrush());
          trace = interpolateLine(trace);
          traceList.addTrace(trace);
          this.eraseProposedLineSegment();
        }
      } else if (trace.getBrush().isEraser()) {
        log.finest("Eraser trace is of type: " + trace.getBrush().getEraseMode());
        Rectangle2D.Float eraserRect = new Rectangle2D.Float();

        // Loop over all the trace points within the new eraser trace and
        // erase every stroke that has a point inside the eraser square.
        if (trace.getBrush().getEraseMode() == EraseMode.ERASE_BY_STROKE) {
          log.finest("Handling newly added erase by stroke");

          for (TracePoint point : trace) {
            eraserRect.setRect(point.x - 10, point.y - 10, 20, 20);
            for (Trace potentialCollision : traceList.getErasingCandidates(point)) {
              for (TracePoint traceElement : potentialCollision) {
                if (eraserRect.contains(traceElement)) {
                  // erase the entire stroke
                  this.eraseTrace(potentialCollision);
                  break; // exit the inner loop for performance
                }
              }
            }
            for (Trace highlighted : traceList.getAllHighlightedTraces()) {
              unHighlightTrace(highlighted);
            }
          }
        } else if (trace.getBrush().getEraseMode() == EraseMode.ERASE_BY_POINT) {
          log.finest("Handling newly added erase by point");

          unHighlightEraser();
          eraseByPoint(trace);
        }

        repaint();
      } else {
        // The trace is not of the erased variety. Draw or connect depending on need.
        if (trace.getContinuation() == null) {// if the trace has no continuation, draw it directly on
                                              // inkCanvas.
          inkCanvas.drawTrace(trace);
        } else {// otherwise, get the prior stroke from the traceList and connect them on
                // inkCanvas.
          inkCanvas.drawTrace(trace, traceList.getPreviousTrace(trace));
        }
        repaint();
        traceList.addTrace(trace);
      }
    }
  }

  /**
   * This fills in the given {@link Trace} with interpolated points. Note that
   * this process is fairly basic at the moment -- it simply adds points about every
   * ten pixels.
   * 
   * @param trace
   *          to interpolate.
   */
  private Trace interpolateLine(Trace trace) {
    TracePoint startPoint = trace.getStartPoint();
    TracePoint endPoint = trace.getEndPoint();

    // One point is planned roughly every ten pixels. A 100 pixel line gives numPoints = 10: the
    // start point, eight interior points and the end point.
    long numPoints = Math.round(startPoint.distance(endPoint) / 10);
    trace.removeAllTracePointsExcept();

    float pressure = startPoint.f;
    double startTime = startPoint.ts;
    float stepY = 1, stepX = 1, stepTime = 1;
    // With numPoints of 1 the steps keep their default of 1. When numPoints is 0 or 1 the loop
    // below never runs, and only the start and end points remain.
    if (numPoints - 1 != 0)
    {
      stepY = (endPoint.y - startPoint.y) / (numPoints - 1);
      stepX = (endPoint.x - startPoint.x) / (numPoints - 1);
      stepTime = (endPoint.ts - startPoint.ts) / (numPoints - 1);
    }
    trace.add(startPoint);
    // Interior points all take the start point's pressure. x, y and timestamp advance by equal
    // steps.
    for (float i = 1; i < numPoints - 1; i++) {
      TracePoint tp = new TracePoint(startPoint.x + (i * stepX), startPoint.y + (i * stepY), pressure, Math.round(startTime + (i * stepTime)));
      trace.add(tp);
    }
    trace.add(endPoint);
    return trace;
  }

  public void setInputMode(InputMode mode) {
    log.fine("Setting input mode " + mode);

    // Setting the current mode again changes no brush or renderer.
    if (mode != this.inputMode) {

      if (mode == InputMode.ERASING) {
        this.eraserBrush.setEraser(true);
        this.eraserBrush.setEraserMode(this.eraseMode);
        this.renderer = eraserRenderer;
      } else if (mode == InputMode.WRITING || mode == InputMode.SELECTING
          || mode == InputMode.SKETCHING) {
        this.drawingBrush.setEraser(false);
        this.renderer = drawingRenderer;
      }
      // This checks the old mode, so it has to run before inputMode is overwritten. Leaving
      // selection mode hides the pie menu.
      if (InputMode.SELECTING.equals(this.inputMode))
        switchFromSelectionTool();
    }

    this.inputMode = mode;

  }

  public InputMode getInputMode() {
    return this.inputMode;
  }

  public void traceCaptured(Trace traceFrag) {
    // Empty fragments are dropped unless they close a stroke, so listeners still learn that the
    // stroke ended.
    if ((traceFrag.size() == 0 && !Trace.Continuation.end.equals(traceFrag.getContinuation())))
      return;

    // Get the duration of this trace
    traceFrag.setDuration(System.currentTimeMillis() - traceFrag.getStartTime());

    // Erase-by-point is applied locally as each fragment is captured, before listeners hear of it.
    if (InputMode.ERASING.equals(this.getInputMode()) && eraseMode == EraseMode.ERASE_BY_POINT) {
      this.eraseByPoint(traceFrag);
    }

    // Notify listeners that this trace has been captured.
    for (LayeredCanvasListener listener : this.listeners) {
      // Listeners receive every fragment, whether or not recognition is triggered below.
      listener.traceCaptured(traceFrag);
    }

    // Notify listeners that it is time to recognize
    if (isSendingWholeStroke() || traceFrag.getContinuation() == null
        || traceFrag.getContinuation().equals(Trace.Continuation.end)) {
      // Only writing brushes trigger recognition
      Brush.Shape shape = traceFrag.getBrush().getShape();
      // Recognition is triggered only for writing shapes, and only once the stroke is complete or
      // whole-stroke sending is on.
      if (Brush.Shape.round.equals(shape) || Brush.Shape.pixel.equals(shape)
          || Brush.Shape.teardrop.equals(shape)) {
        for (LayeredCanvasListener listener : this.listeners) {
          listener.toRecognize();
        }
      }
    }
  }

  /**
   * Set whether whole strokes should be sent to the recognition system after they
   * are drawn, rather than being sent for each fragment written.
   * 
   * @param sendingWholeStroke
   *          determines whether to send the whole stroke.
   */
  public void setSendingWholeStroke(boolean sendingWholeStroke) {
    this.sendingWholeStroke = sendingWholeStroke;
  }

  /**
   * Whether whole strokes are sent to the recognition system in this mode.
   * 
   * @return whether whole strokes should be sent to the recognition system after
   * they are drawn, rather than being sent for each fragment written.
   */
  public boolean isSendingWholeStroke() {
    return this.sendingWholeStroke;
  }

  /**
   * How often is stuff sent to recognition once traces are drawn?
   * 
   * @param interval
   *          The new interval between sending traces, in milliseconds.
   */
  public void setInterval(long interval) {
    this.interval = interval;
  }

  public long getInterval() {
    return interval;
  }

  public void setEraseMode(EraseMode eraseMode) {
    log.fine("Setting erase mode " + eraseMode);

    // The stored mode reaches the eraser brush now only while erasing. Otherwise setInputMode
    // applies it on entering ERASING.
    if (InputMode.ERASING.equals(this.getInputMode()))
      this.eraserBrush.setEraserMode(eraseMode);

    this.eraseMode = eraseMode;
  }

  public EraseMode getEraseMode() {
    return this.eraseMode;
  }

  public void setEraserFlag(boolean val) {
    this.eraserFlag = val;
  }

  public boolean isEraserFlag() {
    return this.eraserFlag;
  }

  public void setDrawingBrush(Brush brush) {
    this.drawingBrush = brush;
    this.drawingBrush.addBrushListener(this);
    this.drawingRenderer = drawingBrush.getRenderer();
    // The active renderer is swapped only if this brush is the one now in use.
    if (getActiveBrush() == drawingBrush)
      this.renderer = this.drawingRenderer;
  }

  public Brush getDrawingBrush() {
    return this.drawingBrush;
  }

  public Brush getEraserBrush() {
    return this.eraserBrush;
  }

  public void setEraserBrush(Brush brush) {
    this.eraserBrush = brush;
    this.eraserBrush.addBrushListener(this);
    this.eraserRenderer = eraserBrush.getRenderer();
    if (getActiveBrush() == eraserBrush) {
      this.renderer = this.eraserRenderer;
    }
  }

  /**
   * Every mode except ERASING draws with the drawing brush.
   */
  public Brush getActiveBrush() {
    Brush res;
    switch (this.getInputMode()) {
    case WRITING:
      res = drawingBrush;
      break;
    case ERASING:
      res = eraserBrush;
      break;
    case SELECTING:
      res = drawingBrush;
      break;
    case SKETCHING:
      res = drawingBrush;
      break;
    default:
      // Reached only by a mode outside the four handled above.
      throw new Error("No such mode");
    }
    return res;
  }

  // //////////////////////////////
  // private methods
  /**
   * Find any traces that touch the given eraser trace and erase the touched
   * points from them.
   * 
   * @param eraserTrace
   *          is the trace intersected.
   */
  private void eraseByPoint(Trace eraserTrace) {
    // The eraser trace itself is drawn on the ink canvas before the touched strokes are sliced.
    this.inkCanvas.drawTrace(eraserTrace);
    this.repaint();

    // Collect any traces and points that touch the new eraser trace
    HashSet<Trace> tracesToSlice = new HashSet<Trace>();
    HashSet<TracePoint> selectedPoints = new HashSet<TracePoint>();
    for (TracePoint point : eraserTrace) {

      // Each eraser point covers an ellipse 20 pixels across, centred on it.
      eraser.setFrame(point.x - 10, point.y - 10, 20, 20);
      for (Trace potentialCollision : traceList.getErasingCandidates(point)) {
        for (TracePoint traceElement : potentialCollision) {
          if (eraser.contains(traceElement)) {
            // Both sets gather hits from all eraser points, so a trace touched many times is
            // sliced only once.
            tracesToSlice.add(potentialCollision);
            selectedPoints.add(traceElement);
          }
        }
      }
    }

    // Now we consolidate any duplicate affected traces by using a HashSet
    for (Trace hashed : tracesToSlice) {
      erasePoints(hashed, selectedPoints);
    }

  }

  /**
   * Erases (removes) a {@link Collection} of {@link TracePoint}s from a {@link Trace} that they are
   * (at least theoretically) a part of. This method can result in the original
   * {@link Trace} being sliced in order to remove parts of it that are not an
   * element of {@code tracePointsToErase}.
   * 
   * @param original
   *          is the {@link Trace} that we remove {@link TracePoint}s from.
   * @param tracePointsToErase
   *          This is the {@link Collection} of {@link TracePoint}s that we are removing
   *          from {@code original}.
   */
  private void erasePoints(Trace original, Collection<TracePoint> tracePointsToErase) {
    // The walk tracks whether erasable and kept points have been seen so far. The first change
    // between the two splits the trace.
    boolean hasSeenErasable = false;
    boolean hasSeenNonErasable = false;

    int index = 0;

    Trace sliced;
    for (TracePoint point : original) {
      if (tracePointsToErase.contains(point)) {
        if (hasSeenNonErasable) {
          // Cut the trace
          sliced = original.split(index);
          sliced.composeID(getLocalUserID());
          erasePoints(sliced, tracePointsToErase);
          return;
        }
        hasSeenErasable = true;
      } else {
        if (hasSeenErasable) {
          // The leading points were erasable and a kept point starts here. The split piece
          // replaces the original in the trace list.
          sliced = original.split(index);
          if (sliced.getID() == null)
            sliced.composeID(getLocalUserID());
          traceList.addTrace(sliced);
          // The original is removed by ID after the piece is added.
          traceList.removeTrace(original.getID().toString());
          // Recursive to allow multiple non-erasable sections
          erasePoints(sliced, tracePointsToErase);
          return;
        }
        hasSeenNonErasable = true;
      }
      index++;
    }

    // Only a trace whose points were all erasable is removed outright and reported to listeners. A
    // trace with no erasable point is left as it is.
    if (!hasSeenNonErasable && hasSeenErasable) {
      this.traceList.removeTrace(original.getID().toString());
      // Notify listeners that this trace has been erased
      for (LayeredCanvasListener listener : this.listeners) {
        listener.traceRemoved(original);
      }
    }

  }

  public void eraseTrace(Trace trace) {
    // The trace goes onto the redo stack before removal, unless it is a selection or pointer
    // trace.
    addToRedoStack(trace);
    this.traceList.removeTrace(trace.getID().toString());

    if (trace.isHighlighted()) {
      unHighlightTrace(trace);
    }
    // Re-render the canvases, omitting this trace
    this.inkCanvas.clearCanvas();

    // Reinstate accepted traces on the render canvas
    for (Trace acceptedTrace : traceList) {
      // The whole ink canvas is redrawn from the remaining traces, so each erase costs time in
      // proportion to the list size.
      inkCanvas.drawTrace(acceptedTrace);
    }
  }

  /**
   * Remove all the selection lines from the selection canvas.
   */
  private void eraseSelectionPath() {
    this.clearSelectionCanvas();
  }

  /**
   * Erase the line proposal cached on the sketch canvas.
   */
  private void eraseProposedLineSegment() {
    this.clearSketchCanvas();
  }

  // //////////////////////////////////////
  /**
   * @return a reference to the {@link TraceList} contained in this object.
   */
  public TraceList getTraceList() {
    return this.traceList;
  }

  public void setTraceList(TraceList traceList) {
    // null is accepted. The canvas is then just cleared.
    this.traceList = traceList;

    // Re-render the canvas, omitting any removed traces
    this.inkCanvas.clearCanvas();

    if (traceList != null) {
      // Re-render any accepted traces on the canvas
      for (Trace acceptedTrace : traceList) {
        this.inkCanvas.drawTrace(acceptedTrace);
      }
    }

    this.repaint();
  }

  /**
   * @return the distance, in pixels, threshold for partial trace erasing.
   */
  public double getDistanceThreshold() {
    return distanceThreshold;
  }

  /**
   * @param distanceThreshold
   *          The new pixel distance threshold for deletion. Note: should be
   *          non-negative!
   */
  public void setDistanceThreshold(double distanceThreshold) {
    // The value is stored as given.
    this.distanceThreshold = distanceThreshold;
  }

  // ///////////////////////////////////////
  // Maintenance
  /**
   * Clears all the {@link Trace}s from this {@link LayeredCanvas}.
   */
  public void clearInkCanvas() {

    // The first clear of a non-empty list is undoable. The traces move onto the redo stack and
    // canvasCleared is set.
    if (!canvasCleared && !traceList.isEmpty()) {
      // While it may seem that we lose all our traces,
      // we are actually just preparing the canvas for undo.
      // So add the all the traces that have been cleared
      // to the redo stack before the clear canvas is implemented.
      canvasCleared = true;
      // This records the redo stack size before the cleared traces are pushed. The undo loop
      // counts against it.
      itemsInUndoStackBeforeClear = redoStack.size();
      inkCanvas.clearCanvas();
      while (!traceList.isEmpty()) {
        // Traces are moved until the list is empty.
        redoStack.add(traceList.removePreviousTrace());
      }
    } else {
      // A second clear, or a clear of an empty list, discards the redo history and every trace for
      // good.
      canvasCleared = false;
      // So we are here because there are no traces initially or because
      // canvas has been cleared and we are calling this for a second time
      clearUndoStack();
      traceList.clear();
      inkCanvas.clearCanvas();
    }
  }

  /**
   * This procedure clears all things from the selection canvas -- the most
   * prominent ones being the high lighter and the current selection path
   */
  public void clearSelectionCanvas() {
    this.selectionCanvas.clear();
    // The highlight map and the pending selection path are dropped as well as the drawing.
    this.selectionCanvas.clearHashmap();
    this.selectionCanvas.clearCurrentSelectionPath();
  }

  /**
   * Clears lingering items from the {@link SketchCanvas}.
   */
  public void clearSketchCanvas() {
    this.sketchCanvas.clear();
    this.sketchCanvas.clearProposedLineSegment();
    // This resets the line being collected by dispatch.
    this.curLinePath.clear(); // clear the existed log linear trace
  }

  // ///////////////////////
  // Undo Handling
  /**
   * Clears the redo stack.
   */
  public void clearUndoStack() {
    this.redoStack.clear();
  }

  // /////////////////////////////////////////
  // interface things, callbacks from inner components
  public void penUpSideDown() {
    for (LayeredCanvasListener listener : this.listeners) {
      listener.penUpSideDown();
    }
  }

  /**
   * Acts to restore the previous brush in use.
   */
  public void restorePrevBrush() {
    for (LayeredCanvasListener listener : this.listeners) {
      listener.restorePrevBrush();
    }
    // Pending selection and line paths are dropped so a half-drawn stroke is not continued with
    // the restored brush.
    this.curLinePath.clear();
    this.curSelectionPath.clear();
  }

  public void newRenderTrace() {
    renderer.newTrace();
  }

  // connect the point to the current trace on the ink canvas using the active brush
  public void connectPoint(TracePoint point) {
    // Points are drawn with the brush for the current mode and the renderer cached for it.
    this.inkCanvas.connectPoint(renderer, getActiveBrush(), point);
  }

  // //////////////////////////////
  // Render a selection path segment on the selection canvas.
  public void renderSelectionPoint(TracePoint sourcePoint, TracePoint destPoint) {
    this.selectionCanvas.renderSelectionPoint(sourcePoint, destPoint);
  }

  // Render the line proposal on the sketch canvas.
  public void renderLineSegment(TracePoint sourcePoint, TracePoint destPoint) {
    this.sketchCanvas.renderLineSegment(sourcePoint, destPoint);
  }

  /**
   * @param brush
   *          is the brush that has been changed.
   */
  @Override
  public void brushShapeChanged(Brush brush) {
    Renderer newRenderer = brush.getRenderer();
    // The same brush can be both the eraser and the drawing brush, so each cache is checked
    // independently.
    if (eraserBrush == brush) {
      this.eraserRenderer = newRenderer;
    }
    if (drawingBrush == brush) {
      this.drawingRenderer = newRenderer;
    }
    if (getActiveBrush() == brush) {
      this.renderer = newRenderer;
    }
    // All the work is done, but the eraser must be removed if we have moved
    // away from pointer.
    if (!Brush.Shape.pointer.equals(brush.getShape())) {
      // Any eraser highlight is removed once the changed brush is no longer a pointer.
      unHighlightEraser();
    }
  }

  /**
   * This handles if we are switching from the pointer to another tool.
   */
  @Override
  public void switchFromPointer() {
    for (LayeredCanvasListener listener : listeners) {
      listener.sendClearSelectionCanvasSignal();
    }
  }

  /**
   * This handles a change to the size of the canvas. Note: the {@link TraceList} is
   * re-rendered on the canvas in the process.
   * 
   * @param width
   *          is the new width.
   * @param height
   *          is the new height.
   */
  public void resizeCanvas(int width, int height) {
    // If the size is unchanged, setSize fires no new resize event, so a call from ResizeAdapter
    // does not loop.
    this.setSize(width, height);

    // Change the sizes of all the component canvases
    this.imageCanvas.resizeCanvas(width, height);

    this.inkCanvas.resizeCanvas(width, height);

    // The ink canvas is resized first, then every stored trace is drawn on it again, joined to
    // its prior piece as dispatch draws it.
    for (Trace trace : this.traceList) {
      this.inkCanvas.drawTrace(trace, this.traceList.getPreviousTrace(trace));
    }

    this.sketchCanvas.resizeCanvas(width, height);

    this.selectionCanvas.resizeCanvas(width, height);
  }

  /**
   * Completely removes the specified {@link Trace} from this {@link LayeredCanvas}.
   * 
   * @param traceID
   *          is the identifier of {@link Trace} to be removed.
   */
  public void removeTrace(String traceID) {
    Trace removedTrace = traceList.removeTrace(traceID);
    if (removedTrace != null) {
      this.eraseTrace(removedTrace);
    }
  }

  // ////////////////////////////////
  // Undo/Redo
  /**
   * Removes the previous ink {@link Trace} for the local user from the
   * {@link LayeredCanvas} and returns its ID.
   * 
   * @return {@link Trace#getID().toString()} of the removed {@link Trace}, or null if there was no {@link Trace} to
   *         remove
   */
  public String undo() {
    // While traces remain, undo removes only the local user's latest ink trace.
    if (!traceList.isEmpty()) {
      Trace removed = this.removeFromTraceListForUndo();
      if (removed != null) {
        eraseTrace(removed);
        return removed.getID().toString();
      } else {
        // The latest local trace is a selection or pointer trace, so nothing is undone.
        return null;
      }
    }
    // With the list empty after a first clear, undo brings back the cleared traces. It returns
    // their IDs separated by spaces.
    if (canvasCleared) {
      StringBuilder result = new StringBuilder();
      // Use the redo stack to display all traces
      while (redoStack.size() - itemsInUndoStackBeforeClear > 0) {
        Trace retrievedTrace = redoStack.removeLast();
        result.append(retrievedTrace.getID().toString());
        result.append(' ');
        // Restored traces go through the select form of dispatch, so line widths are not scaled
        // again.
        dispatch(retrievedTrace, true);
      }
      // Once the cleared traces are restored, a later clear starts the two-stage cycle again.
      canvasCleared = false; // reset the canvas clear flag
      return result.toString();
    }
    return null;
  }

  /**
   * Pulls one {@link Trace} from the redoStack and returns its id
   * 
   * @return {@link Trace#getID().toString()} of redo trace, or null if there
   *         are no traces left to redo.
   */
  public String redo() {
    // peek only tests for an empty stack. The trace taken is the most recently pushed one. Redo is
    // blocked while a clear is pending, because those traces come back through undo.
    if ((redoStack.peek() != null) && !canvasCleared) {
      Trace tr = redoStack.removeLast();
      dispatch(tr, true);
      return tr.getID().toString();
    } else {
      return null;
    }
  }

  /**
   * Redoes the {@link Trace} with the given identifier.
   * 
   * @param redoTraceID
   *          identifier of trace to be redone, which is as called by {@link Trace#getID().toString()}.
   */
  public void redo(String redoTraceID) {
    if ((redoStack.peek() != null) && !canvasCleared) {
      Trace tr;

      // The newest matching entry is found first.
      for (Iterator<Trace> i = redoStack.descendingIterator(); i.hasNext();) {

        tr = i.next();
        if (tr.getID().toString().equals(redoTraceID)) {

          // Remove the specified redoTrace
          log.fine("Removing from stack: " + tr);
          redoStack.remove(tr);
          dispatch(tr, true);
          // The stack was changed during iteration, so the loop must stop here.
          break;
        }
      }
    }
  }

  /**
   * Adds the given {@link Trace} object to the redoStack object, which is being used
   * as a place to dispose of erased {@link Trace}s. If the {@link Trace} was drawn
   * with the selection or pointer brush, it is not added to the redoStack object.
   * 
   * @param trace
   *          the {@link Trace} to be added.
   */
  private void addToRedoStack(Trace trace) {
    // To avoid complications with undo and redo caused by
    // operations on the selection or pointer brush, the
    // redo stack will not be updated when the traces are affected
    // by the selection or pointer tool.
    if (!trace.getBrush().getShape().equals(Brush.Shape.selection)
        && !trace.getBrush().getShape().equals(Brush.Shape.pointer)) {
      this.redoStack.add(trace);
    }
  }

  private Trace removeFromTraceListForUndo() {
    // getPreviousInkTrace looks only at the local user's traces.
    Trace removed = this.traceList.getPreviousInkTrace(this.getLocalUserID());
    // Selection and pointer traces are not undone.
    if ((removed != null) && !removed.getBrush().getShape().equals(Brush.Shape.selection)
        && !removed.getBrush().getShape().equals(Brush.Shape.pointer)) {
      return this.traceList.removeTrace(removed.getID().toString());
    } else {
      return null;
    }
  }

  /**
   * Get a reference to the {@link ink.canvas.ImageCanvas}.
   * 
   * @return the image canvas associated with this
   */
  public ImageCanvas getImageCanvas() {
    return imageCanvas;
  }
  
  // //////////////////////////////////////
  // HANDLE PIE MENU EVENTS

  @Override
  public void pieMenuCommandIssued(PieMenuEvent event) {
    switch (event.getPieMenuCommand()) {
    case Copy:
      // Copy, Cut and Delete act on the traces chosen by the latest selection stroke in dispatch.
      copySelectedTraces(selectedTraces);
      break;

    case Cut:
      cutSelectedTraces(selectedTraces);
      break;

    case Paste:
      // For Paste, the event argument is the destination point.
      pasteSelectedTraces((Point2D) event.getArgument());
      break;

    case Delete:
      deleteSelectedTraces(selectedTraces);
      break;

    default:
      System.err.println("No match is found for " + event.getPieMenuCommand().toString());
      break;
    }
  }

  private void deleteSelectedTraces(List<Trace> selections) {
    StringBuilder tids = new StringBuilder();
    for (Trace trace : selections) {
      // Each trace is erased locally, which also puts it on the redo stack.
      eraseTrace(trace);
      tids.append(trace.getID() + " ");
    }
    // Listeners are told only when at least one trace was deleted. All IDs go in a single
    // space-separated call.
    if (tids.toString() != null && !tids.toString().equals("")) {
      for (LayeredCanvasListener listener : listeners) {
        listener.tracesDeleted(tids.toString());
      }
    }
  }

  private void cutSelectedTraces(List<Trace> traces) {
    // The copy comes first so the clipboard still holds the traces after they are erased.
    copySelectedTraces(traces);
    deleteSelectedTraces(traces);
  }

  private void copySelectedTraces(List<Trace> selectedTraces) {
    // An empty selection leaves the clipboard as it was.
    if (!selectedTraces.isEmpty()) {
      TraceSelection selection = new TraceSelection(selectedTraces);
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
    }
  }

  private void pasteSelectedTraces(Point2D destinationLocation) {
    Object content = getClipboardContent();
    if (content != null) {
      List<Trace> traces = new LinkedList<Trace>();

      // copy traces
      for (Trace trace : (List<Trace>) content) {
        // Each pasted trace is a clone with its ID rebuilt from the copied user ID. It is stamped
        // with the current time and zero duration.
        Trace copy = trace.clone();
        copy.composeID(copy.getID().getUserID());
        copy.setStartTime(System.currentTimeMillis());
        copy.setDuration(0l);
        traces.add(copy);
      }
      Point2D.Float tracesLocation = new Point2D.Float(getTracesBounds(traces).x,
          getTracesBounds(traces).y);

      // The shift moves the top-left corner of the combined bounds onto the destination. Bounds at
      // (40, 60) and a destination of (100, 100) give a shift of (60, 40).
      float xShift = (float) destinationLocation.getX() - tracesLocation.x;
      float yShift = (float) destinationLocation.getY() - tracesLocation.y;
      for (Trace trace : traces) {
        // A scale of 1 keeps the size. Only the shift is applied.
        trace.scaleAndShift(1, xShift, yShift);
        // Pasted traces are drawn locally and then reported to listeners as captured.
        dispatch(trace);
        for (LayeredCanvasListener listener : listeners) {
          listener.traceCaptured(trace);
        }
      }
    }
  }

  /**
   * This method gets the bounds of all the given traces, that is, the point at
   * top left corner and the point at the bottom right corner.
   * 
   * @return the bounds of all the traces
   */
  private Rectangle2D.Float getTracesBounds(List<Trace> traces) {
    // null is returned for a null or empty list.
    if (traces == null || traces.isEmpty()) {
      return null;
    }
    Rectangle2D.Float bounds = null;
    for (int i = 0; i < traces.size(); i++) {
      if (i == 0) {
        bounds = traces.get(i).getBounds();
      } else {
        Rectangle2D.Float.union(bounds, traces.get(i).getBounds(), bounds);
      }
    }
    return bounds;
  }

  private Object getClipboardContent() {
    Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    // null is returned when the clipboard is empty, has no content in this flavor, or retrieval
    // fails.
    if (content != null && content.isDataFlavorSupported(CANVAS_DATA_FLAVOR)) {
      try {
        return content.getTransferData(CANVAS_DATA_FLAVOR);

      } catch (UnsupportedFlavorException e) {
        log.warning("Clipboard data is not supported on Layered Canvas --- "
            + e.toString());
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  public void pieMenuDisappeared() {
    // Closing the pie menu drops the highlights and the collected selection path.
    this.unHighlightAllTraces();
    this.curSelectionPath.clear();
  }

  private void switchFromSelectionTool() {
    this.selectionCanvas.hidePieMenu();
  }

  // inner classes
  /**
   * To notify {@link LayeredCanvas} an item when its size has changed.
   * 
   */
  private class ResizeAdapter extends ComponentAdapter {
    private int width;

    private int height;

    @Override
    public void componentResized(ComponentEvent e) {
      // The size is read from the event's component before resizeCanvas is called.
      this.width = e.getComponent().getWidth();
      this.height = e.getComponent().getHeight();
      LayeredCanvas.this.resizeCanvas(this.getWidth(), this.getHeight());
    }

    public int getWidth() {
      return this.width;
    }

    public int getHeight() {
      return this.height;
    }
  }
  
}
