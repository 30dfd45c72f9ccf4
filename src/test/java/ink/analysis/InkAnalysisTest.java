/*
 * Checks the analysis side of the ink pipeline end to end, plus two smaller pieces. The first test
 * streams two synthetic strokes through an InkProcessor and saves them as InkML. InkAnalysis then
 * reads the file and writes per-stroke coefficients to coefficients.txt, and the test checks that
 * these evaluate back to the normalized points. The second test removes a stroke from a Character
 * and checks which curve is left. The third test captures the tables InputFileReader prints and
 * compares them with the recognizer's table file.
 */
package ink.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.external.inkml.InkProcessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InkAnalysisTest {

    @TempDir
    Path dir;

    /**
     * InkAnalysis.start writes coefficients.txt in the working directory, not in dir, so the file
     * is removed after each test.
     */
    @AfterEach
    void removeOutput() throws IOException {
        Files.deleteIfExists(Paths.get("coefficients.txt"));
    }

    /**
     * The start time is the first point's timestamp and the duration reaches to the last point's;
     * for the bar that is start 3000 and duration 1000.
     */
    private static Trace stroke(List<TracePoint> points) {
        Trace trace = new Trace(points);
        trace.composeID("me");
        trace.setStartTime(points.get(0).ts);
        trace.setDuration(points.get(points.size() - 1).ts - points.get(0).ts);
        return trace;
    }

    /**
     * Splits one comma-separated line of the output and drops pieces that are blank after
     * trimming.
     */
    private static double[] values(String line) {
        return Arrays.stream(line.split(",")).map(String::trim).filter(s -> !s.isEmpty())
                .mapToDouble(Double::parseDouble).toArray();
    }

    /**
     * The chat program streams each stroke to its InkProcessor and saves the session; the driver
     * then reads that file with lsp0.125.dat, as InkAnalysisDriver.main does with 2.xml.
     */
    @Test
    void coefficientsOfSavedInkEvaluateBackToTheStrokes() throws IOException {
        List<TracePoint> arc = new ArrayList<TracePoint>();
        for (int i = 0; i <= 200; i++) {
            // The arc has 201 points over 1.8π radians of an ellipse with radii 60 and 90 around
            // (200,150), spanning x 140..260 and y 60..240, with timestamps 10 apart ending at
            // 2000.
            double angle = 1.8 * Math.PI * i / 200;
            arc.add(new TracePoint((float) (200 + 60 * Math.cos(angle)), (float) (150 + 90 * Math.sin(angle)), 0.5f, 10 * i));
        }
        List<TracePoint> bar = new ArrayList<TracePoint>();
        // The bar has 101 points from (300,100) to (400,300), with timestamps from 3000, so it
        // follows the arc in time.
        for (int i = 0; i <= 100; i++) {
            bar.add(new TracePoint(300 + i, 100 + 2 * i, 0.5f, 3000 + 10 * i));
        }
        InkProcessor processor = new InkProcessor();
        // Each stroke reaches the processor as its own InkML streaming message before the whole
        // session is saved.
        for (Trace trace : new Trace[] {stroke(arc), stroke(bar)}) {
            processor.parseInkMLStream(trace.toInkMLStreaming());
        }
        String ink = dir.resolve("2.xml").toString();
        processor.saveInk(ink);

        InkAnalysis analysis = new InkAnalysis();
        analysis.initializeLegendreSobolev("lsp0.125.dat");
        analysis.start(ink);

        List<String> lines = Files.readAllLines(Paths.get("coefficients.txt"));
        assertEquals("Character name: " + ink, lines.get(0));
        // The character's box is x 140..400, y 60..300: both strokes are scaled by 260.
        int line = 3;
        for (List<TracePoint> points : Arrays.asList(arc, bar)) {
            double[] x = values(lines.get(line));
            double[] y = values(lines.get(line + 2));
            // That is 13 values, one for each degree 0 to 12, matching the n of 12 at the head of
            // the table file.
            assertEquals(13, x.length);
            // The parameter is the normalized arc length; for the bar every step is √5 long, so
            // point i gets s = i/100.
            double length = 0;
            double[] arcLength = new double[points.size()];
            for (int i = 1; i < points.size(); i++) {
                length += points.get(i).distance(points.get(i - 1));
                arcLength[i] = length;
            }
            for (int i = 0; i < points.size(); i++) {
                double s = arcLength[i] / length;
                // A tolerance of 0.005 in normalized units is 1.3 pixels at the scale of 260.
                assertEquals((points.get(i).x - 140) / 260, LegendreSobolev.evaluate(x, s), 0.005);
                assertEquals((points.get(i).y - 60) / 260, LegendreSobolev.evaluate(y, s), 0.005);
            }
            line += 5;
        }
    }

    @Test
    void removedStrokeTakesItsCurveAlong() {
        // Only the loading matters here: the static evaluate uses the basis loaded last.
        new LegendreSobolev("lsp0.125.dat");
        ink.elements.Character character = new ink.elements.Character("c");
        // Trace 1 gets constant coefficients {1} for x and y, and trace 2 gets {2}.
        for (int i = 1; i <= 2; i++) {
            character.addTrace(new Trace());
            character.addCoefficients(new double[][] {{i}, {i}});
        }
        // The expected start x is evaluate({2}, 0), so the check fails if the removed trace's
        // coefficients {1} stay with the remaining trace.
        character.removeTraceAndCoefficients(0);
        List<Trace> curves = character.pointApproximationByDesiredNumber(3, 4);
        assertEquals(1, curves.size());
        assertEquals(LegendreSobolev.evaluate(new double[] {2}, 0), curves.get(0).getStartPoint().x, 1e-6);
    }

    @Test
    void inputFileReaderPrintsTheTokensOfTheTables() throws IOException {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured in a buffer, and the finally block
        // restores the stream even if main throws.
        System.setOut(new PrintStream(buffer));
        try {
            InputFileReader.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        List<String> tokens = Arrays.asList(buffer.toString().trim().split("\\s+"));
        // n = 12, mu, the triangles of 91 values and e0, e1 of 13 each.
        assertEquals(2 + 91 + 13 + 13 + 91, tokens.size());
        assertEquals(Arrays.asList("12", "0.125"), tokens.subList(0, 2));
        // RecSymbol's file lspData/lsp0.125.txt holds the same tables without the basis.
        List<String> recognizerTables = Arrays.asList(new String(Files.readAllBytes(Paths.get("lspData", "lsp0.125.txt"))).trim().split("\\s+"));
        // The recognizer file must match the printed tokens from the start, up to its own length.
        assertEquals(recognizerTables, tokens.subList(0, recognizerTables.size()));
    }
}
