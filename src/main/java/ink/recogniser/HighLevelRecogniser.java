package ink.recogniser;

import ink.canvas.TraceList;
import ink.elements.Trace;

import java.util.LinkedList;

/**
 * Groups the strokes on a canvas into the character that the recogniser is given.
 */
public class HighLevelRecogniser {

	/**
	 * The character just written is its last stroke, the strokes crossing that stroke's box, and
	 * the strokes written right before it that each lie within half the larger side of its own or
	 * of a nearer stroke's box from a stroke already taken.
	 * 
	 * @param traceList the strokes in the order written
	 * @return the strokes of the last character, in the order written
	 */
	public static TraceList getCharacter(TraceList traceList) {
		Trace last = traceList.getInkTrace(traceList.size() - 1);
		LinkedList<Trace> strokes = traceList.getIntersectingTraces(last);
		strokes.add(last);
		for (int i = traceList.size() - 2; i >= 0; i--) {
			Trace trace = traceList.getInkTrace(i);
			boolean near = false;
			for (Trace taken : strokes) {
				near = near || trace.getDistance(taken) < Math.max(size(trace), size(taken)) / 2;
			}
			if (!near)
				break;
			strokes.add(trace);
		}

		TraceList character = new TraceList();
		for (Trace trace : traceList) {
			if (strokes.contains(trace))
				character.addTrace(trace);
		}
		return character;
	}

	private static double size(Trace trace) {
		return Math.max(trace.getMaxX() - trace.getMinX(), trace.getMaxY() - trace.getMinY());
	}
}
