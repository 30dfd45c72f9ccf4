package ink.elements;

import ink.brushes.Renderer;
import ink.forms.parser.Symbol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * A single pen stroke made of timed trace points.
 */
public class Trace
    implements
        Iterable<TracePoint>, Comparable<Trace>, Cloneable, Serializable {

    /** The strokes continuation type */
    public static enum Continuation {
        begin,
        middle,
        end };

    private static final long serialVersionUID = -611353655456168020L;


    /** The normalization weight for this trace */
    private double normalizationWeight;
    /** The normalized coefficients of this trace */
    private byte[] coefs;
    private double coefX0;
    private double coefY0;

	private static long traceCounter=0;

    private Dimension dim;

    /** Ink continuation tag */
    private Continuation continuation;

    /**
     * list of TracePoint objects that describe the trace
     */
    private List<TracePoint> _points;

    /**
     * The traces brush
     */
    private Brush _brush;

    /**
     * The time when this trace has started
     */
    private long _startTime;

    /**
     * The trace length in milliseconds
     */
    private long _duration;

    /**
     * Extremal coordinate values of the trace
     */
    private float _minX, _minY, _maxX, _maxY;

    /**
     * The renderer to use for drawing the strokes on a canvas
     */
    private Renderer _renderer;

    /**
     * The traces ID
     */
    private TraceID id;

    /**
     *  ID of the preceding piece of a continued trace
     */
    private TraceID priorID;

    /**
     *  Whether this trace is highlighted.
     */
    private boolean isHighlighted = false;
    /**
     * Creates a new <code>Trace</code> instance.
     *
     */
    public Trace() {
        this(new LinkedList<TracePoint>());
    }


    /**
     * create trace from list of points
     */
    public Trace(List<TracePoint> pointList) {
        // The list is stored as given, not copied, so later add or split calls change the caller's
        // list as well.
        _points = pointList;

        _startTime = -1;
        _duration = -1;
        dim = new Dimension();

        // default brush for new traces
        setBrush(new Brush());

        // calc bounds of this trace
        resetBounds();

        for (TracePoint p : _points) {
            applyBounds(p);
        }

        // set default normalization weight to 0.0
        setNormalizationWeight(0.0);
    }

    /**
     * Creates a new <code>Trace</code> instance.
     *
     */
    public Trace(Dimension dim) {
        this();
        // This replaces the Dimension made by the no-argument constructor, so the caller's object
        // is kept and later setDimension calls write into it.
        this.dim = dim;
    }

    public void setDimension(Dimension d)
    {
    	// Writes into the existing Dimension instead of replacing it, so every holder of that
    	// object sees the new size.
    	dim.width = d.width;
    	dim.height = d.height;
    }

    public Dimension getDimension()
    {
    	return dim;
    }

    /**
     * adds the TracePoint object to the trace
     *
     * @param p a TracePoint object
     */
    public void add(TracePoint p) {
        _points.add(p);
        applyBounds(p);
    }

    /**
     * Internal Method call to adapt the bounding coordinates
     * when adding a new TracePoint object to the trace
     * @param p the point to add
     */
    private void applyBounds(TracePoint p) {
        // _minX == _maxX == -1 marks "no bounds yet", so the first point seeds all four bounds and
        // later points only widen them.
        if (_minX != -1.0f || _maxX != -1.0f) {
            if (p.x < _minX) {
                setMinX(p.x);
            } else if (p.x > _maxX) {
                setMaxX(p.x);
            }
            if (p.y  < _minY) {
                setMinY(p.y);
            } else if (p.y > _maxY) {
                setMaxY(p.y);
            }
        } else {
            // A lone point gets a 1.1 margin on each side, e.g. a point at (5, 5) gives bounds
            // 3.9..6.1 in both axes.
            _minX = p.x - 1.1f;
            _minY = p.y - 1.1f;
            _maxX = p.x + 1.1f;
            _maxY = p.y + 1.1f;
        }
    }

    /**
     * reset extremal bounding coordinates
     * usually called if trace is manipulated
     */
    private void resetBounds() {
        // All four fields go to the -1 marker so the next applyBounds call seeds the bounds from
        // its point.
        _minX = -1.0f;
        _minY = -1.0f;
        _maxX = -1.0f;
        _maxY = -1.0f;
    }



    /**
     * Sets the start time of the trace.
     *
     * @param t a <code>long</code> value, not negative
     */
    public void setStartTime(long t) {
        if (t < 0) {
            throw new IllegalArgumentException("time < 0");
        }
        _startTime = t;
    }

    /**
     * Returns the start time of the trace.
     *
     * @return a <code>long</code> value
     */
    public long getStartTime() {
        return _startTime;
    }

    /**
     * Sets the brush and takes its renderer.
     *
     * @param brush The associated brush
     */
    public void setBrush(Brush brush) {
        _brush = brush;
        _renderer = brush.getRenderer();
    }

    /**
     * Retrieve brush associated with trace
     */
    public Brush getBrush() {
        return _brush;
    }


    public TraceID getID()
    {
    	return id;
    }

    public void composeID(String userID)
    {
    	// traceCounter is static and shared by all traces, so each composed ID gets the next index
    	// across the whole program.
    	this.setID(new TraceID(userID, UUID.randomUUID(), traceCounter++, dim));
    }

    public void composeID(String userID, UUID id)
    {
    	// Keeps the given UUID's value, so pieces of one trace share user and UUID and differ only
    	// in their counter index.
    	this.setID(new TraceID(userID, UUID.fromString(id.toString()), traceCounter++, dim));
    }

    public void setPriorTraceID(TraceID id){
    	this.priorID = id;
    }

    public TraceID getPriorTraceID()
    {
    	return priorID;
    }

    public void setID(TraceID id)
    {
    	this.id = id;
    }


    /**
     * Sets the duration of the trace.
     *
     * @param dur a <code>long</code> value, not negative
     */
    public void setDuration(long dur) {
        if (dur < 0) {
            throw new IllegalArgumentException("duration < 0");
        }
        _duration = dur;
    }

    /**
     * Returns the duration of the trace.
     *
     * @return a <code>long</code> value
     */
    public long getDuration() {
        return _duration;
    }

    private void setMinX(float minX) {
        this._minX = minX;
    }

    private void setMinY(float minY) {
        this._minY = minY;
    }

    private void setMaxX(float maxX) {
        this._maxX = maxX;
    }

    private void setMaxY(float maxY) {
        this._maxY = maxY;
    }

    public float getMinX() {
        return _minX;
    }

    public float getMinY() {
        return _minY;
    }

    public float getMaxX() {
        return _maxX;
    }

    public float getMaxY() {
        return _maxY;
    }


    public boolean contain(TracePoint p) {
        if (_minX <= p.x && p.x <= _maxX && _minY <= p.y && p.y <= _maxY)
            return true;

        return false;
    }

    public boolean intersect(Trace trace) {
        if (trace.getMaxX() > _minX && trace.getMaxY() > _minY && trace.getMinX() < _maxX && trace.getMinY() < _maxY)
            return true;

        return false;
    }

    public List<TracePoint> getPointList() {
        return _points;
    }

    public TracePoint getStartPoint() {
        if (isEmpty())
            return null;

        return getPointList().get(0);
    }

    public TracePoint getEndPoint() {
        if (isEmpty())
            return null;

        return getPointList().get(size() - 1);
    }

    /**
     * Points from index on move into the returned trace. Speed is duration divided by point count
     * in long arithmetic before widening, e.g. 100 ms over 30 points gives 3, not 3.33. An empty
     * trace throws ArithmeticException.
     */
    public Trace split(int index) {
        // get average draw speed
        double locSpeed = getDuration() / getPointList().size();

        // split off trace
        List<TracePoint> local = getPointList();

        LinkedList<TracePoint> sl2 = new LinkedList<TracePoint>();
        // Removes in place from this trace's own list, so this trace keeps points 0..index-1.
        while (local.size() > index) {
            TracePoint p = local.remove(index);
            sl2.add(p);
        }

        resetBounds();

        for (TracePoint p : this) {
            applyBounds(p);
        }

        // Both durations are re-estimated from point counts, e.g. 3 ms per point times 10
        // remaining points gives 30 ms.
        setDuration((long)(getPointList().size() * locSpeed));

        // The new trace starts where this shortened trace now ends.
        Trace strk2 = new Trace(sl2);

        // TODO: das hier noch ueberarbeiten
        strk2.setStartTime(getStartTime() + getDuration());
        strk2.setDuration((long)(strk2.getPointList().size() * locSpeed));

        strk2.setBrush(_brush.clone());
        strk2.setHighlighted(this.isHighlighted());
        return strk2;
    }

    public LinkedList<Trace> splitIntoPieces(long pieceLengthInMS) {
        LinkedList<Trace> result = new LinkedList<Trace>();

        // An empty or zero-length trace is returned as itself, not a copy, with no continuation
        // set.
        if(this.getDuration() == 0 || this.size() == 0){
        	result.add(this);
        }else{
            // Windows are [first, first + piece] with both ends inclusive in selectAPiece, so a
            // point exactly on a boundary goes into two pieces. With piece 100 and timestamps
            // 0..250 the windows are 0-100, 100-200 and 200-300.
            long lastFinal = getPointList().get(0).ts + pieceLengthInMS;
            // Stops once a window starts after the last timestamp. A piece length of zero or less
            // fails the first test, so the result is empty.
            for(long first = getPointList().get(0).ts; (first < lastFinal && first <= getPointList().get(getPointList().size()-1).ts); first+= pieceLengthInMS, lastFinal += pieceLengthInMS){
            	result.add(selectAPiece(first,lastFinal));
            }
        }

        // Setup continuation using the ink forms format
        if (result.size() == 1) {
            return result;
        } else {
            // Pieces after the first point back to their predecessor by ID, which gives the begin,
            // middle and end chain that toInkML writes.
            for (int i = 0; i < result.size(); i++) {
                if (i == result.size() - 1) {
                    // Trace is the last of the strokes so it ends
                    result.get(i).setContinuation(Trace.Continuation.end);
                    result.get(i).setPriorTraceID(result.get(i - 1).getID());
                } else if (i == 0) {
                    // Trace is the first of the strokes so it begins
                    result.get(i).setContinuation(Trace.Continuation.begin);
                } else {
                    // For all other cases
                    result.get(i).setContinuation(Trace.Continuation.middle);
                    result.get(i).setPriorTraceID(result.get(i - 1).getID());
                }
            }
        }

        return result;
    }

    /**
     * Points must be in ascending timestamp order, because the loop stops at the first point past
     * end. This trace needs an ID, since the piece's ID is built from it.
     */
    private Trace selectAPiece(long start, long end) {
    	// Don't create traces that have no trace points
    	if (this.size() == 0)
    		return null;
    	if (start >= end)
    		return null;

    	Trace piece = new Trace(this.getDimension());
    	for (TracePoint p : this) {

    		if (p.ts < start)
    			continue;

    		if (p.ts > end)
    			break;

    		piece.add(p);
    	}

    	// A window with no points still yields a trace, timed from the window itself.
    	if (piece.size() != 0) {
    		piece.setStartTime(piece.getPointList().get(0).ts);
    		piece.setDuration(piece.getPointList().get(piece.size() - 1).ts - piece.getStartTime());
    	} else {
    		piece.setStartTime(start);
    		piece.setDuration(end - start);
    	}

    	piece.setBrush(this.getBrush().clone());
    	piece.setHighlighted(this.isHighlighted());
    	piece.composeID(this.getID().getUserID(), this.getID().getUUID());

    	return piece;
    }


    /**
     * A scale of zero or less is ignored. Otherwise bounds are rebuilt from the moved points.
     */
    public void scaleAndShift(float scale, float shiftX, float shiftY) {
        if (scale <= 0)
            return;

        resetBounds();

        for (TracePoint p : _points) {
            p.x = p.x * scale + shiftX;
            p.y = p.y * scale + shiftY;

            applyBounds(p);
        }

    }
    /**
     * Returns the string form of the trace ID.
     *
     * @return a <code>String</code> value
     */
    public String toString() {
        return String.valueOf(this.getID());
    }

    /**
     * Draws at most numPoints leading points, to replay a trace up to a given point.
     */
    public void draw(Graphics2D g,int numPoints) {
        // draw each trace using its brush properties

        Iterator<TracePoint> pt = this.iterator();

        // The cached renderer is replaced whenever it cannot render the current brush.
        if (_renderer == null || !_renderer.canRender(_brush))
            _renderer = _brush.getRenderer();

        _renderer.newTrace();
        for(int i=0;i<numPoints && pt.hasNext();i++){
           TracePoint p = pt.next();
           _renderer.connectPoint(g,_brush, p);
        }
    }

    public void draw(Graphics2D g) {
        // draw each trace using its brush properties
        if (_renderer == null || !_renderer.canRender(_brush))
            _renderer = _brush.getRenderer();

        _renderer.drawTrace(g, this);
    }

    /**
     * Draws the trace, joined to the preceding trace if it continues it.
     *
     * @param g a <code>Graphics2D</code> value
     * @param precedingTrace a <code>Trace</code> value
     */
    public void draw(Graphics2D g, Trace precedingTrace) {
    	 // With a preceding trace, only middle or end pieces are drawn, joined to it. A begin or
    	 // untagged trace draws nothing in that case.
    	 if (this._renderer == null || !this._renderer.canRender(this._brush))
             this._renderer = this._brush.getRenderer();

        if (precedingTrace != null){
        	if (getContinuation()!=null && (getContinuation().equals(Continuation.middle)||getContinuation().equals(Continuation.end))){
        		this._renderer.concatTrace(g, precedingTrace, this);
        	}
        }else {
            this._renderer.drawTrace(g, this);
        }
    }

    /**
     * Hides the trace by drawing it in the background color,
     * then restores the brush color
     */
    public void disappear(Graphics2D g) {
        // Draws over the trace in the background color, then puts the brush color back.
        Color col = _brush.getColor();
        _brush.setColor(g.getBackground());
        this.draw(g);
        _brush.setColor(col);
    }
    /**
     * Returns the trace points
     */
    public Iterator<TracePoint> iterator() {
        return _points.iterator();
    }

    public int size() {
        if (_points == null)
            return 0;

        return _points.size();
    }

    /**
     * Returns true if the receiver contains no elements.
     *
     * @return <tt>true</tt> if the receiver contains no elements.
     */
    public boolean isEmpty() {
        if (this.size() == 0 )
            return true;

        return false;
    }


    public String toInkML() {
        StringBuilder sb = new StringBuilder();

        // timeOffset and duration are written as stored, so unset values appear as -1.
        sb.append("<trace xml:id=\"").append(getID().toString()).append("\" ").append("timeOffset=\"").append(getStartTime()).append("\" ").append("duration=\"").append(getDuration()).append("\"");

        if (getContinuation() != null) {
            // Trace has an ink format continuation tag
            sb.append(" continuation=\"" + getContinuation() + "\"");
            if (getContinuation().equals(Continuation.middle) || getContinuation().equals(Continuation.end)) {
            	// If the trace is a 2nd,3rd, etc. part of the trace, it has a prior ref
            	if (getPriorTraceID() != null) {
            		sb.append(" priorRef=\"" + getPriorTraceID().toString() + "\"");
            	}
            }

        }

        sb.append(">");

        // Points are written as "x y f ts" joined by ", ", e.g. "1.0 2.0 0.5 10, 3.0 4.0 0.5 20".
        int ndx = 0;
        for (TracePoint p : this) {
            if (ndx == 0) {
                sb.append(p.x).append(' ').append(p.y).append(' ').append(p.f).append(' ').append(p.ts);
            } else {
                sb.append(',').append(' ').append(p.x).append(' ').append(p.y).append(' ').append(p.f).append(' ').append(p.ts);
            }
            ndx++;
        }
        sb.append("</trace>");

        return sb.toString();
    }

    public String toInkMLStreaming(){
    		String brushInkML = _brush.toInkML();
    		String ret = "<context traceFormatRef=\"#XYPT\">"+brushInkML+"</context>";
    		ret += this.toInkML();
    		return ret;
    }
    /**
     * Creates a trace from an inkml trace, transformed by its canvas transform.
     *
     * @param ct the inkml trace
     * @return the new trace
     */
    public static Trace fromInkML(ink.external.inkml.Trace ct) {
    	// Clone the trace before applying the transform to the copy, and not
    	// the original trace.
		ink.external.inkml.Trace trace= ct.clone();
    	// Only the clone is transformed, so the caller's inkml trace keeps its coordinates.
    	if (trace != null)
    		trace.transformByCanvasTransform(trace.getAssociatedContext().getCanvasTransform(), true);
    	else
    		System.out.println("Unable to clone the inkml trace");
        return retrieveXYPTTraceData(trace); // Short for x, y, pressure and time stamp
    }

    /**
     * Retrieve the trace data from a transformed ink ml trace.
     *
     * @param trace The inkml trace from which to extract the data
     * @return      A new trace containing the trace data from the inkML trace.
     */
    private static Trace retrieveXYPTTraceData(ink.external.inkml.Trace trace) {
        Trace newTrace = new Trace();

        LinkedHashMap<?, ?> data = trace.getTraceData();

        // X, Y and T must be present and at least as long as X. Every value is parsed from its
        // string form.
        ArrayList<?> xstrokes = (ArrayList<?>) data.get("X");
        ArrayList<?> ystrokes = (ArrayList<?>) data.get("Y");
        ArrayList<?> pstrokes = (ArrayList<?>) data.get("P");
        ArrayList<?> tstrokes = (ArrayList<?>) data.get("T");

        for (int i = 0; i < xstrokes.size(); i++) {
            TracePoint tp = new TracePoint();
            tp.x = Float.parseFloat(xstrokes.get(i).toString());
            tp.y = Float.parseFloat(ystrokes.get(i).toString());
            // Missing pressure data defaults every point to 0.5.
            if (pstrokes != null)
                tp.f = Float.parseFloat(pstrokes.get(i).toString());
            else
                tp.f = 0.5f;
            tp.ts = Long.parseLong(tstrokes.get(i).toString());

            newTrace.add(tp);
        }
        // Duration and start time must not be negative, or their setters throw
        // IllegalArgumentException.
        newTrace.setID(TraceID.resolveTraceID(trace.getId()));

        /////////////////
        // reconstruct context
        newTrace.setDuration(trace.getDuration());
        newTrace.setStartTime(trace.getTimeOffset());
        // setBrush also replaces the renderer with the new brush's own.
        newTrace.setBrush(Brush.fromInkML(trace.getAssociatedContext().getBrush()));
        newTrace.setDimension(TraceID.resolveDimension(trace.getId()));

        if(trace.getContinuation() != null){
           	newTrace.setContinuation(trace.getContinuation().toString());
           	// toInkML leaves priorRef out when the piece has no prior id (a pasted copy)
           	if ((newTrace.getContinuation().equals(Continuation.middle) || newTrace.getContinuation().equals(Continuation.end)) && trace.getPriorRef() != null) {
           		newTrace.setPriorTraceID(TraceID.resolveTraceID(trace.getPriorRef()));
           	}
        }

        return newTrace;
    }

    /**
     * @param normalizationWeight The normalizationWeight to set.
     */
    public void setNormalizationWeight(double normalizationWeight) {
        this.normalizationWeight = normalizationWeight;
    }

    /**
     * @return Returns the normalizationWeight.
     */
    public double getNormalizationWeight() {
        return normalizationWeight;
    }

    public void setCoefs(byte[] coefs){
    	this.coefs = coefs;
    }
    public byte[] getCoefs(){
    	// Coefficients are computed lazily by Symbol.computeLS the first time they are read.
    	if (coefs == null)
    		Symbol.computeLS(this);
    	return coefs;
    }
    public void setCoefX0(double x0){
    	this.coefX0 = x0;
    }
    public double getCoefX0(){
    	return coefX0;
    }
    public void setCoefY0(double y0){
    	this.coefY0=y0;
    }
    public double getCoefY0(){
    	return coefY0;
    }
    public double[] getXCoordsHP()
    {
        double[] temp=new double[size()];
        for(int i=0;i<size();i++)
            temp[i]=this.getPointList().get(i).getX();
        return temp;
    }
    /**
     * Coordinates are rounded to the nearest integer, not truncated.
     */
    public int[] getXCoords()
    {
    	int[] temp=new int[size()];
        for(int i=0;i<size();i++)
        {
            temp[i]=Math.round((float)this.getPointList().get(i).getX());
        }
        return temp;
    }
    public double[] getYCoordsHP()
    {
        double[] temp=new double[size()];
        for(int i=0;i<size();i++)
            temp[i]=this.getPointList().get(i).getY();
        return temp;
    }
    public int[] getYCoords()
    {
        int[] temp=new int[size()];
        for(int i=0;i<size();i++)
        {
            temp[i]=Math.round((float)this.getPointList().get(i).getY());
        }
        return temp;
    }

    public Rectangle2D.Float getBounds(){
    	return new Rectangle2D.Float(getMinX(), getMinY(), getMaxX()-getMinX(), getMaxY()-getMinY());
    }
    public void applyProjection(){
    	float factor = 0;

    	// Divides by the longer side, so that side maps to 0..1. For 800x600 the factor is 800 and
    	// (400, 300) becomes (0.5, 0.375).
    	if (dim.width > 0 || dim.height > 0){
    		// divide by the larger side of the dimension
    		if (dim.width >= dim.height){
    			factor = dim.width;
    		} else {
    			factor = dim.height;
    		}

    		resetBounds();
    		for (TracePoint p : this){
    			p.x /= factor;
    			p.y /= factor;

    			applyBounds(p);
    		}
    	}
    }

    /**
     * A factor of zero or less is ignored. Otherwise bounds are rebuilt from the scaled points.
     */
    public void transform(float factor){
    	if (factor <= 0)
    		return;

    	 resetBounds();
    	 for (TracePoint p : this){
			p.x *= factor;
			p.y *= factor;

			applyBounds(p);
		}
	}

    /**
     * Takes ";"-separated byte values, each in -128..127, plus "weight;x0;y0" in extra.
     */
    public void setCoefs(String xcoefs,String ycoefs,String extra)
    {
        String[] xc = xcoefs.split(";");
        byte[] xcb=new byte[xc.length];
        for(int i =0;i<xc.length;i++)
        {
           xcb[i]=Byte.parseByte(xc[i]);
        }
        String[] yc=ycoefs.split(";");
        byte[] ycb=new byte[yc.length];
        for(int i =0;i<yc.length;i++)
        {
            ycb[i]=Byte.parseByte(yc[i]);
        }
        // The array has a fixed 20 slots, so at most 10 x/y pairs fit.
        byte[] coefsb=new byte[20];
        for(int i=0;i<xcb.length;i++)
        {
            // Pairs are interleaved, e.g. x "1;2" and y "3;4" give 1, 3, 2, 4 followed by zeros.
            coefsb[i*2]=xcb[i];
            coefsb[i*2+1]=ycb[i];
        }
        this.setCoefs(coefsb);
        xc=extra.split(";");
        this.setNormalizationWeight(Double.parseDouble(xc[0]));
        this.setCoefX0(Double.parseDouble(xc[1]));
        this.setCoefY0(Double.parseDouble(xc[2]));
    }

    /**
     * @param c ink parser continuation property
     */
    public void setContinuation(Continuation c) {
        this.continuation = c;
    }

    /**
     * @param c name of the ink parser continuation property
     */
    public void setContinuation(String c) {
        // The name must match an enum constant exactly (begin, middle or end), or valueOf throws
        // IllegalArgumentException.
        this.continuation = Continuation.valueOf(c);
    }


    /**
     * @return continuation ink parser continuation property
     */
    public Continuation getContinuation() {
        return this.continuation;
    }

    /**
     * Swaps in the given brush only for this draw.
     */
    public void highlight(Graphics2D g, Brush b) {
    	  Renderer r = b.getRenderer();
          Brush oldBrush= this.getBrush();
          this.setBrush(b);
          r.drawTrace(g, this);
          // Restoring the brush also resets the renderer to the old brush's own, not to the
          // instance cached before.
          this.setBrush(oldBrush);
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    /**
     * An empty trace gives Double.MAX_VALUE.
     */
    public double getDistance(TracePoint p) {
        double distance = Double.MAX_VALUE;

        for (TracePoint tp : this) {
            if (p.distance(tp) < distance)
                distance = p.distance(tp);
        }

        return distance;
    }

    /**
     * Returns the distance between two traces.
     * Returns 0.0 if the traces intersect.
     * @param otherTrace the other trace
     * @return the smallest distance of a point of this trace to the other trace
     */
    public double getDistance(Trace otherTrace) {
    	double distance = Double.MAX_VALUE;

        // Overlapping bounding boxes count as distance 0, even if the strokes themselves never
        // meet.
        if (this.intersect(otherTrace))
        	return 0.0;

        for (TracePoint tp : this) {
            if (otherTrace.getDistance(tp) < distance)
                distance = otherTrace.getDistance(tp);
        }

        return distance;
    }

    /**
     * Orders traces by start time, so unset traces (-1) sort first. Two zero start times compare
     * equal.
     */
    @Override
    public int compareTo(Trace trace) {

    	if(trace == null) {
    		throw new NullPointerException("The trace to compare to was null."); 
    	}
    	
    	if(this.getStartTime() == 0 && trace.getStartTime() == 0) {
    		
    		if(this.getStartTime() == 0 && trace.getStartTime() == 0) {
    			return 0;
    		} else if(this.getStartTime() == 0) {
    			return -1;
    		} else {
    			return 1;
    		}
    		
    	} else if(this.getStartTime() < trace.getStartTime()) {
    		
    	    return -1;
    	} else if(this.getStartTime() > trace.getStartTime()) {
    		
    		return 1;
    	}
    	return 0;
    	
    }
    
    /**
     * Copy of the trace; points, brush and renderer are cloned, coefficients and ID are shared.
     */
    @Override
    public Trace clone() {
    	Trace trace = null;

    	try {
    		trace = (Trace)super.clone();

    		trace.setNormalizationWeight(this.getNormalizationWeight()); // no double pointer        	
    		// Coefficients are read through getCoefs, so they may be computed here. The array
    		// itself is shared with the copy.
    		trace.setCoefs(this.getCoefs());      // shared as well
    		trace.setCoefX0(this.getCoefX0());
    		trace.setCoefY0(this.getCoefY0());

    		trace.dim = (Dimension)this.dim.clone();

    		trace.setContinuation(this.getContinuation());

    		// Points get a fresh list of copies, so changes to the copy's points leave this trace
    		// unchanged.
    		trace._points = new LinkedList<TracePoint>();
    		for (TracePoint p: this) {
    			trace.add((TracePoint)p.clone());
    		}
    		
    		trace.setBrush(this.getBrush().clone());
    		trace._startTime = this._startTime;
    		trace._duration = this._duration;

    		trace.setID(this.getID());
    		// The renderer must not be null here.
    		trace._renderer = this._renderer.clone();

    		trace.setHighlighted(this.isHighlighted());

    	} catch (CloneNotSupportedException e) {
    		e.printStackTrace();
    	}

    	// Returns null only if the clone call fails.
    	return trace;
    }

	/**
	 * Removes the tracepoints of this trace except the ones with the indices given in the integer
	 * array. After removal the list of
	 * tracepoints will consists only of the tracepoints in the given indices.
	 * The list indices start at 0 (zero) and end with the length minus 1 as the index.
	 * 
	 * @param indices the indices of the traces points to keep
	 */
	public void removeAllTracePointsExcept(int... indices) {
		// With no indices, all points are dropped and the duration becomes 0, while the start time
		// is kept.
		if (indices.length == 0) {
			this._points.clear();
			this.setDuration(0l);
			this.resetBounds();
		} else {
			// A copy keeps the old points readable after this list is cleared.
			final Trace duplicate = this.clone();
			
			this._points.clear();
			this.resetBounds();
			
			// Indices are taken in the given order, and a repeated index keeps that point twice. A
			// bad index throws after the list is cleared, leaving only the points added before it.
			for (final int index : indices) {
				if (index < 0) {
					throw new IndexOutOfBoundsException("No index of a point to keep may be negative. ");
				}
				if (index >= duplicate.size()) {
					throw new IndexOutOfBoundsException("No index of a point to keep may be greater than the index of the last point in the trace. ");
				}
				this.add(duplicate.getPointList().get(index));
			}
			// Timing is taken from the kept points' first and last timestamps.
			this.setStartTime(this.getStartPoint().ts);
			this.setDuration(this.getEndPoint().ts - this.getStartPoint().ts);
		}
	}
  
}// Trace
