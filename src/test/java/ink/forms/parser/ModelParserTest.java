/*
 * Checks the model parser from two sides. master() parses the bundled master.xml with its InkML,
 * and the first two tests inspect the digit catalog and rebuild a stroke from its coefficients.
 * The round-trip tests add a hand-built user catalog, write the model with toXML or toXMLRaw
 * through write, read it back with XMLToModel into an empty Model, and compare everything field by
 * field with assertSameModel. Strokes made by stroke have whole-number points, and raw point
 * coordinates are compared only for the raw format.
 */
package ink.forms.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ink.canvas.TraceList;
import ink.elements.Trace;
import ink.elements.TracePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The master model resources, and models written with Model.toXML / toXMLRaw and read back with
 * ModelParser.XMLToModel. Runs with the repository root as working directory (lsp0.125.dat,
 * lspData/).
 */
class ModelParserTest {

  /**
   * A new directory for each test, holding the written XML file.
   */
  @TempDir
  File dir;

  /**
   * Both resource streams are opened again on each call, so each test gets its own model and may
   * change it.
   */
  private static Model master() throws Exception {
    return new ModelParser().parse(ModelParser.class.getResource("/ink/forms/master.xml").openStream(),
        ModelParser.class.getResource("/ink/forms/master.inkml.xml").openStream());
  }

  @Test
  void parseOfTheShippedResourcesGivesTheDigitsWithTheirRawInk() throws Exception {
    Model model = master();

    assertEquals(1, model.catalogsSize());
    assertEquals("Digits", model.getCatalog(0).getName());
    assertEquals(10, model.totalSymbolsCount());
    for (int d = 0; d <= 9; d++) {
      Symbol symbol = model.getCatalog(0).getSymbol(d);
      assertEquals("" + d, symbol.getChar());
      // '0' + d is the digit's code point: d = 4 gives 0x34 and "u0034".
      assertEquals(String.format("u%04x", '0' + d), symbol.getUnicodeString());
      Sample style = symbol.getVariant(0).getStyle();
      // Variant names end in the stroke count of their style, so the two-stroke "4" gives "a-2".
      assertEquals(symbol.getVariant(0).getName(), "a-" + style.size());
      assertEquals(symbol.getLabel(), style.getLabel());
      // The points come from the InkML (whole numbers), the coefficients from the XML, and
      // they agree: recomputing them from the points gives the stored ones.
      for (Trace t : style) {
        assertTrue(t.size() > 10);
        for (TracePoint p : t) {
          // Math.round leaves a whole-number coordinate unchanged.
          assertEquals(Math.round(p.x), p.x);
        }
        // computeLS on a new Trace built from the points alone must reproduce the stored byte
        // coefficients exactly.
        assertArrayEquals(t.getCoefs(), Symbol.computeLS(new Trace(t.getPointList())));
      }
    }
    assertEquals(2, model.getSymbolByChar("4").getVariant(0).getStyle().size());
    assertEquals("seven", model.getSymbolByChar("7").getLabel());
    // Lookups for an unknown character or catalog give null and -1 rather than throwing.
    assertNull(model.getSymbolByChar("x"));
    assertNull(model.getCatalogBySymbolChar("x"));
    assertEquals(-1, model.getCatalogIndex("Letters"));
  }

  @Test
  void coefsToTraceRebuildsTheStrokeFromItsCoefficients() throws Exception {
    // The "7": across to the right, then down to the left.
    Trace seven = master().getSymbolByChar("7").getVariant(0).getStyle().getInkTrace(0);
    // The stroke is rebuilt from its coefficients, the ls value, the normalization weight and the
    // two origin coefficients.
    Trace rebuilt = ModelParser.coefsToTrace(seven.getCoefs(), ModelParser.ls,
        seven.getNormalizationWeight(), seven.getCoefX0(), seven.getCoefY0());

    assertTrue(rebuilt.getID() != null);
    assertPointNear(seven.getStartPoint(), rebuilt.getStartPoint());
    assertPointNear(seven.getEndPoint(), rebuilt.getEndPoint());
    // The TraceList must hand back the very trace object that was added.
    TraceList tl = new TraceList();
    tl.addTrace(rebuilt);
    assertSame(rebuilt, tl.getInkTrace(0));
    // Coefficients of the rebuilt stroke are those of the original, give or take rounding.
    byte[] again = Symbol.computeLS(new Trace(rebuilt.getPointList()));
    for (int i = 0; i < again.length; i++) {
      // Each recomputed coefficient may differ from the original by up to 3.
      assertEquals(seven.getCoefs()[i], again[i], 3, "coefficient " + i);
    }
  }

  @Test
  void toXMLThenXMLToModelGivesTheSameModel() throws Exception {
    // The model holds the master digits plus the user catalog from withUserCatalog.
    Model model = withUserCatalog(master());
    File file = write(model, false);

    Model back = new Model();
    ModelParser.XMLToModel(file, back);

    assertSameModel(model, back, false);
    // Samples read from a file are known; a sample written afterwards is new.
    Variant variant = back.getSymbolByChar("<").getVariant(0);
    // Samples read from the file count as known, so none are new until one is added.
    assertEquals(0, variant.newSamples().size());
    variant.addSample(new Sample(variant.getSample(0)));
    assertEquals(1, variant.newSamples().size());
  }

  @Test
  void toXMLRawThenXMLToModelGivesTheSameModel() throws Exception {
    Model model = withUserCatalog(master());
    File file = write(model, true);

    Model back = new Model();
    ModelParser.XMLToModel(file, back);

    assertSameModel(model, back, true);
  }

  /**
   * Adds a user catalog with a two-stroke symbol drawn on a "canvas", whose list is cleared once
   * the sample has been taken, as FormsApplet does.
   */
  private static Model withUserCatalog(Model model) {
    Catalog catalog = new Catalog();
    // The ampersand and quotes must survive XML escaping and unescaping for the name check to
    // pass.
    catalog.setName("Mine & \"more\"");
    catalog.setUserDefined(true);
    Symbol symbol = new Symbol();
    symbol.setChar("<");
    symbol.setLabel("less");
    symbol.setLatexCommand("\\lt");
    // Size, font, LaTeX command and the user flags are all compared after the round trip.
    symbol.setSize((short) 14);
    symbol.setFontFamily("Serif");
    symbol.setUserDefined(true);
    // The style gets two strokes, matching the "-2" in the variant name.
    Variant variant = new Variant("b-2");
    Sample style = new Sample();
    style.addTrace(stroke(10, 10, 2, 1, 20));
    style.addTrace(stroke(12, 40, 3, -1, 15));
    variant.setStyle(style);
    TraceList canvas = new TraceList();
    canvas.addTrace(stroke(5, 5, 1, 2, 25));
    canvas.addTrace(stroke(9, 50, 2, 0, 18));
    Sample sample = new Sample(canvas);
    sample.setUserDefined(true);
    canvas.clear();
    variant.addSample(sample);
    // A one-stroke sample beside the two-stroke one, so the variant carries samples with different
    // stroke counts.
    Sample single = new Sample();
    single.addTrace(stroke(0, 0, 3, 3, 12));
    variant.addSample(single);
    symbol.addVariant(variant);
    catalog.addSymbol(symbol);
    model.addCatalog(catalog);
    return model;
  }

  /** A bent stroke with whole-number points: n steps of (dx, dy), then n/2 steps back down-left. */
  private static Trace stroke(int x, int y, int dx, int dy, int n) {
    Trace t = new Trace();
    for (int i = 0; i < n; i++) {
      // For stroke(10, 10, 2, 1, 20) this loop ends at (48, 29).
      t.add(new TracePoint(x + i * dx, y + i * dy));
    }
    for (int i = 1; i <= n / 2; i++) {
      // Continuing from that point, i = 1 gives (47, 31) and i = 10 gives (38, 49), 30 points in
      // all; with odd n, n/2 rounds down, so n = 15 adds 7.
      t.add(new TracePoint(x + (n - 1) * dx - i, y + (n - 1) * dy + 2 * i));
    }
    t.composeID("test");
    return t;
  }

  private File write(Model model, boolean raw) throws Exception {
    // The name depends only on the format; each test has its own directory anyway.
    File file = new File(dir, raw ? "model.raw.xml" : "model.xml");
    // UTF-8 is chosen explicitly rather than the platform default charset.
    Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
    if (raw) {
      model.toXMLRaw(w);
    } else {
      model.toXML(w);
    }
    // Closing flushes the writer before XMLToModel reads the file.
    w.close();
    return file;
  }

  private static void assertSameModel(Model expected, Model actual, boolean raw) {
    // Catalogs, symbols, variants and samples are matched by position, so their order must survive
    // the round trip.
    assertEquals(expected.catalogsSize(), actual.catalogsSize());
    for (int i = 0; i < expected.catalogsSize(); i++) {
      Catalog e = expected.getCatalog(i);
      Catalog a = actual.getCatalog(i);
      assertEquals(e.getName(), a.getName());
      assertEquals(e.isUserDefined(), a.isUserDefined());
      assertEquals(e.symbolsSize(), a.symbolsSize());
      for (int j = 0; j < e.symbolsSize(); j++) {
        Symbol es = e.getSymbol(j);
        Symbol as = a.getSymbol(j);
        assertEquals(es.getChar(), as.getChar());
        assertEquals(es.getLabel(), as.getLabel());
        assertEquals(es.getUnicodeString(), as.getUnicodeString());
        assertEquals(es.getLatexCommand(), as.getLatexCommand());
        assertEquals(es.getSize(), as.getSize());
        assertEquals(es.getFontFamily(), as.getFontFamily());
        assertEquals(es.isUserDefined(), as.isUserDefined());
        assertEquals(es.variantsCount(), as.variantsCount());
        for (int k = 0; k < es.variantsCount(); k++) {
          Variant ev = es.getVariant(k);
          Variant av = as.getVariant(k);
          assertEquals(ev.getName(), av.getName());
          assertSameSample(ev.getStyle(), av.getStyle(), raw);
          assertEquals(ev.samplesSize(), av.samplesSize());
          for (int m = 0; m < ev.samplesSize(); m++) {
            assertEquals(ev.getSample(m).isUserDefined(), av.getSample(m).isUserDefined());
            assertSameSample(ev.getSample(m), av.getSample(m), raw);
          }
        }
      }
    }
  }

  private static void assertSameSample(Sample e, Sample a, boolean raw) {
    assertEquals(e.size(), a.size());
    // Sample-level coefficients are compared as well as each stroke's own.
    assertArrayEquals(e.getCoefs(), a.getCoefs());
    for (int t = 0; t < e.size(); t++) {
      Trace et = e.getInkTrace(t);
      Trace at = a.getInkTrace(t);
      assertArrayEquals(et.getCoefs(), at.getCoefs());
      assertEquals(et.getNormalizationWeight(), at.getNormalizationWeight());
      assertEquals(et.getCoefX0(), at.getCoefX0());
      assertEquals(et.getCoefY0(), at.getCoefY0());
      // Only the raw format is expected to keep point coordinates; toXML output is checked on
      // coefficients, weight and origin alone.
      if (raw) {
        assertArrayEquals(et.getXCoords(), at.getXCoords());
        assertArrayEquals(et.getYCoords(), at.getYCoords());
      }
    }
  }

  private static void assertPointNear(TracePoint expected, TracePoint actual) {
    // Points less than 2 units apart count as the same.
    assertTrue(expected.distance(actual) < 2, expected + " vs " + actual);
  }
}
