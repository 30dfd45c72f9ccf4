/*
 * Takes one InkML file through parsing, aspect-ratio normalization and Legendre-Sobolev expansion.
 * The constructor registers this object with an InkProcessor, so parseInkMLFile calls back
 * onTraceReceived, which converts each trace and appends it to the current character.
 * initializeLegendreSobolev must be called before start, because start uses the loaded polynomials
 * to compute order-12 coefficients for each trace and writes them to coefficients.txt.
 * calculateAverageCharacter instead averages the characters in averageGroup and samples the
 * averaged curves.
 */
package ink.analysis;

import ink.elements.Trace;
import ink.external.inkml.InkMLTraceReceivedListener;
import ink.external.inkml.InkProcessor;
import ink.external.inkml.TraceDataElement;
import ink.ui.AnnotationEvent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * This class deals with the data flow from an inkml file to the analysis, i.e. format conversion and computing expansions.
 */
public class InkAnalysis implements InkMLTraceReceivedListener {
	private static Logger log = Logger.getLogger(InkAnalysis.class.getName());

	private InkProcessor processor;

	private LegendreSobolev legendreSobolev; // used to compute coefficients from points

	private CharacterGroup averageGroup; // used to calculate average coefficients and character

	private ink.elements.Character character;

	public InkAnalysis() {
		log.finest("Ink Analysis Initialization");
		processor = new InkProcessor();
		processor.addEventListener(this);
		processor.parseDefaultDefinitions();
		averageGroup = new CharacterGroup("Average");
	}

	public void initializeLegendreSobolev(String filename) {
		legendreSobolev = new LegendreSobolev(filename);
	}

	public void start(String filename) {
		// A new character is created before parsing because onTraceReceived appends to whichever
		// character this field holds when the callbacks arrive.
		character = new ink.elements.Character(filename);
		processor.parseInkMLFile(filename);
		character.normalizeByAspectRatio();
		for (Trace trace : character) {
			// Order 12 must lie between 1 and the order read from the polynomial file. Outside
			// that range the call logs the problem and returns a zero array.
			double[][] result = legendreSobolev.getLegendreSobolevCoefficients(trace, 12);
			character.addCoefficients(result);
		}
		character.writeCoefficients("coefficients.txt");
	}

	public void calculateAverageCharacter() {
		log.finest("Calculate the average character");
		// first calculate the average coefficients
		if (averageGroup.getCharacterNum() == 0) {
			log.info("There is no characters in this group");
			return;
		}
		averageGroup.calculateAverageCoefficients();
		// then evaluate the average curves of each stroke
		int strokeNum = averageGroup.getCharacterAt(0).getStrokeNum();
		try {
			FileWriter fstream = new FileWriter("out.txt");
			BufferedWriter out = new BufferedWriter(fstream);
			for (int i = 0; i < strokeNum; i++) {
				int Nd = averageGroup.getCharacterAt(0).getStrokeAt(i).size();
				System.out.println("There are " + Nd + " points");

				System.out.println("The " + i + "th stroke:");
				for (int j = 0; j < Nd; j++) {
					// Samples the averaged expansion at Nd evenly spaced parameters j/(Nd-1) in
					// [0,1]; for Nd = 5 these are 0, 0.25, 0.5, 0.75 and 1. A one-point stroke
					// gives 0/0, which is NaN.
					double fit_x = LegendreSobolev.evaluate(averageGroup.getAverageCoefficients(i)[0], j * 1.0 / (Nd - 1));
					double fit_y = LegendreSobolev.evaluate(averageGroup.getAverageCoefficients(i)[1], j * 1.0 / (Nd - 1));

					try {
						// No newline is written, so the points of all strokes end up on a single
						// line, each written as "x y 0.5, ".
						out.write(fit_x + " " + fit_y + " 0.5, ");
					}
					catch (Exception e) { // Catch exception if any
						System.err.println("Error: " + e.getMessage());

					}

					System.out.print(fit_x + " " + fit_y + ", ");
				}
				System.out.println();
			}
			out.close();

		}
		catch (IOException e) {
			log.severe("Unable to write to file");
			e.printStackTrace();
		}
	}

	@Override
	public void onTraceReceived(ink.external.inkml.Trace trace) {
		// The converted trace gets its duration and start time copied over separately after
		// fromInkML.
		Trace t = Trace.fromInkML(trace);
		t.setDuration(trace.getDuration());
		t.setStartTime(trace.getTimeOffset());
		character.addTrace(t);

	}

	@Override
	public void onTraceDataReceived(TraceDataElement trace) {

	}

	@Override
	public void onAnnotationSignalReceived(AnnotationEvent event) {

	}

}
