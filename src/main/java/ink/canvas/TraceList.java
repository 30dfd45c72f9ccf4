package ink.canvas;

import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.forms.parser.Symbol;

import java.awt.Polygon;
import java.awt.geom.Area;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * Maintains the list of traces in a canvas, keyed by trace ID.
 *
 */

public class TraceList implements Iterable<Trace>{
	
	/**
	 * Insertion order matters: index lookups and "previous trace" lookups count from the oldest
	 * entry.
	 */
	private Map<String, Trace> _traces;
	private final static float CONTAINMENT_DECIMAL = .7f;
	/**
	 * 0.7 gives 70.
	 */
	public final static int CONTAINMENT_PERCENTAGE = (int) (100 * CONTAINMENT_DECIMAL);
	
	/**
	 * Coefficients of the trace list; computed with Symbol.computeLS when not set.
	 */
	private byte[] coefs;
	
	
	public TraceList(){
		 _traces = Collections.synchronizedMap (new LinkedHashMap<String, Trace> ());
	}
	
	
	/**
	 * Concatenating the new trace piece to the trace that is already stored in the list,
	 * unless the stored trace has already ended.
	 * 
	 * @param lastTracePiece 
	 * @param newTracePiece
	 * 
	 * @see Trace
	 */
	private void concatTrace (Trace lastTracePiece, Trace newTracePiece){
		
		// A missing previous piece is a fatal Error here; addTrace never passes null.
		if (lastTracePiece == null){
			System.err.println("Severe Problem: Cannot get previous trace piece");
			throw new Error();
    	}else{
    			
    		//concat the new trace piece to the last one    		
    		if (!lastTracePiece.getContinuation().equals(Trace.Continuation.end)){
    			
    			// The points are appended in place to the stored trace object.
    			Iterator<TracePoint> tpItr = newTracePiece.iterator();
    			while (tpItr.hasNext()){
    				TracePoint newTrcPt = tpItr.next();
    				lastTracePiece.add(newTrcPt);
    			}
    			
    			
    			//store the merged trace under the new trace id
    			_traces.put(newTracePiece.getID().toString(), lastTracePiece);
    			//remove the entry under the old trace id
    			_traces.remove(lastTracePiece.getID().toString());
    			//update the TraceID of lastTracePiece to the newTracePiece
    			lastTracePiece.setID(newTracePiece.getID());
    			// The merged trace is now keyed by the new piece's ID and sits last in insertion
    			// order, so the next piece finds it through getPriorTraceID. Durations add, e.g.
    			// 120 + 80 = 200.
    			lastTracePiece.setDuration(lastTracePiece.getDuration() + newTracePiece.getDuration());
    			//update the coninuation
    			lastTracePiece.setContinuation(newTracePiece.getContinuation());
    		}
    	}

	}
	
	
	/**
	 * If the new incoming trace continues an already-stored trace, it is concatenated with 
	 * the previous stored piece; otherwise it is added as is.
	 * 
	 * @param trace New Trace object to be added.
	 * 
	 * @see Trace
	 */
	public void addTrace(Trace trace) {
		// A null or begin continuation is stored as a new entry; an equal ID replaces the existing
		// entry.
		if (trace.getContinuation() != null){
			if (trace.getContinuation().equals(Trace.Continuation.middle) || trace.getContinuation().equals(Trace.Continuation.end)) {
    			
    			Trace lastTracePiece = getPreviousTrace(trace);
    			  
    			if (lastTracePiece == null){
    				//no previous piece stored, keep this one as a new trace
    				_traces.put(trace.getID().toString(), trace);	
    			}else
    				concatTrace(lastTracePiece, trace);
			}else _traces.put(trace.getID().toString(), trace);	
		}else _traces.put(trace.getID().toString(), trace);	
	}
	
	/**
	 * Removes the trace by its trace ID.
	 * 
	 * @param traceID
	 * 
	 */
	public Trace removeTrace(String traceID) {
		return _traces.remove(traceID);
	}
	
	
	/**
	 * Return erasing candidates with given a TracePoint
	 * 
	 * @param point
	 * @return
	 */
	public LinkedList<Trace> getErasingCandidates(TracePoint point){
		
		//return all the traces which contain the TracePoint point
		LinkedList<Trace> checks = new LinkedList<Trace> ();
		
		for (Trace trace: _traces.values()){
			if (trace.contain(point)){
				checks.add(trace);
			}
		}
		return checks;
	}
	
	
	
	/**
	 * Return erasing candidates with the dynamic threshold distance
	 * 
	 * @param point
	 * @param threshold_distance
	 * @return
	 */
	public LinkedList<Trace> getErasingCandidates(TracePoint point, double threshold_distance){
		
		//return all the traces which contain the TracePoint point
		//and the distance is less to the threshold.
		LinkedList<Trace> checks = new LinkedList<Trace> ();
		
		for (Trace trace: _traces.values()){
			// Only traces that pass contain() are measured. A distance exactly at the threshold is
			// excluded.
			if (trace.contain(point) && trace.getDistance(point) < threshold_distance){
				checks.add(trace);
			}
		}
		return checks;
	}
	
	
	/**
	 * 
	 * Iterate over all stored traces and build a list of all traces that are currently
	 * highlighted.
	 * 
	 * @return A collection of highlighted Trace objects.
	 * 
	 * @see Trace
	 * 
	 */
	public LinkedList<Trace> getAllHighlightedTraces() {
		LinkedList<Trace> traces = new LinkedList<Trace> ();
		for (Trace trace: _traces.values())
			if (trace.isHighlighted())
				traces.add (trace);
		
		return traces;
	}
	
	/**
	 * Return un-highlighted candidates with threshold distance
	 * 
	 * @param point
	 * @param threshold_distance
	 * @return
	 */
	public LinkedList<Trace> getUnHighlightingCandidates(TracePoint point, double threshold_distance){
		LinkedList<Trace> traceUndohigh = new LinkedList<Trace> ();
		for (Trace trace: _traces.values()){
			// This is the complement of getHighlightingCandidates for highlighted traces: a
			// distance equal to the threshold un-highlights.
			if (trace.isHighlighted() && ( !trace.contain(point) || trace.getDistance(point) >= threshold_distance)){
				traceUndohigh.add(trace);
			}
		}
		return traceUndohigh;
	}
	
	/**
	 * Return highlighted candidates with threshold distance
	 * 
	 * @param point
	 * @param threshold_distance
	 * @return
	 */
	public LinkedList<Trace> getHighlightingCandidates(TracePoint point, double threshold_distance){
		LinkedList<Trace> traceHigh = new LinkedList<Trace> ();
		for (Trace trace: _traces.values()){
			if ( !trace.isHighlighted() && trace.contain(point) && trace.getDistance(point) < threshold_distance){
				traceHigh.add(trace);
			}
		}
		return traceHigh;
	}
	
	
	/**
	 * 
	 * Build a list of all stored traces, except selection traces, that are contained
	 * in the polygon formed by the selection path.
	 * 
	 * @return A collection of Trace objects inside the selection path.
	 * 
	 * @see Trace
	 * 
	 */
	public LinkedList<Trace> getSelectionCandidates(List<TracePoint> selectionPath) {
		LinkedList<Trace> checks = new LinkedList<Trace> ();
		Polygon polygon = new Polygon ();
		// Polygon takes ints, so coordinates are rounded, e.g. 10.5 becomes 11. An empty path
		// gives an empty area and no candidates.
		for (TracePoint point: selectionPath) {
			polygon.addPoint (Math.round((float) point.getX()), Math.round((float) point.getY()));
		}
		
		Area selection = new Area (polygon);
		for (Trace trace: this) {
			// Traces drawn with the "selection" brush shape are the selection strokes themselves,
			// so they are never returned.
			if (contains(selection, trace) && !trace.getBrush().getShape().equals("selection"))
				checks.add(trace);
		}
		
		return checks;
	}
	
	/**
	 * 
	 * Determines if the trace is contained within the given area. It does this by
	 * comparing the number of TracePoints within the area to the total number of
	 * TracePoints in the trace.
	 * 
	 * @param area The area representing the selection path.
	 * @param trace The trace to check for containment.
	 * 
	 * @return True if the percentage of TracePoints within the area is greater than or
	 * equal to CONTAINMENT_PERCENTAGE, or if the traces bounding box is entirely contained.
	 * 
	 */
	private boolean contains (Area area, Trace trace) {
		// If the bounding box lies fully inside, the per-point count is skipped.
		if (area.contains(trace.getBounds()))
			return true;
			
		int points = 0;
		for (TracePoint tp: trace) {
			if (area.contains(tp.getX(), tp.getY()))
				points++;
		}
	
		// For example, a trace of 10 points needs at least 7 inside. An empty trace never counts.
		return ((points >= (trace.size() * CONTAINMENT_DECIMAL)) && !trace.isEmpty()) ? true : false;
	}
	
	/**
	 * 
	 * Clears the record of stored traces.
	 * 
	 */
	public void clear () {
		_traces.clear ();
		
	}
	
	public int size() {
		return _traces.size();
	}

	public boolean isEmpty(){
		return (_traces.size()==0 ? true: false);
	}
	
	/**
	 * Traces intersecting origin, keyed by ID, in list order.
	 */
	public LinkedHashMap<String, Trace> getRerenderTraces (Trace origin) {
		LinkedHashMap<String, Trace> traces = new LinkedHashMap<String, Trace> ();
		for (Trace trace: _traces.values()) {
			if (origin.intersect(trace)) {
				traces.put(trace.getID().toString(), trace);
			}
		}
		
		return traces;
	}
	
	public Iterator<Trace> iterator() {
	    synchronized (_traces) { 
    		return _traces.values().iterator();
	    }
	}
	
	public Trace getInkTrace(int index){
		// Index counts in insertion order, and out-of-range gives null. Each call copies all
		// values into an array.
		if (index >= 0 && index < size())
			return (Trace) _traces.values().toArray()[index];
		else return null;
	}
	
	public Trace getInkTrace(String id){
		return _traces.get(id);
	}
	
	public Trace getPreviousInkTrace(){
		// The most recently inserted trace, or null when the list is empty.
		if (!isEmpty())
			return (Trace) _traces.values().toArray()[size()-1];
		else return null;
	}
	
	
	/**
	 * Retrieve the previous trace in the TraceList, which is submitted by 
	 * the specified userID
	 * 
	 * @param userID
	 * @return
	 */
	public Trace getPreviousInkTrace(String userID){
		
		Object[] ary = _traces.values().toArray();
		
		Trace prevT = null;
		// Scans from the newest trace backwards and returns null if the user has no trace.
		for (int i= size()-1; i>=0; i--){
			if (((Trace)ary[i]).getID().getUserID().equals(userID)){
				prevT = (Trace)ary[i];
				break;
			}
		}
		return prevT;
	}
	
	
	public Trace removePreviousTrace(){
		Trace prev = getPreviousInkTrace();
		// Expects a non-empty list; on an empty list prev is null and this line throws.
		removeTrace(prev.getID().toString());
		return prev;
	}
	
	
	
	public String toString(){
		String xml = new String ();
		
		int traceNum = 1;
		for (Trace trace: this){
			xml+= "Trace " + traceNum + ":";
			for (TracePoint tp : trace ) xml += "[" + tp.x + "," + tp.y +"],"; 
			traceNum++;
			xml += "\n";
		}
		
		return xml;
	}
	
	
	public void setCoefs(byte[] _coefs){
		coefs = _coefs;
	}
	
	public void setCoefs(String _coefs_x, String _coefs_y){
		String[] coefs_x = _coefs_x.split(";");
		byte[] coef_x = new byte[coefs_x.length];
		for (int i = 0; i < coefs_x.length; i++){
			coef_x[i] = Byte.parseByte(coefs_x[i]);
		}
		
		
		String[] coefs_y = _coefs_y.split(";");
		byte[] coef_y = new byte[coefs_y.length];
		for (int i = 0; i < coefs_y.length; i++){
			coef_y[i] = Byte.parseByte(coefs_y[i]);
		}
		
		byte[] _coefs = new byte[10*2];
		for (int i = 0; i < coef_x.length; i++){
			_coefs[i*2] = coef_x[i];
			_coefs[i*2 + 1] = coef_y[i];
		}
		
		coefs = _coefs;
	}
	
	public byte[] getCoefs (){

		// Computed once from the traces and cached; later calls return the same array.
		if (coefs == null){
			//compute the coefs if they have not been set
			setCoefs(Symbol.computeLS(this));
		}
		return coefs;
	}
	
	public void setCoefs(String cxy){
		// Holds at most 20 values, so a longer string throws ArrayIndexOutOfBoundsException.
		// Unparsed slots stay 0.
		byte[] _coefs = new byte[20];
		String[] clst = cxy.split(";");	
		for (int i = 0; i < clst.length; i++){
			_coefs[i] = Byte.parseByte(clst[i]);
		}
		coefs = _coefs;
	}
	
	
	public Trace getPreviousTrace(Trace _nTrace){
		Trace _prevTrace = null;
		// Pieces marked begin, or pieces without a prior ID, never link to an earlier trace.
		if ( !Trace.Continuation.begin.equals(_nTrace.getContinuation()) && _nTrace.getPriorTraceID()!=null){
			 _prevTrace = _traces.get(_nTrace.getPriorTraceID().toString());
		}
		return _prevTrace;
	}


	/**
	 * Remove the last trace from the specified user and return it.
	 */
	public Trace removeLastPreviousLocalTrace(String userID) {

		// Newest first. getInkTrace copies all values on each call, so this loop is quadratic in
		// the list size.
		for (int i = size() - 1; i >= 0; i--) {
			if (getInkTrace(i).getID().getUserID().equals(userID)) {
				return removeTrace(getInkTrace(i).getID().toString());
			}
		}
		return null;
	}


	/**
	 * Show the trace list
	 */
	public void displayTraceList() {
		System.out.println();
		System.out.println();
		System.out.println("************** Trace List **************");
		Set<String> allTrace = _traces.keySet();
		for (String traceIdStr : allTrace) {
			System.out.println("Key = " + traceIdStr + " --- " + _traces.get(traceIdStr).toInkML());
			System.out.println("Is the trace highlighted? ---" + _traces.get(traceIdStr).isHighlighted());
			System.out.println("Trace bounds = " + _traces.get(traceIdStr).getBounds().toString());
			System.out.println();
		}
		System.out.println("****************** End *****************");
		System.out.println();
		System.out.println();
	}



/**
 * Convert the trace list to an ordered set of traces.
 */
	public LinkedHashSet<Trace> convertToSet() {
		
		 // Keeps the list's insertion order.
		 LinkedHashSet<Trace> traceSet = new LinkedHashSet<Trace>();
		 for (Trace t : _traces.values()) {
			 traceSet.add(t);
		 }
		return traceSet;
	}


	/**
	 * @param trace check trace
	 * @return list of traces that intersect with the check trace
	 */
	public LinkedList<Trace> getIntersectingTraces(Trace trace) {
		LinkedList<Trace> intersectingTraces = new LinkedList<>();

		// Tests intersection from each stored trace against the given one.
		for (Trace traceFromList: _traces.values()){
			if (traceFromList.intersect(trace)) {
				intersectingTraces.add(traceFromList);
			}
		}

		return  intersectingTraces;
	}


}
