package ink.forms.recognizer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ink.canvas.TraceList;
import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.forms.parser.Model;
import ink.forms.parser.ModelParser;
import ink.forms.parser.Symbol;
import ink.forms.parser.Variant;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Runs with the repository root as working directory (lspData/, the class list and samples of
 * the master model's digits).
 */
class RecognizerTest {

    private static Model master() throws Exception {
        return new ModelParser().parse(ModelParser.class.getResource("/ink/forms/master.xml").openStream(),
                ModelParser.class.getResource("/ink/forms/master.inkml.xml").openStream());
    }

    /**
     * The strokes written again elsewhere, larger and a little unsteady.
     */
    private static TraceList redrawn(TraceList strokes, Random random) {
        TraceList copy = new TraceList();
        for (Trace trace : strokes) {
            List<TracePoint> points = new ArrayList<TracePoint>();
            for (TracePoint p : trace) {
                points.add(new TracePoint(p.x * 1.7f + 300 + (float) random.nextGaussian() * 2,
                        p.y * 1.4f + 40 + (float) random.nextGaussian() * 2));
            }
            Trace t = new Trace(points);
            t.composeID("me");
            copy.addTrace(t);
        }
        return copy;
    }

    @Test
    void mainsRunAndTheLoaderFilesTheSamplesByStrokeCount() {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer));
        try {
            ClassListLoader.main(new String[0]);
            RecSymbol.main(new String[0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            System.setErr(err);
        }
        assertEquals("", buffer.toString());

        ClassListLoader loader = new ClassListLoader();
        assertEquals(10, loader.getClassesList().size());
        assertEquals("zero-a-1", loader.getClassesList().get(0).toString());
        assertEquals(8, loader.getRepository()[1].size());
        // lsfile.dat's class indices are 1-based and little-endian: its fifth record is four's.
        assertEquals("four", loader.getRepository()[2].get(0).getClasses()[0].getName());
        assertEquals("five", loader.getRepository()[2].get(1).getClasses()[0].getName());
    }

    @Test
    void strokesShapedLikeAClassRankThatClassFirst() throws Exception {
        Random random = new Random(7);
        for (Symbol symbol : master().getCatalog(0).getSymbols()) {
            TraceList written = redrawn(symbol.getVariant(0).getStyle(), random);
            RecClass[] ranked = Recognizer.recognize(written);
            assertEquals(symbol.getLabel(), ranked[0].getName());
            // TracePane shows the unicode as a character.
            assertEquals(symbol.getChar(), Character.toString((char) Integer.parseInt(ranked[0].getUnicode().substring(1), 16)));
            for (RecClass rc : ranked) {
                assertEquals(written.size(), rc.strokesCount());
            }
        }
        // No class has three strokes.
        Model model = master();
        TraceList three = redrawn(model.getSymbolByChar("4").getVariant(0).getStyle(), random);
        for (Trace t : redrawn(model.getSymbolByChar("1").getVariant(0).getStyle(), random)) {
            three.addTrace(t);
        }
        assertEquals(0, Recognizer.recognize(three).length);
    }

    @Test
    void theDistanceToTheHullOfSamplesIsToItsNearestPart() {
        // Relative to the first sample the others weigh 5.5, -3.875 and -1.75, so the first one
        // weighs 1.125 and stays with the second: the nearest point lies on the edge between them.
        int[][] samples = { { 1, 1, 3 }, { -1, -1, -1 }, { -1, -3, -1 }, { -2, 3, 1 } };
        RecSymbol[] hull = new RecSymbol[samples.length];
        for (int i = 0; i < samples.length; i++) {
            byte[] coefficients = new byte[ClassListLoader.NUMBER_OF_COEFFICIENTS];
            for (int j = 0; j < 3; j++) {
                // Stored negated, as the loader does.
                coefficients[j] = (byte) -samples[i][j];
            }
            hull[i] = new RecSymbol(coefficients, (RecClass) null);
        }
        byte[] query = new byte[ClassListLoader.NUMBER_OF_COEFFICIENTS];
        query[0] = 3;
        query[1] = 2;
        assertEquals(Math.sqrt(12.5), new RecSymbol(query, (RecClass) null).CHNNdistance(hull), 1e-9);
    }

    @Test
    void withTheFocusedSymbolItsStylesAreRankedUnderItsLabel() throws Exception {
        Model model = master();
        Symbol one = model.getSymbolByChar("1");
        Variant hooked = new Variant("hook-1");
        hooked.setStyle(model.getSymbolByChar("7").getVariant(0).getStyle());
        one.addVariant(hooked);
        Recognizer.initSymbolRepository(one);

        TraceList written = redrawn(hooked.getStyle(), new Random(3));
        RecClass[] ranked = Recognizer.recognize(written, true);
        assertEquals(2, ranked.length);
        // FormsApplet finds the style by the label and by the variant with the stroke count.
        assertEquals("one", ranked[0].getName());
        assertEquals("hook-1", ranked[0].getVariant() + "-" + written.size());
        assertEquals("a-1", ranked[1].getVariant() + "-" + written.size());
    }
}
