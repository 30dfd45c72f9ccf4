package ink.elements;

import ink.analysis.LegendreSobolev;
import ink.analysis.Polynomial;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A character made of ink traces and their curve coefficients.
 */
public class Character implements Iterable<Trace> {
	
	private String name;
	private LinkedList<Trace> strokes;
	private LinkedList<double[][]> coefficients;
	//the polynomials that define the strokes
	private LinkedList<Polynomial[]> polys;
	//the bounds
	private float minX;
	private float minY;
	private float maxX;
	private float maxY;

	public Character(String aName) {
		name = aName;
		strokes = new LinkedList<Trace>();
		coefficients = new LinkedList<double[][]>();
		polys = new LinkedList<Polynomial[]>();
		// -1 marks that no trace has been added yet; applyBounds then takes the first trace's
		// bounds as they are.
		minX = -1;
        minY = -1;
        maxX = -1;
        maxY = -1;
	}

	public Character(String aName, LinkedList<double[][]> coffs) {
		name = aName;
		strokes = new LinkedList<Trace>();
		// The given list is kept, not copied. One polynomial pair is built per entry so polys
		// stays index-aligned with coefficients.
		coefficients = coffs;
		polys = new LinkedList<Polynomial[]>();
		
		Polynomial gx;
		Polynomial gy;
		Polynomial[] curve;
		for (double[][] coefficient : coffs){
			//get the polynomials of the curve
			gx = LegendreSobolev.getCurvePolynomial(coefficient[0]);
			gy = LegendreSobolev.getCurvePolynomial(coefficient[1]);
			curve = new Polynomial[2];
			curve[0] = gx; curve[1] = gy;
			polys.add(curve);
		}
		minX = -1;
        minY = -1;
        maxX = -1;
        maxY = -1;
	}

	private void applyBounds(Trace aTrace) {
		if (minX != -1 || maxX != -1) {
			if (aTrace.getMinX() < minX) minX = aTrace.getMinX();
            if (aTrace.getMaxX() > maxX) maxX = aTrace.getMaxX();
            if (aTrace.getMinY() < minY) minY = aTrace.getMinY();
            if (aTrace.getMaxY() > maxY) maxY = aTrace.getMaxY();
		}else {
			minX = aTrace.getMinX();
            minY = aTrace.getMinY();
            maxX = aTrace.getMaxX();
            maxY = aTrace.getMaxY();
		}
	}
	
	public String getName() {
		return name;
	}
	
	public int getStrokeNum() {
		return strokes.size();
	}
	
	public Trace getStrokeAt(int aIndex)
	{
		// Out-of-range indexes give null here, whereas getCoefficients lets LinkedList throw.
		if (aIndex < getStrokeNum() && aIndex >= 0)
		{
			return strokes.get(aIndex);
		}
		else
		{
			return null;
		}
	}
	
	public double[][] getCoefficients(int aIndex)
	{
		return coefficients.get(aIndex);
	}

	/** 
	 * Adds an ink trace to the character.
	 */
	public void addTrace(Trace aStroke) {
		// Bounds are widened before the trace is stored; removing a trace never shrinks them.
		this.applyBounds(aStroke);
		strokes.add(aStroke);
	}
	
	/**
	 * Adds coefficients to the character.
	 * @param aCoffs
	 */
	public void addCoefficients(double[][] aCoffs)
	{
		coefficients.add(aCoffs);
		// Keeps polys aligned with coefficients; row 0 is x, row 1 is y.
		Polynomial gx = LegendreSobolev.getCurvePolynomial(aCoffs[0]);
		Polynomial gy = LegendreSobolev.getCurvePolynomial(aCoffs[1]);
		Polynomial[] curve = new Polynomial[2];
		curve[0] = gx; curve[1] = gy;
		polys.add(curve);
	}

	/**
	 * Removes a trace and its coefficients.
	 * @param aIndex
	 */
	public void removeTraceAndCoefficients(int aIndex)
	{
		// Strokes, coefficients and their curves are removed by the same index, so the lists stay
		// aligned.
		strokes.remove(aIndex);
		coefficients.remove(aIndex);
		polys.remove(aIndex);
	}

	/*
     * Normalize the aspect ratio of strokes
     */
    public void normalizeByAspectRatio()
    {
        float width = maxX - minX;
        float height = maxY - minY;
        // The larger side is scaled to span 0 to 1, keeping the aspect ratio: a 200 by 100 box
        // maps to 1 by 0.5.
        float resizeScale = width;
        if(width > height){
            resizeScale = width;
        }else{
            resizeScale = height;
        }

        // Points are changed in place; the stored bounds keep their old values.
        for(Trace s : this){
            for(TracePoint p : s){
                p.x = (p.x - minX) / resizeScale;
                p.y = (p.y - minY) / resizeScale;
            }
        }
    }
	
    /*
     * Method used for point set approximation and comparison
     */
    //get the approximate points on each stroke
    public LinkedList<Trace> uniformlyPointApproximation(int[] aSampleNumber, LinkedList<double[][]> aCoefficients){
    	LinkedList<Trace> traces = new LinkedList<Trace>();
    	int traceNum = aSampleNumber.length;
    	for(int i = 0; i < traceNum; i++){
    		Trace trace = new Trace();
    		for(int j = 0; j < aSampleNumber[i]; j++){
    			// Parameters run evenly from 0 to 1 inclusive: 5 samples give 0, 0.25, 0.5, 0.75
    			// and 1. aCoefficients needs an entry for every sample count.
    			double x = LegendreSobolev.evaluate(aCoefficients.get(i)[0], j * 1.0 / (aSampleNumber[i] - 1));
    			double y = LegendreSobolev.evaluate(aCoefficients.get(i)[1], j * 1.0 / (aSampleNumber[i] - 1));
    			trace.add(new TracePoint((float) x, (float) y));
    		}
    		traces.add(trace);
    	}
    	return traces;
    }

    /*
     * point approximation by error
     */
    public LinkedList<Trace> pointApproximationByError(double anError, int aSubdivision){
    	LinkedList<Trace> traceList = new LinkedList<Trace>();
    	for(Polynomial[] poly : polys){
    		traceList.add(pointApproximation(poly[0], poly[1], anError, aSubdivision));
    	}
    	return traceList;
    }
    //compute a trace whose segments stay within the error threshold
    private Trace pointApproximation(Polynomial aPolyX, Polynomial aPolyY, double aErrorThresh, int aSubdivision){
    	//the first approximation curve has two endpoints
    	double start = 0;
    	double end = 1;
    	LinkedList<Double> positionList = new LinkedList<Double>();
    	positionList.addFirst(new Double(start));
    	positionList.addLast(new Double(end));
    	boolean stopSearching = false;
		LinkedList<Integer> pos = new LinkedList<Integer>();
		LinkedList<Double> points = new LinkedList<Double>();
    	// Each pass splits every interval whose RMS deviation from its chord exceeds the
    	// threshold, at its farthest sampled point. The loop stops once a pass splits nothing.
    	while(!stopSearching){
			pos.clear(); points.clear();
    		stopSearching = true;
    		//find the points that need to split
    		for(int i = 0; i < positionList.size() - 1; i++){
    			start = positionList.get(i).doubleValue();
    			end = positionList.get(i + 1).doubleValue();
    			if(estimateError(aPolyX, aPolyY, start, end) > aErrorThresh){
    				//this part needs to split
    				double[] p = findMaximumPoint(aPolyX, aPolyY, start, end, aSubdivision);
    				pos.add(new Integer(i));
    				points.add(new Double(p[0]));
    				stopSearching = false;
    			}
    		}
    		//add all new points to the list
    		for(int i = points.size() - 1; i >= 0; i--){
    			positionList.add(pos.removeLast().intValue() + 1, new Double(points.removeLast().doubleValue()));
    		}
    	}
    	LinkedList<TracePoint> points_list = new LinkedList<TracePoint>();
    	for(int i = 0; i < positionList.size(); i++){
			double pos_i = positionList.get(i).doubleValue();
			float x = (float) aPolyX.accurately_evaluate(pos_i);
			float y = (float) aPolyY.accurately_evaluate(pos_i);
    		points_list.add(new TracePoint(x, y, 0.5f));
    	}
    	return new Trace(points_list);
    }
	private double estimateError(Polynomial aPolyX, Polynomial aPolyY, double aStart, double aEnd){
		//first check start == end, which doesn't make sense
		if(aStart == aEnd)
			return 0;
		//we think start < end
		if(aStart > aEnd){
			double tmp = aStart;
			aStart = aEnd;
			aEnd = tmp;
		}
		double p0x = aPolyX.accurately_evaluate(aStart);
		double p0y = aPolyY.accurately_evaluate(aStart);
		double p1x = aPolyX.accurately_evaluate(aEnd);
		double p1y = aPolyY.accurately_evaluate(aEnd);

		double[] aterms = new double[2];
		double[] bterms = new double[2];
		// This is the chord through both endpoints as a linear function of the parameter, so it
		// equals the curve at aStart and at aEnd. On [0,1] it is p0 + (p1 - p0) t.
		aterms[0] = (p0x*aEnd - p1x*aStart) / (aEnd - aStart);
		aterms[1] = (p1x - p0x) / (aEnd - aStart);
		bterms[0] = (p0y*aEnd - p1y*aStart) / (aEnd - aStart);
		bterms[1] = (p1y - p0y) / (aEnd - aStart);

		Polynomial polya = new Polynomial(aterms);
		Polynomial polyb = new Polynomial(bterms);

		// This is the mean of the squared curve-to-chord distance over the interval; its square
		// root is the RMS deviation compared against the threshold.
		double meanSquare = aPolyX.minus(polya).times(aPolyX.minus(polya)).plus(aPolyY.minus(polyb).times(aPolyY.minus(polyb))).integral(aStart, aEnd) / (aEnd - aStart);

		return Math.sqrt(meanSquare);
	}
    
    /**
     * Because aPointNumber is an int, this call resolves to the count-based overload, so it is the
     * number of positions to produce per stroke, not an error threshold.
     */
    public LinkedList<Trace> pointApproximationByDesiredNumber(int aPointNumber, int aSubdivision){
    	LinkedList<Trace> traceList = new LinkedList<Trace>();
    	for(Polynomial[] poly : polys){
    		traceList.add(pointApproximation(poly[0], poly[1], aPointNumber, aSubdivision));
    	}
    	return traceList;
    }
    //compute a trace with the desired number of points
    private Trace pointApproximation(Polynomial aPolyX, Polynomial aPolyY, int aPointNumber, int aSubdivision){
    	//the first approximation curve has two endpoints
    	double start = 0;
    	double end = 1;
    	LinkedList<Double> positionList = new LinkedList<Double>();
    	positionList.addFirst(new Double(start));
    	positionList.addLast(new Double(end));
    	//do the iteration
    	while(positionList.size() < aPointNumber){
    		double[] p =  new double[2];
    		double maxError = 0;
    		double maxErrorPosition = 0;
    		double maxErrorIndex = 0;
    		//find the maximum error point
    		for(int i = 0; i < positionList.size() - 1; i++){
    			p = findMaximumPoint(aPolyX, aPolyY, positionList.get(i).doubleValue(), positionList.get(i + 1).doubleValue(), aSubdivision);
    			if(p[1] > maxError){
    				maxError = p[1];
    				maxErrorPosition = p[0];
    				maxErrorIndex = i;
    			}
    		}
    		//add the position
    		positionList.add((int)maxErrorIndex + 1, new Double(maxErrorPosition));
    	}
    	LinkedList<TracePoint> points_list = new LinkedList<TracePoint>();
    	for(int i = 0; i < positionList.size(); i++){
			double pos_i = positionList.get(i).doubleValue();
			float x = (float) aPolyX.accurately_evaluate(pos_i);
			float y = (float) aPolyY.accurately_evaluate(pos_i);
    		points_list.add(new TracePoint(x, y));
    	}
    	return new Trace(points_list);
    }
	private double[] findMaximumPoint(Polynomial aPolyX, Polynomial aPolyY, double aStart, double aEnd, int aSubdivision){
		double p0x = aPolyX.accurately_evaluate(aStart);
		double p0y = aPolyY.accurately_evaluate(aStart);
		double p1x = aPolyX.accurately_evaluate(aEnd);
		double p1y = aPolyY.accurately_evaluate(aEnd);

		double[] aterms = new double[2];
		double[] bterms = new double[2];
		aterms[0] = (p0x*aEnd - p1x*aStart) / (aEnd - aStart);
		aterms[1] = (p1x - p0x) / (aEnd - aStart);
		bterms[0] = (p0y*aEnd - p1y*aStart) / (aEnd - aStart);
		bterms[1] = (p1y - p0y) / (aEnd - aStart);

		Polynomial polya = new Polynomial(aterms);
		Polynomial polyb = new Polynomial(bterms);

		double maxErrorValue = -1;
		double maximumPointPosition = aStart;
		double sub_start = aStart;
		double sub_end = aEnd;
		// Samples aSubdivision interior points, endpoints excluded: 3 over [0,1] gives 0.25, 0.5
		// and 0.75. With 0, no sample is taken and {aStart, -1} is returned.
		double incr = (sub_end - sub_start) / (aSubdivision + 1);
		for(int i = 1; i < aSubdivision + 1; i++)
		{
			double d = sub_start + i * incr;
			double ipx = aPolyX.accurately_evaluate(d);
			double ipy = aPolyY.accurately_evaluate(d);
			double lpx = polya.accurately_evaluate(d);
			double lpy = polyb.accurately_evaluate(d);
			//if the new error value is greater than the one we have, store it.
			double temp = (ipx - lpx) * (ipx - lpx) + (ipy - lpy) * (ipy - lpy);
			if(temp > maxErrorValue){
				maxErrorValue = temp;
				maximumPointPosition = d;
			}
		}
		// Returns {parameter, squared distance}. The distance is squared, unlike the RMS value
		// from estimateError.
		double[] p = new double[2];
		p[0] = maximumPointPosition;
		p[1] = maxErrorValue;
		return p;
	}
	
	//print the distance functions between the given sample positions of each stroke
    public LinkedList<Trace> pointAdjustment(double[] sampleNumInterval, String method){
    	int sampleNum = sampleNumInterval.length;
    	LinkedList<Trace> traces = new LinkedList<Trace>();
    	for(Polynomial[] stroke : polys){
    		if(method.equalsIgnoreCase("distance")){
    			LinkedList<Polynomial> s = new LinkedList<Polynomial>();
    			for(int i = 0; i < sampleNum - 1; i++){
    				Polynomial distance = getDistanceFunction(stroke[0], stroke[1], sampleNumInterval[i], sampleNumInterval[i+1]);
    				System.out.println("p" + i + " = " + distance.toString());
    				s.add(distance);
    			}
    			
    		}else if(method.equalsIgnoreCase("area")){
    			
    		}
    	}
    	return traces;
    }
    //get the squared distance function between the curve and the chord
    private Polynomial getDistanceFunction(Polynomial aPolyX, Polynomial aPolyY, double aStart, double aEnd){
    	//first check start == end, which doesn't make sense
		if(aStart == aEnd){
			// A zero-length interval gives the constant zero polynomial.
			double[] coefficient = new double[1];
			coefficient[0] = 0;
			return new Polynomial(coefficient);
		}
		if(aStart < 0 || aEnd < 0){
			return null;
		}
		//order so that start > end
		if(aStart < aEnd){
			double tmp = aStart;
			aStart = aEnd;
			aEnd = tmp;
		}
		//get the line function parameter
		//this is to say, we have a linear function which has the end points 
		//aPolyX(aStart), aPolyY(aStart) and aPolyX(end), aPolyY(aEnd)
		double p0x = aPolyX.accurately_evaluate(aStart);
		double p0y = aPolyY.accurately_evaluate(aStart);
		double p1x = aPolyX.accurately_evaluate(aEnd);
		double p1y = aPolyY.accurately_evaluate(aEnd);
		
		double[] aterms = new double[2];
		double[] bterms = new double[2];
		aterms[0] = (p0x*aEnd - p1x*aStart) / (aEnd - aStart);
		aterms[1] = (p1x - p0x) / (aEnd - aStart);
		bterms[0] = (p0y*aEnd - p1y*aStart) / (aEnd - aStart);
		bterms[1] = (p1y - p0y) / (aEnd - aStart);
		
		Polynomial polya = new Polynomial(aterms);
		Polynomial polyb = new Polynomial(bterms);
		
		//return the distance function between the poly and line
		Polynomial dx = aPolyX.minus(polya);
		Polynomial dy = aPolyY.minus(polyb);
		
		//the polynomial that describes the squared distance is: x * x + y * y
		return ((dx.times(dx)).plus(dy.times(dy)));
    }
    
    //write the coefficients to a text file
    public void writeCoefficients(String aFileName){
    	//the output file name is fixed
    	aFileName = "coefficients.txt";
    	// The file is relative to the current working directory and any existing file is
    	// overwritten.
		try (BufferedWriter bw = new BufferedWriter(new FileWriter(aFileName))) {
	    	bw.write("Character name: " + name);
	    	bw.newLine(); bw.newLine();
	    	//write character name and the coefficients
	    	for(double[][] coeff : coefficients){
	    		bw.write("X coefficients:");
	    		bw.newLine();
	    		for(int i = 0; i < coeff[0].length; i++){
	    			bw.write(coeff[0][i] + ", ");
	    		}
	    		bw.newLine();
	    		bw.write("Y coefficients");
	    		bw.newLine();
	    		for(int i = 0; i < coeff[0].length; i++){
	    			bw.write(coeff[1][i] + ", ");
	    		}
	    		bw.newLine(); bw.newLine();
	    	}
		} catch (IOException e) {
			// Write failures are only logged; the caller is not told.
			System.out.println("Unable to write." + e.toString());
			e.printStackTrace();
		}
    }

	@Override
	public Iterator<Trace> iterator() {
		return strokes.iterator();
	}

}
