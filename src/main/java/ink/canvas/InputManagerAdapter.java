/*
 * Turns pen input into traces drawn on and reported to a LayeredCanvas. A button press calls
 * startPoint to open a trace; each ink point is clamped to the canvas, then routed by input mode
 * to addPoint, addSelectionPoint or addLinePoint, which append it to currentTrace and, unless
 * whole strokes are sent, to the chunk traceToSend. That chunk is handed to traceCaptured each
 * time the canvas interval elapses, forming a linked begin/middle/end chain. Release sends the
 * stroke or its last chunk and clears both traces; checkInputMode flips into erasing and back as
 * the pen kind or button changes.
 */
package ink.canvas;

import ink.elements.Brush;
import ink.elements.Trace;
import ink.elements.TraceID;
import ink.elements.TracePoint;

import java.awt.Dimension;
import java.awt.geom.Ellipse2D;
import java.util.Iterator;

import jpen.PButton;
import jpen.PKind;
import jpen.PLevel;
import jpen.PLevelEvent;
import jpen.Pen;

public class InputManagerAdapter {
	private LayeredCanvas layeredCanvas;
	private boolean isPenUpSideDown;
	private Trace currentTrace;
	private Trace traceToSend;
	public InputManagerAdapter(LayeredCanvas layeredCanvas)
	{
		this.layeredCanvas = layeredCanvas;
		this.isPenUpSideDown = false;
	}
	/**
	 * On press, the canvas mode is converted to InputMode by name and all four modes open a trace;
	 * a mode name with no matching constant surfaces as an Error.
	 */
	public void firePenButtonEvent(boolean pushed) //true: pushed, false: released
	{
		if(pushed == true)
		{
			try {
				InputMode im = Enum.valueOf(InputMode.class, this.layeredCanvas.getInputMode().toString());
			switch(im){
					case SKETCHING:
					case ERASING:
					case WRITING:
					case SELECTING:					
						this.startPoint();
						break;
				}
			} catch (IllegalArgumentException iae) {
				throw new Error("Invalid input mode");              
			}
		}
		else
		{	
			// In whole-stroke mode the complete trace goes out once. Otherwise the open chunk is
			// closed: if it is still marked begin, no interval ever elapsed, so the stroke goes
			// out as one chunk with no continuation; otherwise it is marked end.
			if(this.layeredCanvas.isSendingWholeStroke() == true)
			{
				layeredCanvas.traceCaptured(currentTrace);
			}
			else if(this.traceToSend != null)
			{
				if(this.traceToSend.getContinuation().equals(Trace.Continuation.begin))
					this.traceToSend.setContinuation((Trace.Continuation) null);
				else
					this.traceToSend.setContinuation(Trace.Continuation.end);
				layeredCanvas.traceCaptured(this.traceToSend);
			}
			// Clearing both traces lets a pointer-shaped brush start a fresh trace lazily in
			// addPoint.
			this.currentTrace = null;
			this.traceToSend = null;
		}
			
	}
	public void fireInkPoint(PLevelEvent event)
	{	
		float x = event.pen.getLevelValue(PLevel.Type.X);
		float y = event.pen.getLevelValue(PLevel.Type.Y);
		
		// Clamps coordinates into [0, width] and [0, height]; for example, x = -3 becomes 0 and x
		// = width + 5 becomes width.
		if(x<0)
			x = 0;
		else if(x> layeredCanvas.getWidth())
			x = layeredCanvas.getWidth();
		if(y<0)
			y = 0;
		else if(y>layeredCanvas.getHeight())
			y = layeredCanvas.getHeight();
		
		float pressure = event.pen.getLevelValue(PLevel.Type.PRESSURE);
		long time = event.getTime();
		// A CURSOR-kind pen reporting zero pressure is given a pressure of 0.5.
		if (pressure == 0 && event.pen.getKind()==PKind.valueOf(PKind.Type.CURSOR)) 
			pressure = 0.5F;
		if (InputMode.WRITING.equals(layeredCanvas.getInputMode())) {
			addPoint(new TracePoint(x, y, pressure, time));
		} else if (InputMode.ERASING.equals(layeredCanvas.getInputMode())) {
			TracePoint p = new TracePoint(x, y, pressure, time);
			addPoint(p);
			// The eraser area is a circle of radius 10 centred on the point. In stroke mode, any
			// candidate trace with a point inside it is erased whole, and the break stops scanning
			// that trace's remaining points.
			Ellipse2D.Float eraserArea = new Ellipse2D.Float(x-10,y-10,20,20);

			Iterator<Trace> iterator = layeredCanvas.getTraceList().getErasingCandidates(p).iterator();
			while(iterator.hasNext()){
				Trace t = iterator.next();
				Iterator<TracePoint> iterPoint = t.iterator();
				while(iterPoint.hasNext()){
					TracePoint tp = iterPoint.next();
					if(eraserArea.contains(tp)){
						if(EraseMode.ERASE_BY_STROKE.equals(layeredCanvas.getEraseMode())){
							this.layeredCanvas.eraseTrace(t);
							break;
						}
						else if(EraseMode.ERASE_BY_POINT.equals(layeredCanvas.getEraseMode())){
						}
					}
				}
			}
			
			// Refreshes the hover highlighting after each erasing point.
			fireHoverPoint(event);
		} else if(InputMode.SELECTING.equals(layeredCanvas.getInputMode())){
			addSelectionPoint(new TracePoint(x, y, pressure, time));
		} else if(InputMode.SKETCHING.equals(layeredCanvas.getInputMode())){
			addLinePoint(new TracePoint(x, y, pressure, time));
		}
	}
	/**
	 * In stroke-erase mode, traces are unhighlighted before new candidates are highlighted, so a
	 * trace returned by both calls ends up highlighted. In point mode, the eraser outline is
	 * redrawn only while some trace lies within the distance threshold. In writing mode with a
	 * pointer brush, hovering adds points at a pressure of 0.5.
	 */
	public void fireHoverPoint(PLevelEvent event)
	{
		float x = event.pen.getLevelValue(PLevel.Type.X);
		float y = event.pen.getLevelValue(PLevel.Type.Y);
		if(InputMode.ERASING.equals(layeredCanvas.getInputMode())){
			TracePoint p = new TracePoint(x, y);
			
			if(EraseMode.ERASE_BY_STROKE.equals(layeredCanvas.getEraseMode())){
				
				Iterator<Trace> iterator = layeredCanvas.getTraceList().getUnHighlightingCandidates(p, layeredCanvas.getDistanceThreshold()).iterator();
				while(iterator.hasNext()){
					Trace t = iterator.next();
					layeredCanvas.unHighlightTrace(t);
				}
				
				iterator = layeredCanvas.getTraceList().getHighlightingCandidates(p, layeredCanvas.getDistanceThreshold()).iterator();
				while(iterator.hasNext()){
					Trace t = iterator.next();
					layeredCanvas.highlightTrace(t);
				}
			}else if(EraseMode.ERASE_BY_POINT.equals(layeredCanvas.getEraseMode())){
				
				Ellipse2D.Float eraserArea = new Ellipse2D.Float(p.x-10, p.y-10, 20, 20);
				if(!layeredCanvas.getTraceList().getErasingCandidates(p, layeredCanvas.getDistanceThreshold()).isEmpty()){
					layeredCanvas.unHighlightEraser();
					layeredCanvas.highlightEraser(eraserArea);
				}
				else{
					layeredCanvas.unHighlightEraser();
				}
				
			}
			
		}else if(InputMode.WRITING.equals(layeredCanvas.getInputMode())){
			if(Brush.Shape.pointer.equals(layeredCanvas.getActiveBrush().getShape())){
				long time = event.getTime();
				addPoint(new TracePoint(x, y, 0.5F, time));
			}
		}
	}
	/**
	 * Pen kind is tested before the right button, so the button only matters for pens that are
	 * neither ERASER nor STYLUS. Switching to erasing opens a new trace and sets isPenUpSideDown,
	 * which a later stylus or cursor uses to restore the previous brush.
	 */
	public void checkInputMode(Pen pen) {
		
		if(pen.getKind()==PKind.valueOf(PKind.Type.ERASER))
		{
			if(!InputMode.ERASING.equals(layeredCanvas.getInputMode())){
				layeredCanvas.penUpSideDown();
				this.startPoint();
				isPenUpSideDown = true;
			}
		}
		else if(pen.getKind() == PKind.valueOf(PKind.Type.STYLUS))
		{
			if(this.isPenUpSideDown == true)
			{
				layeredCanvas.restorePrevBrush();
				this.isPenUpSideDown = false;
			}
		}
		else if(pen.getButtonValue(PButton.Type.RIGHT))
		{
			if(!InputMode.ERASING.equals(layeredCanvas.getInputMode())){
				layeredCanvas.penUpSideDown();
				startPoint();
				isPenUpSideDown = true;
			}
		}
		else if(pen.getKind()==PKind.valueOf(PKind.Type.CURSOR) && (this.isPenUpSideDown == true || !layeredCanvas.isEraserFlag()) && InputMode.ERASING.equals(layeredCanvas.getInputMode()))
		{
			layeredCanvas.restorePrevBrush();
			this.isPenUpSideDown = false;
		}
	}

	/**
	 * Each new trace is sized to the canvas, takes its ID from the local user and gets its own
	 * clone of the active brush. The first chunk is marked begin and has no prior ID, which
	 * anchors the chain that addPoint extends.
	 */
	private void startPoint() {
		
		currentTrace = new Trace(new Dimension(layeredCanvas.getWidth(), layeredCanvas.getHeight()));
		currentTrace.setStartTime(System.currentTimeMillis());
		currentTrace.composeID(layeredCanvas.getLocalUserID());
		currentTrace.setBrush(this.layeredCanvas.getActiveBrush().clone());
		if(!layeredCanvas.isSendingWholeStroke())
		{
			traceToSend = new Trace(new Dimension(layeredCanvas.getWidth(), layeredCanvas.getHeight()));
			traceToSend.setStartTime(System.currentTimeMillis());
			traceToSend.setContinuation(Trace.Continuation.begin);
			traceToSend.composeID(layeredCanvas.getLocalUserID());
			traceToSend.setPriorTraceID(null);
			traceToSend.setBrush(this.layeredCanvas.getActiveBrush().clone());
		}
		layeredCanvas.newRenderTrace();
	}
	
	/**
	 * The point is rendered through connectPoint before it is stored. With a pointer brush and no
	 * open trace, for example while hovering, a trace is started here.
	 */
	private void addPoint(TracePoint p){
		layeredCanvas.connectPoint(p);
		if(this.currentTrace == null && Brush.Shape.pointer.equals(this.layeredCanvas.getActiveBrush().getShape())){
			startPoint();
		}
		currentTrace.add(p);
		if(!layeredCanvas.isSendingWholeStroke())
		{
			traceToSend.add(p);
			// A chunk is flushed once the interval has elapsed since it started; with an interval
			// of 100 ms and a start at 1000, a point at 1100 flushes it. The next chunk is marked
			// middle and linked through the prior ID and its UUID.
			if ((System.currentTimeMillis() - traceToSend.getStartTime()) >= layeredCanvas.getInterval()) {
				layeredCanvas.traceCaptured(traceToSend);
				TraceID priorID = traceToSend.getID();
				// initialize next stroke to send
				traceToSend = new Trace(new Dimension(layeredCanvas.getWidth(), layeredCanvas.getHeight()));
				traceToSend.setContinuation(Trace.Continuation.middle);
				traceToSend.setPriorTraceID(priorID);
				traceToSend.setStartTime(System.currentTimeMillis());
				traceToSend.composeID(layeredCanvas.getLocalUserID(), priorID.getUUID());
				traceToSend.setBrush(this.layeredCanvas.getActiveBrush().clone());
			}
		}
	}
	
	/**
	 * The selection is rendered from the trace's start point to p, and chunks are split on the
	 * same interval as in addPoint.
	 */
	private void addSelectionPoint(TracePoint p){
		layeredCanvas.renderSelectionPoint(currentTrace.getStartPoint(), p);
		currentTrace.add(p);

		if (!layeredCanvas.isSendingWholeStroke()) {
			traceToSend.add(p);
			if ((System.currentTimeMillis() - traceToSend.getStartTime()) >= layeredCanvas.getInterval()) {
				layeredCanvas.traceCaptured(traceToSend);
				TraceID priorID = traceToSend.getID();
				// initialize next stroke to send
				traceToSend = new Trace(new Dimension(layeredCanvas.getWidth(), layeredCanvas.getHeight()));
				traceToSend.setContinuation(Trace.Continuation.middle);
				traceToSend.setPriorTraceID(priorID);
				traceToSend.setStartTime(System.currentTimeMillis());
				traceToSend.composeID(layeredCanvas.getLocalUserID(), priorID.getUUID());
				traceToSend.setBrush(this.layeredCanvas.getActiveBrush().clone());
			}
		}
	}
	
	
	
	/**
	 * The segment is rendered from the trace's start point to p, and chunks are split on the same
	 * interval as in addPoint.
	 */
	private void addLinePoint(TracePoint p){
		layeredCanvas.renderLineSegment(currentTrace.getStartPoint(), p);
		currentTrace.add(p);

		if (!layeredCanvas.isSendingWholeStroke()) {
			traceToSend.add(p);
			if ((System.currentTimeMillis() - traceToSend.getStartTime()) >= layeredCanvas.getInterval()) {
				layeredCanvas.traceCaptured(traceToSend);
				TraceID priorID = traceToSend.getID();
				// initialize next stroke to send
				traceToSend = new Trace(new Dimension(layeredCanvas.getWidth(), layeredCanvas.getHeight()));
				traceToSend.setContinuation(Trace.Continuation.middle);
				traceToSend.setPriorTraceID(priorID);
				traceToSend.setStartTime(System.currentTimeMillis());
				traceToSend.composeID(layeredCanvas.getLocalUserID(), priorID.getUUID());
				traceToSend.setBrush(this.layeredCanvas.getActiveBrush().clone());
			}
		}
	}
}
