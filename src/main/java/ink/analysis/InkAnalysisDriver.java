/*
 * Loads the polynomial data from lsp0.125.dat before analyzing 2.xml, because start needs the
 * loaded polynomials.
 */
package ink.analysis;

import java.util.logging.Logger;

public class InkAnalysisDriver {
	private static Logger log = Logger.getLogger(InkAnalysisDriver.class.getName());

	public static void main(String[] args) {

		log.finest("Start Ink Analysis");
		InkAnalysis analysis = new InkAnalysis();
		analysis.initializeLegendreSobolev("lsp0.125.dat");
		analysis.start("2.xml");

	}
}
