package ink.forms.parser;

import ink.analysis.LegendreSobolev;
import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.forms.FormsApplet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a Model from the XML that Model.toXML or Model.toXMLRaw writes, and the raw ink of its
 * styles from InkML trace groups in the form Symbol.writeInkML writes.
 */
public class ModelParser {
  /**
   * The Legendre-Sobolev basis that turns coefficients back into points. It is loaded from
   * LSP_FILE the first time coefficients are read.
   */
  public static LegendreSobolev ls;
  /** The basis file, in the working directory. */
  public static final String LSP_FILE = "lsp0.125.dat";
  /** Number of points of a trace rebuilt from its coefficients. */
  private static final int TRACE_POINTS = 40;
  /** User part of the IDs of the traces read from a model. */
  private static final String USER_ID = "model";

  /**
   * Reads the model from its XML and sets the styles' points from the raw ink of the InkML. A
   * trace group is matched to the symbol by its label annotation and to the variant by its
   * variant annotation (the first variant when it has none).
   */
  public Model parse(InputStream xml, InputStream inkml)
      throws ParserConfigurationException, SAXException, IOException {
    Model model = new Model();
    readModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml), model);
    Document ink = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inkml);
    for (Element group : elements(ink.getDocumentElement(), "traceGroup")) {
      String label = null;
      String variantName = null;
      for (Element annotation : elements(group, "annotation")) {
        if (annotation.getAttribute("type").equals("label")) {
          label = annotation.getTextContent().trim();
        } else if (annotation.getAttribute("type").equals("variant")) {
          variantName = annotation.getTextContent().trim();
        }
      }
      Symbol symbol = getSymbolByLabel(model, label);
      if (symbol == null) {
        continue;
      }
      Variant variant = variantName == null ? symbol.getVariant(0) : symbol.getVariant(variantName);
      if (variant == null) {
        continue;
      }
      variant.setStyle(readInk(group, variant.getStyle(), label));
    }
    return model;
  }

  /**
   * Adds the catalogs of the file to the model. The file holds coefficients (Model.toXML) or
   * raw points (Model.toXMLRaw).
   */
  public static void XMLToModel(File file, Model model)
      throws ParserConfigurationException, SAXException, IOException {
    readModel(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), model);
  }

  /**
   * Rebuilds a trace from its coefficients, the inverse of Symbol.computeLS: the basis is
   * evaluated at TRACE_POINTS even steps of the normalized arc length. The trace keeps the given
   * coefficients, weight and origin, and gets an ID.
   *
   * @param coefs the scaled coefficients, x and y interleaved, without the origin
   * @param ls the loaded basis (LegendreSobolev evaluates with the basis loaded last)
   * @param weight the normalization weight the coefficients were scaled by
   * @param x0 the x origin coefficient
   * @param y0 the y origin coefficient
   */
  public static Trace coefsToTrace(byte[] coefs, LegendreSobolev ls, double weight, double x0,
      double y0) {
    int n = coefs.length / 2;
    double[] cx = new double[n + 1];
    double[] cy = new double[n + 1];
    cx[0] = x0;
    cy[0] = y0;
    for (int i = 1; i <= n; i++) {
      cx[i] = coefs[2 * i - 2] / (127 * weight);
      cy[i] = coefs[2 * i - 1] / (127 * weight);
    }
    Trace trace = new Trace();
    for (int j = 0; j < TRACE_POINTS; j++) {
      double s = j / (TRACE_POINTS - 1.0);
      // computeLS expands -y, so the sign is turned back here.
      trace.add(new TracePoint((float) LegendreSobolev.evaluate(cx, s),
          (float) -LegendreSobolev.evaluate(cy, s)));
    }
    trace.composeID(USER_ID);
    trace.setCoefs(coefs);
    trace.setNormalizationWeight(weight);
    trace.setCoefX0(x0);
    trace.setCoefY0(y0);
    return trace;
  }

  private static void readModel(Document doc, Model model) {
    for (Element c : elements(doc.getDocumentElement(), "catalog")) {
      Catalog catalog = new Catalog();
      catalog.setName(c.getAttribute("n"));
      catalog.setUserDefined(c.getAttribute("d").equals("1"));
      for (Element s : elements(c, "s")) {
        catalog.addSymbol(readSymbol(s));
      }
      model.addCatalog(catalog);
    }
  }

  private static Symbol readSymbol(Element s) {
    Symbol symbol = new Symbol();
    if (s.hasAttribute("u")) {
      symbol.setUnicodeString(s.getAttribute("u"));
    }
    if (s.hasAttribute("l")) {
      symbol.setLabel(s.getAttribute("l"));
    }
    if (s.hasAttribute("la")) {
      symbol.setLatexCommand(s.getAttribute("la"));
    }
    symbol.setChar(s.getAttribute("c"));
    // Symbol.toXML leaves out a size of 18 and the default font.
    symbol.setSize(s.hasAttribute("s") ? Short.parseShort(s.getAttribute("s")) : FormsApplet.BUTTON_FONT_SIZE);
    symbol.setFontFamily(s.hasAttribute("f") ? s.getAttribute("f") : FormsApplet.FONT_FAMILY);
    symbol.setUserDefined(s.getAttribute("d").equals("1"));
    for (Element v : elements(s, "v")) {
      Variant variant = new Variant(v.getAttribute("n"));
      if (v.hasAttribute("l")) {
        variant.setLabel(v.getAttribute("l"));
      }
      if (v.hasAttribute("la")) {
        variant.setLatex(v.getAttribute("la"));
      }
      variant.setUserDefined(v.getAttribute("d").equals("1"));
      for (Element st : elements(v, "st")) {
        variant.setStyle(readSample(st, symbol.getLabel()));
      }
      for (Element sam : elements(v, "sam")) {
        Sample sample = readSample(sam, symbol.getLabel());
        sample.setUserDefined(sam.getAttribute("d").equals("1"));
        variant.addSample(sample);
        SamplesRepository.getTraces().add(sample);
      }
      symbol.addVariant(variant);
    }
    return symbol;
  }

  /**
   * Reads a style or sample: an mt element with the coefficients, then one tr per trace when
   * there are several, or only tr elements with the raw points.
   */
  private static Sample readSample(Element e, String label) {
    Sample sample = new Sample();
    sample.label = label;
    List<Element> mt = elements(e, "mt");
    List<Element> tr = elements(e, "tr");
    if (mt.isEmpty()) {
      for (Element t : tr) {
        String[] xy = t.getTextContent().trim().split("\\s+");
        Trace trace = new Trace();
        for (int i = 0; i + 1 < xy.length; i += 2) {
          trace.add(new TracePoint(Float.parseFloat(xy[i]), Float.parseFloat(xy[i + 1])));
        }
        trace.composeID(USER_ID);
        sample.addTrace(trace);
      }
    } else if (tr.isEmpty()) {
      // A single trace: weight;x0;y0; before its coefficients.
      Trace trace = readTrace(mt.get(0));
      sample.addTrace(trace);
      sample.setCoefs(trace.getCoefs());
    } else {
      sample.setCoefs(toBytes(mt.get(0).getTextContent().trim().split(Symbol.SEPARATION_SYMBOL), 0));
      for (Element t : tr) {
        sample.addTrace(readTrace(t));
      }
    }
    return sample;
  }

  /**
   * Reads "weight;x0;y0;c0;c1;...;" into a trace rebuilt from those coefficients.
   */
  private static Trace readTrace(Element e) {
    if (ls == null) {
      ls = new LegendreSobolev(LSP_FILE);
    }
    String[] v = e.getTextContent().trim().split(Symbol.SEPARATION_SYMBOL);
    return coefsToTrace(toBytes(v, 3), ls, Double.parseDouble(v[0]), Double.parseDouble(v[1]),
        Double.parseDouble(v[2]));
  }

  private static byte[] toBytes(String[] v, int from) {
    byte[] b = new byte[v.length - from];
    for (int i = from; i < v.length; i++) {
      b[i - from] = Byte.parseByte(v[i]);
    }
    return b;
  }

  /**
   * Builds the style from the traces of an InkML trace group, whose points after the first are
   * relative to the previous one. The coefficients of the old style are kept when it has as many
   * traces.
   */
  private static Sample readInk(Element group, Sample old, String label) {
    Sample sample = new Sample();
    sample.label = label;
    for (Element t : elements(group, "trace")) {
      Trace trace = new Trace();
      float x = 0, y = 0;
      for (String line : t.getTextContent().trim().split("\n")) {
        String[] d = line.trim().split("\\s+");
        x += Float.parseFloat(d[0]);
        y += Float.parseFloat(d[1]);
        trace.add(new TracePoint(x, y));
      }
      // Times not set on the written trace are -1.
      if (Long.parseLong(t.getAttribute("start")) >= 0) {
        trace.setStartTime(Long.parseLong(t.getAttribute("start")));
      }
      if (Long.parseLong(t.getAttribute("duration")) >= 0) {
        trace.setDuration(Long.parseLong(t.getAttribute("duration")));
      }
      trace.composeID(USER_ID);
      sample.addTrace(trace);
    }
    if (old.size() == sample.size()) {
      for (int i = 0; i < old.size(); i++) {
        Trace from = old.getInkTrace(i);
        Trace to = sample.getInkTrace(i);
        to.setCoefs(from.getCoefs());
        to.setNormalizationWeight(from.getNormalizationWeight());
        to.setCoefX0(from.getCoefX0());
        to.setCoefY0(from.getCoefY0());
      }
      sample.setCoefs(old.getCoefs());
    }
    return sample;
  }

  private static Symbol getSymbolByLabel(Model model, String label) {
    for (Catalog catalog : model.getCatalogs()) {
      for (Symbol symbol : catalog.getSymbols()) {
        if (symbol.getLabel() != null && symbol.getLabel().equals(label)) {
          return symbol;
        }
      }
    }
    return null;
  }

  /**
   * The child elements of e with the given name, in document order.
   */
  private static List<Element> elements(Element e, String name) {
    List<Element> list = new ArrayList<Element>();
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
        list.add((Element) n);
      }
    }
    return list;
  }
}
