package ink.recogniser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ink.canvas.TraceList;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HighLevelRecogniserTest {

    /** A straight stroke of 20 points, as the canvas adds it to its list. */
    private static Trace line(TraceList canvas, float x0, float y0, float x1, float y1) {
        List<TracePoint> points = new ArrayList<TracePoint>();
        for (int i = 0; i < 20; i++) {
            points.add(new TracePoint(x0 + (x1 - x0) * i / 19, y0 + (y1 - y0) * i / 19));
        }
        Trace trace = new Trace(points);
        trace.composeID("me");
        canvas.addTrace(trace);
        return trace;
    }

    private static List<Trace> strokes(TraceList list) {
        List<Trace> strokes = new ArrayList<Trace>();
        for (Trace t : list) {
            strokes.add(t);
        }
        return strokes;
    }

    @Test
    void theLastCharacterIsItsStrokesInTheOrderWritten() {
        TraceList canvas = new TraceList();
        // "1", then "+" well to the right of it.
        line(canvas, 10, 10, 12, 60);
        Trace bar = line(canvas, 100, 35, 140, 36);
        Trace stem = line(canvas, 120, 15, 121, 55);
        assertEquals(List.of(bar, stem), strokes(HighLevelRecogniser.getCharacter(canvas)));

        // "=" after them: its bars do not cross, the second lies close under the first.
        Trace upper = line(canvas, 200, 30, 240, 30);
        Trace lower = line(canvas, 200, 45, 240, 46);
        assertEquals(List.of(upper, lower), strokes(HighLevelRecogniser.getCharacter(canvas)));

        // A dot above the bars is a stroke of its own: "=" is done.
        Trace dot = line(canvas, 220, 5, 222, 7);
        assertEquals(List.of(dot), strokes(HighLevelRecogniser.getCharacter(canvas)));
    }

    @Test
    void aStrokeCrossingTheLastOneBelongsToItWhenOthersCameBetween() {
        TraceList canvas = new TraceList();
        // The stem of a "t", an "o" beside it, then the bar of the "t" back across the stem.
        Trace stem = line(canvas, 20, 0, 20, 60);
        line(canvas, 70, 30, 90, 50);
        Trace bar = line(canvas, 5, 20, 35, 21);
        assertEquals(List.of(stem, bar), strokes(HighLevelRecogniser.getCharacter(canvas)));
    }
}
