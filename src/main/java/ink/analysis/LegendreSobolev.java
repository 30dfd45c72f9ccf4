/*
 * Computes truncated Legendre-Sobolev expansions of a trace's x and y coordinates as functions of
 * arc length, and evaluates expansions back into curve values. The constructor loads the
 * polynomial data from a file into a static field. The static evaluate and getCurvePolynomial
 * methods therefore need an instance to exist first, and each new instance replaces the data for
 * all callers. A coefficient set is built in four steps: take the point coordinates, accumulate
 * arc length, form moments of each coordinate against powers of arc length, then map the moments
 * through a packed triangular table and add boundary terms.
 */
package ink.analysis;

import ink.elements.Trace;

import java.util.LinkedList;
import java.util.logging.Logger;

/**
 * This class is to compute Legendre-Sobolev expansion for given data points
 */
public class LegendreSobolev {
	private static Logger log = Logger.getLogger(LegendreSobolev.class.getName());

	private static LegendreSobolevPolynomials lsp;

	public LegendreSobolev(String filename) {
		log.finest("LegendreSobolev initialization");
		lsp = new LegendreSobolevPolynomials(filename);
	}

	private double[] getXArray(Trace trace) {
		double[] x = new double[trace.size()];
		for (int i = 0; i < trace.size(); i++) {
			x[i] = trace.getPointList().get(i).getX();
		}
		return x;

	}

	private double[] getYArray(Trace trace) {
		double[] y = new double[trace.size()];
		for (int i = 0; i < trace.size(); i++) {
			y[i] = trace.getPointList().get(i).getY();
		}

		return y;
	}

	/**
	 * z[0] is 0 and z[i] is the distance along the polyline up to point i. For points (0,0),
	 * (3,4), (3,10), z is {0,5,11}.
	 */
	private double[] getArcLength(double[] x, double[] y) {
		double[] z = new double[x.length];

		double t = 0;
		for (int i = 0; i < x.length - 1; i++) {
			t += Math.sqrt((x[i] - x[i + 1]) * (x[i] - x[i + 1]) + (y[i] - y[i + 1]) * (y[i] - y[i + 1]));
			z[i + 1] = t;
		}
		return z;
	}

	/**
	 * get the moments of order 0 to n of the given sequence
	 * 
	 * @param x
	 *            - sequence of points to be computed moments
	 * @param z
	 *            - sequence of arc lengths
	 * @param n
	 *            - order of moments
	 */
	private double[] moments(double[] x, double[] z, int n) {
		double[] result = new double[n + 1];
		int num = z.length;
		double ratio = z[num - 1] - z[0];
		if (ratio == 0) {
			return result;
		}
		ratio = 1.0 / ratio;
		double h = 1;
		double[] l = z.clone(); // powers of z, starting with z itself
		for (int i = 0; i <= n; ++i) {
			double acc = (x[num - 2] + x[num - 1]) * l[num - 1] - (x[0] + x[1]) * l[0];
			for (int j = 1; j < num - 1; ++j) {
				acc += (x[j - 1] - x[j + 1]) * l[j];
			}
			h = ratio * h;
			result[i] = acc * h / (2 * i + 2);
			for (int j = 0; j < num; ++j) {
				l[j] = l[j] * z[j];
			}
		}
		return result;
	}

	/**
	 * Row i of the packed triangle starts at index i(i+1)/2, and result i is the dot product of
	 * moments 0..i with that row. For i = 2 this uses table entries 3, 4 and 5.
	 */
	private double[] momentsToExpansion(double[] moments, double[] Ltilde) {
		double[] result = new double[moments.length];
		for (int i = 0; i < moments.length; i++) {
			double acc = 0.0;
			for (int j = 0; j <= i; j++) {
				int jj = i * (i + 1) / 2 + j;
				acc += moments[j] * Ltilde[jj];
			}
			result[i] = acc;
		}
		return result;
	}

	/**
	 * Returns {x coefficients, y coefficients}, each of length n+1. An order outside 1..lsp order
	 * instead yields a square zero array of size order+1.
	 */
	public double[][] getLegendreSobolevCoefficients(Trace trace, int n) {
		if (n < 1) {
			log.severe("Input order must be positive");
			return new double[lsp.getOrder() + 1][lsp.getOrder() + 1];
		}
		if (n > lsp.getOrder()) {
			log.severe("Input order is too large. The known LSP coefficients allow to compute expansions only up to order " + lsp.getOrder());
			return new double[lsp.getOrder() + 1][lsp.getOrder() + 1];
		}
		double[] x = getXArray(trace);
		double[] y = getYArray(trace);

		double[] z = getArcLength(x, y);
		double[][] coefficients = new double[2][];
		coefficients[0] = lsp.expansion(x, z, n);
		coefficients[1] = lsp.expansion(y, z, n);
		return coefficients;
	}

	public static Polynomial getCurvePolynomial(double[] coefficients) {
		// first must ensure that coefficients has valid number of variables (lsp.getOrder() +1)
		int length = Math.min(lsp.getOrder() + 1, coefficients.length);
		Polynomial result = new Polynomial(0.0, 0);
		for (int i = 0; i < length; i++) {
			result = result.plus(lsp.getLSPBasis().get(i).times(coefficients[i]));
		}
		return result;
	}

	/**
	 * Scales the x and y rows separately to unit Euclidean norm, so the row {3,4} becomes
	 * {0.6,0.8}. An all-zero row divides 0 by 0.
	 */
	public double[][] normalizeBySize(double[][] coefficients) {
		log.finest("Normalize by size");
		int m = coefficients[0].length;
		double[][] result = new double[2][m];
		double sum = 0;
		double sum2 = 0;
		for (int i = 0; i < m; i++) {
			sum += coefficients[0][i] * coefficients[0][i];
			sum2 += coefficients[1][i] * coefficients[1][i];
		}
		sum = Math.sqrt(sum);
		sum2 = Math.sqrt(sum2);
		for (int i = 0; i < m; i++) {
			result[0][i] = coefficients[0][i] / sum;
			result[1][i] = coefficients[1][i] / sum2;
		}
		return result;
	}

	/**
	 * Evaluate the n-th basis polynomial at x using Horner's scheme
	 */
	public static double evaluate(int n, double x) {
		// Row n of LSPN holds the n+1 coefficients of basis polynomial n, constant term first,
		// starting at n(n+1)/2. Horner's scheme starts from the leading coefficient and folds in
		// the lower ones; for n = 2 it reads indices 5, 4, then 3.
		double sum = lsp.getLSPN()[n * (n + 1) / 2 + n];
		for (int i = n; i > 0; --i) {
			sum = sum * x + lsp.getLSPN()[n * (n + 1) / 2 + i - 1];
		}
		return sum;
	}

	/**
	 * Coefficient i is paired with basis polynomial i, and the terms are summed.
	 */
	public static double evaluate(double[] coefficients, double x) {
		double value = 0;
		for (int i = 0; i < coefficients.length; i++) {
			value += coefficients[i] * evaluate(i, x);
		}
		return value;
	}

	/**
	 * This private class holds the Legendre-Sobolev polynomial data read from a file. The polynomial coefficients are stored as a packed triangular array.
	 */
	private class LegendreSobolevPolynomials {
		private double[] e0N;
		private double[] e1N;
		private double[] LSPdiffN;
		private double[] LSPN;
		private LinkedList<Polynomial> lsp_basis;
		int LSPn; // n is the polynomial of order up to n.
		double mu;

		/**
		 * The file is expected in this order: the order n, then mu, then (n+1)(n+2)/2 values of
		 * LSPdiffN, n+1 values of e0N, n+1 values of e1N, and (n+1)(n+2)/2 values of LSPN. For n =
		 * 2 that is 6, 3, 3 and 6 numbers. Running out of values passes null to the parse calls,
		 * which then throw.
		 */
		public LegendreSobolevPolynomials(String filename) {
			log.finest("LegendreSobolevPolynomials Initialization");
			InputFileReader reader = new InputFileReader(filename);
			LSPn = Integer.parseInt(reader.getNextValue());
			mu = Double.parseDouble(reader.getNextValue());

			int m = (LSPn + 1) * (LSPn + 2) / 2;
			LSPdiffN = new double[m];
			for (int i = 0; i < m; i++) {
				LSPdiffN[i] = Double.parseDouble(reader.getNextValue());
			}
			int n = (LSPn + 1);
			e0N = new double[n];
			e1N = new double[n];
			for (int i = 0; i < 2 * n; i++) {
				if (i < n) {
					e0N[i] = Double.parseDouble(reader.getNextValue());
				}
				else {
					e1N[i - n] = Double.parseDouble(reader.getNextValue());
				}
			}

			int o = (LSPn + 1) * (LSPn + 2) / 2;
			LSPN = new double[o];
			for (int i = 0; i < o; i++) {
				LSPN[i] = Double.parseDouble(reader.getNextValue());
			}
			reader.close();

			lsp_basis = new LinkedList<Polynomial>();
			// Splits LSPN into rows of lengths 1, 2, ..., n+1, so basis polynomial k gets k+1
			// coefficients, in the same layout that evaluate reads.
			int num = (LSPn + 1) * (LSPn + 2) / 2;
			int i = 0;
			int rowLength = 1;
			while (i < num) {
				double[] p = new double[rowLength];
				for (int j = 0; j < rowLength; j++) {
					p[j] = LSPN[i];
					i++;
				}
				Polynomial polynomial = new Polynomial(p);
				lsp_basis.add(polynomial);
				rowLength++;
			}
		}

		public int getOrder() {
			return LSPn;
		}

		public double[] getLSPN() {
			return LSPN;
		}

		public LinkedList<Polynomial> getLSPBasis() {
			return lsp_basis;
		}

		/**
		 * An order above the loaded one returns zeros. Otherwise the moment-based coefficients are
		 * corrected by mu times a boundary term: the last sample times e1N minus the first sample
		 * times e0N.
		 */
		public double[] expansion(double[] f, double[] z, int n) {
			if (n > LSPn) {
				return new double[n + 1];
			}
			double[] moments = moments(f, z, n);
			if (moments.length == 0) {
				return new double[n + 1];
			}
			double[] result = momentsToExpansion(moments, LSPdiffN);
			int n_z = f.length;
			for (int i = 0; i < result.length; i++) {
				result[i] += mu * (f[n_z - 1] * e1N[i] - f[0] * e0N[i]);
			}
			return result;
		}

	}

}
