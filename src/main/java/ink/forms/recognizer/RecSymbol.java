/*
 * Represents one handwritten symbol as twenty signed byte coefficients: either a stored sample
 * tied to its classes, or an input built from traces. From traces, computeLS parametrizes the
 * points by arc length and integrates coordinate moments. It maps these through the
 * Legendre-Sobolev tables in Recognizer.CLL, drops the origin, scales the rest to unit length and
 * rounds to bytes. Every constructor ends with packxy, which packs the first eight x and y values
 * into two longs through a static buffer. Stored samples carry negated coefficients, which
 * manhattanSum and CHNNdistance rely on when comparing an input with samples.
 */
package ink.forms.recognizer;

import Jama.Matrix;

import ink.canvas.TraceList;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecSymbol {
	
	/**
	 * Shared scratch space: every prepare call overwrites it, so packxy reads it right after each
	 * one.
	 */
	private static byte[] buffer = new byte[8];
	
	private RecClass[] classes;
	private byte strokesCount;
	private byte[] coefficients;
	/**
	 * Only getOriginScale sets this, to the scale factor; symbols built from stored coefficients
	 * keep 0.
	 */
	private double weight;
	
	/** These longs pack the first eight x and the first eight y coefficients
	 * respectively, each byte in ones-complement form. */
	private long packX;
	private long packY;
	
	public static void main(String[] args) throws IOException{
		packManhattan(new byte[]{5,-12,0,4,123,-17,6,9});
	}
	
	public RecSymbol(byte[] coefficients, RecClass[] classes){
		this.coefficients = coefficients;
		this.classes = classes;
		packxy();
	}	
	
	public RecSymbol(byte[] coefficients, RecClass class1){
		this.coefficients = coefficients;
		RecClass[] classes = new RecClass[1];
		classes[0] = class1;
		this.classes = classes;
		
		packxy();
	}
	
	/**
	 * Joins all strokes into one trace so the coefficients describe the whole symbol, then also
	 * stores them on the trace list.
	 */
	public RecSymbol(TraceList traceList){
		this.coefficients = new byte[ClassListLoader.NUMBER_OF_COEFFICIENTS];

		List<TracePoint> pointList = new ArrayList<TracePoint>();
		for (Trace t: traceList) pointList.addAll(t.getPointList());
		Trace t1 = new Trace(pointList);
		this.coefficients = computeLS(t1);
		// Counts traces, not points.
		this.strokesCount = (byte) traceList.size();
		
		traceList.setCoefs(t1.getCoefs());
		
		packxy();
	}
	
	public RecSymbol(Trace trace) {
	    this.coefficients = new byte[ClassListLoader.NUMBER_OF_COEFFICIENTS];
	    this.coefficients = computeLS(trace);
	    this.strokesCount = 1;
	    packxy();

	}		
	

	/**
	 * Cumulative arc length at each point, starting at 0: points (0,0), (3,4), (3,5) give 0, 5, 6.
	 */
	private double[] arclen(double[] x, double[] y) {
		double[] dlzkaOblUsecky = new double[x.length];

		double sumaDlzOblDoteraz = 0;
		dlzkaOblUsecky[0] = sumaDlzOblDoteraz;
		
		for (int i = 0; i < x.length - 1; i++) {
			sumaDlzOblDoteraz = sumaDlzOblDoteraz + Math.sqrt((x[i]-x[i+1])*(x[i]-x[i+1])+(y[i]-y[i+1])*(y[i]-y[i+1]));
			dlzkaOblUsecky[i+1] = sumaDlzOblDoteraz;
		}
		
		return dlzkaOblUsecky;
	}
	
	/* The method computes moments of degrees 0,1,2,3,4, ..., degree for a trace. */
	private double[] moments(double[] x, double[] y, int degree) {

		double[] ypow = new double[y.length];
		for(int j=0; j<y.length; j++){
			ypow[j]=y[j];
		}   
		
		
		double[] momenty = new double[degree+1];
		int lt = y.length;		
		// Total arc length, since y[0] is 0; a single point or a zero-length trace gives all-zero
		// moments.
		double n = (y[lt-1]-y[0]);
		
		if(n==0)
		  return momenty;
		
		double mocnina1len = 1/n;
			 
		double epsmomenty,mocninaj1len;
		mocninaj1len = 1;
			
		for(int k=0; k<= degree; k++){
			// Trapezoid rule in the variable s^(k+1), written by summation by parts. Dividing by
			// L^(k+1) and by 2(k+1) gives the moment of x(t) t^k over t in [0,1]. For x = (0,2), s
			// = (0,1), k = 0: 2·1/1/2 = 1.
			epsmomenty=(x[lt-2]+x[lt-1])*ypow[lt-1] -(x[0]+x[1])*ypow[0]; /* first term 'x_{j-1} y_{j-1}+x_j y_j' */
			for (int j=1; j< lt-1; j++){
				epsmomenty = epsmomenty + (x[j-1] -x[j+1])*ypow[j];
	         
			}

			mocninaj1len=mocninaj1len*mocnina1len;
			momenty[k]=(epsmomenty*mocninaj1len)/(2.0*k+2);

			// Raises each power by one for the next degree.
			for(int j=0;j<lt;j++){
			    ypow[j]=ypow[j]*y[j];
			}
		}      

		return momenty;
	}
	
	/* The method translates moments of degrees 0,1,2,3,4, ..., degree to Legendre-Sobolev expansion coefficients. */
	private double[] momentsToExpansion(double[] moments, double[][] diffN) {
		// Lower-triangular product: expansion[i] sums diffN[i][j]·moments[j] for j up to i, so
		// diffN needs at least moments.length rows.
		double[] expansion = new double[moments.length];
		for(int i=0; i< moments.length; i++){
			double sum = 0;
			for(int j=0;j<=i;j++)
				sum+=diffN[i][j]*moments[j];
			expansion[i] = sum;
		}
		return expansion;
	}
	
	/**
	 * Takes the degree-0 x and y values as origin. The scale is 1/sqrt of the sum of squares of
	 * all higher x and y values, or 1 if that sum is 0: rests (3) and (4) give 1/5. It also stores
	 * the factor in weight.
	 */
	private double[] getOriginScale(double[] arr1, double[] arr2) {
		double[] originAndMult = new double[3];

		double M;

		M = arr1[0];
		originAndMult[0] = M;
		M = arr2[0];
		originAndMult[1] = M;
		
		M=0;
		
		for (int i = 1; i < arr1.length; i++) {
			M += (arr1[i] * arr1[i] + arr2[i] * arr2[i]);
		}
		
		if(M<=0){
			M = 1;
		}else{
			M = 1/Math.sqrt(M);
		}
		weight = M;
		originAndMult[2] = M;
		return originAndMult;
	}

	/**
	 * Interleaves x and y, scaling every value after the origin. With startAt1 nonzero the origin
	 * pair is left out and index i lands at 2i-2, so 11 values per axis give 20.
	 */
	private double[] scaleTranslate(double[] arr1, double[] arr2, double[] originAndMult, int startAt1) {  
		double[] result;
		int helpOffset;

		if (startAt1 == 0) {
			result = new double[2 * arr1.length];
			// Translated and scaled origin
			result[0] = (arr1[0]-originAndMult[0])*originAndMult[2];
			result[1] = (arr2[0]-originAndMult[1])*originAndMult[2];
			helpOffset = 0;
		} else {
			// Origin coefficients are left out
			result = new double[2 * (arr1.length-1)];
			helpOffset = -2;
		}

		// Set remaining elements
		for (int i = 1; i < arr1.length; i++) {
			result[2 * i + helpOffset] = arr1[i] * originAndMult[2];
			result[2 * i + 1 + helpOffset] = arr2[i] * originAndMult[2];
		}

		return result;
}

	private double[] expansion(double[] arr, double[] dlzkaOblUsecky, int degree) {
		double[] momenty = moments(arr, dlzkaOblUsecky, degree);
		double[] expansion = momentsToExpansion(momenty, Recognizer.CLL.LSPdiffN);	
		int lt = arr.length;		
	
		for(int k=0;k<expansion.length;k++){
			// Adds the endpoint term mu·(last·e1N[k] - first·e0N[k]) to each coefficient.
			expansion[k] = expansion[k]+Recognizer.CLL.LSPmu*(arr[lt-1]*Recognizer.CLL.LSPe1N[k]-arr[0]*Recognizer.CLL.LSPe0N[k]);
		}
		
		return expansion;
	}

	public byte[] computeLS(Trace t) {
		int pocetPoints = t.size();
		double[] tx = new double[pocetPoints];
		double[] ty = new double[pocetPoints];
		
		for(int g=0; g<pocetPoints; g++){
			tx[g]=t.getPointList().get(g).getX();
			// The y coordinate enters with its sign flipped.
			ty[g]=-t.getPointList().get(g).getY();
		}
	  
		double[] dlzkaOblUsecky = arclen(tx,ty);
	  
		double[] expansionX = expansion(tx, dlzkaOblUsecky, 10);
		double[] expansionY = expansion(ty, dlzkaOblUsecky, 10);
	   
		double[] originAndMult = getOriginScale(expansionX, expansionY);
	   	
		double[] expansion = scaleTranslate(expansionX, expansionY, originAndMult, 1);

		byte[] coefs = new byte[expansion.length];
		for(int i = 0; i < expansion.length; i++){
		  // After scaling, the 20 values have a squared sum of 1, so each lies in [-1, 1] and the
		  // rounded product fits a byte, -127 to 127.
		  coefs[i] = (byte) Math.round(127 * expansion[i]);
		}
	
		// Also records coefficients, origin and scale on the trace itself.
		t.setCoefs(coefs);
		t.setCoefX0(originAndMult[0]);
		t.setCoefY0(originAndMult[1]);
		t.setNormalizationWeight(originAndMult[2]);

		return coefs;
	}
	
	/**
	 * Halves the value, rounding down, into -64..63 and keeps it as a 7-bit ones'-complement
	 * field: 5 gives 2, and -12 gives -6, then ~6 & 127 = 121.
	 */
	private static byte onesComplement(byte n8){
		int n = n8>>1; // Drop the least significant bit.
		// Firstly, bitwise NOT negative numbers.
		if(n<0)
		  n = ~(-n);
		// Turn off the rest of bits.
		return (byte)(n&(127));
	}
	
	public static long packManhattan(byte n[]){
		long longpack = 0;
		for (int i = 0; i < 8; i++) {	
		    // Field i occupies byte i, bits 8i to 8i+7; its top bit stays 0 since every field has
		    // 7 bits.
		    longpack = longpack | (((long) onesComplement(n[i]))<<(i<<3));
		}
		return longpack;
	}
	
	
	/**
	 * Copies even positions 0 to 14, the first eight x values, into the shared buffer; needs at
	 * least 16 coefficients.
	 */
	public static void prepareX(byte[] coefficients){
	  for (int i = 0; i < 8; i++) {	
		  buffer[i] = coefficients[2*i];	
	  }
	}
	
	public static void prepareY(byte[] coefficients){
	  for (int i = 0; i < 8; i++) {
		buffer[i] = coefficients[2*i+1];
	  }
	}
	
	private void packxy(){
	  prepareX(coefficients);
	  packX = packManhattan(buffer);
	
	  prepareY(coefficients);
	  packY = packManhattan(buffer);
	}
	
	/**
	 * Writes all 64 bits, most significant first, with a space between bytes.
	 */
	private static String binary(long n){
		String b = "";
		for(int i=0;i<64;i++){
			if((n&1L)!=0L)
				b = "1" + b;
			else
				b = "0" + b;
			if(i%8==7 && i!=63)
				b = " " + b;
			n>>=1;
		}
		return b;
	}
	
	
	private short absSum(long x, long y){
		
		long sum = x+y;
		long SGN = (sum & 0x8080808080808080L)>>>7;
		long manhattan = (sum + SGN) ^ (SGN*255L);

		// sumuj byty ako celociselne bez znamienka
		manhattan = (manhattan+(manhattan>>>8)) & (0xFF00FF00FF00FFL);
		manhattan = (manhattan+(manhattan>>>16));
		manhattan = (manhattan+(manhattan>>>32)) & (0xFFFFL);

		return (short)manhattan;
	}

	/**
	 * Stored samples hold negated values, so the sum gives each coefficient's difference. Terms
	 * are ints, so 100 + 100 = 200 does not wrap, and 20 terms of at most 256 fit a short.
	 */
	public short manhattanSum(RecSymbol s){
		short sum = 0;
		for(int i=0;i<coefficients.length;i++)
		  sum+=Math.abs(coefficients[i]+s.coefficients[i]);
		return sum;
	}
	
	
	private double sq_eucl_dist(double[] point, double[] point2){
		double sum = 0;
		for(int i=0; i< point.length; i++)
		  sum+=(point[i]-point2[i])*(point[i]-point2[i]);
		return sum;
	}	
	
	  /* Vector difference */
	  private double[] vect_diff(double[] a, double[] b){
		  double[] result;
		  result = new double[a.length];
		  for (int i=0; i<a.length; i++)
		    result[i]=a[i]-b[i];
		  return result;
	  }	  
	  
	  /* Euclidean 'matrix' scalar product */
	  private double inner_prod(double[] a, double[] b){
		  double result=0;
		  for (int i=0; i<a.length; i++)
		    result+=a[i]*b[i];
		  return result;
	  }
	  
	  /* Scalar multiple of a vector */
	  private double[] vect_cmul(double a, double[] b){
		  double[] result;
		  result = new double[b.length];
		  for (int i=0; i<b.length; i++)
		    result[i]=a*b[i];
		  return result;
	  }		

	
	/**
	 * Solves the Gram system M·B = T for the projection's coordinates on the affine hull, measured
	 * from points[0]. If they are nonnegative and sum to at most 1, the projection lies in the
	 * simplex and its distance is returned. Otherwise it recurses on the vertices with nonnegative
	 * weight, keeping points[0] only when 1 - sum >= 0. Each recursion drops at least one vertex,
	 * so it ends.
	 */
	private double project(double[] point, double[][] points) {
		/* The function projects a point to a convex envelope
		   and returns the distance to it. */
		
        // If empty points.
		if (points.length == 0) return -1;
		
		// If only one point.
		if (points.length == 1) return Math.sqrt(sq_eucl_dist(point,points[0]));
		
		// Gram matrix of the edge vectors from the first point.
		Matrix M = new Matrix(points.length-1, points.length-1);
		
		// Set components of matrix manually.
		double[][] q= new double[points.length-1][];
		for (int l=0;l<q.length;l++){
		  q[l] = vect_diff(points[l+1],points[0]);		  
		  M.set(l,l,inner_prod(q[l],q[l]));
		  for(int m=0;m<l;m++){
			  M.set(l,m,inner_prod(q[l],q[m]));
			  M.set(m,l,M.get(l,m));
		  }
		}

		double[] u=vect_diff(point,points[0]);
		
		Matrix T = new Matrix(points.length-1,1);
		
		// Set components of vector manually.
		for (int l=0;l<T.getRowDimension();l++){
			T.set(l,0,inner_prod(u,q[l]));
		}
		
		// Prevent matrices with zeroizing determinant.
		while(M.det()==0){
			  for(int i=0;i<q.length;i++)
				  for(int j=0;j<q.length;j++){
						M.set(i,j,M.get(i,j)+(Math.round(Math.random())*2L-1L)*1E-12);
				  }
		}
		
		Matrix B=M.solve(T);
		
		double soscal=0;
		boolean nonnegative=true;
		for(int h=0;h<B.getRowDimension();h++){
		  if(B.get(h,0)<0){
			  nonnegative=false;
		  }
		  soscal+=B.get(h,0);
		}
		if(soscal>1)
		  nonnegative=false;
		// If all 'barycentric coordinates' are nonnegative.
		if(nonnegative){
			double[] xi=vect_cmul(B.get(0,0),q[0]);
			for(int r=1;r<B.getRowDimension();r++){
				// Subtracting -B·q adds B·q, building the projection relative to points[0].
				xi=vect_diff(xi,vect_cmul(-B.get(r,0),q[r]));
			}
			return Math.sqrt(sq_eucl_dist(xi,u));
		}else{ // Looking for candidates for the subset, where the projection lies.

			int moznakandidata=0;
			
			if(1-soscal>=0)
			  moznakandidata++;
			
			for(int i=0;i<points.length-1;i++)
			  if(B.get(i,0)>=0)
				  moznakandidata++;
			
			double[][] pointscopy = new double[moznakandidata][];
			int cnt = 0;
			
			if(1-soscal>=0)
				pointscopy[cnt++] = points[0];
			for(int i=0;i<points.length-1;i++)
			  if(B.get(i,0)>=0)
				  pointscopy[cnt++] = points[1+i];
			
			return project(point, pointscopy);
		}

	  }	
	
	/* Distance to the convex envelope of the given samples */
	public double CHNNdistance(RecSymbol[] symbolSamples) {
		
		// Null entries are skipped; if none remain, project returns -1.
		int ln=0;
		for(int i=0;i<symbolSamples.length;i++)
		  if(symbolSamples[i]!=null)
		    ln++;
		
		double[][] t = new double[ln][];
		
		int actual=0;
		for(int i=0;i<symbolSamples.length;i++)
			if(symbolSamples[i]!=null){
				t[actual]=new double[symbolSamples[i].coefficients.length];
				for(int j=0;j<symbolSamples[i].coefficients.length;j++){
					// Negated back, since stored samples keep negated coefficients while this
					// symbol's are used as they are.
					t[actual][j]=-symbolSamples[i].coefficients[j];
				}
				actual++;
			}
		
		double[] xi = new double[coefficients.length];
		for(int i=0;i<xi.length;i++)
		  xi[i]=coefficients[i];
		
		return project(xi,t);

	}

	public RecClass[] getClasses(){
		return classes;
	}
	
	public byte[] getCoefficients(){
		return coefficients;
	}
	
	public byte strokesCount(){
		return strokesCount;
	}

	}
