/*
 * Holds one recognizable symbol's display data (unicode text, label, LaTeX command, character,
 * font size and family) together with an ordered list of Variant objects, each carrying a style
 * sample and handwritten samples. The per-variant getters return the variant's own value when it
 * is non-null and the symbol's value otherwise. toXML and toXMLRaw write the same element layout.
 * toXML fills it with least-squares coefficients obtained through RecSymbol, while toXMLRaw fills
 * it with rounded point coordinates. toBinary writes a compact byte form from freshly computed
 * coefficients. getChar must be non-null before either XML writer runs, because its value is
 * compared with equals.
 */
package ink.forms.parser;

import ink.canvas.TraceList;
import ink.elements.Trace;
import ink.elements.TracePoint;
import ink.forms.FormsApplet;
import ink.forms.recognizer.RecSymbol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Stores the information of a symbol: latex equivalent and styles
 */
public class Symbol {
  private String unicodeString;
  private String label;
  private String latexCommand;
  private String character;      // A character label to name the symbol
  private short size;
  private String fontFamily;
  private boolean userDefined;
  /**
   * Terminator written after every number in the XML coefficient output, so each list of numbers
   * also ends with it.
   */
  public static final String SEPARATION_SYMBOL = ";";

  /**
   * Order matters: the index-based getters, the XML elements and the binary output all follow
   * insertion order.
   */
  private LinkedList<Variant> variants = new LinkedList<Variant>();

  public int getNumVariants()
  {
        return this.variants.size();
  }
  
  /**
   * Counts the variants that have at least one sample which is non-empty and not already in
   * SamplesRepository, as reported by Variant.newSamples.
   */
  public int getNumNonEmptyVariants()
  {
      int num = 0;
      
      for(Variant variant : this.variants)
      {
          if(variant.newSamples().size() > 0)
              num ++;
      }
      
      return num;
  }
  
  public String getFontFamily() {
    return fontFamily;
  }

  public void setFontFamily(String fontFamily) {
    this.fontFamily = fontFamily;
  }

  public short getSize() {
    return size;
  }

  public void setSize(short size) {
    this.size = size;
  }

  public String getUnicodeString() {
    return unicodeString;
  }

  /**
   * Only null falls through to the symbol's value, so an empty-string override on the variant
   * still wins.
   */
  public String getUnicodeString(Variant variant) {
    if (variant.getUnicode() != null) {
      return variant.getUnicode();
    }
    return getUnicodeString();
  }

  public void setUnicodeString(String unicodeString) {
    this.unicodeString = unicodeString;
  }

  public String getChar() {
    return character;
  }

  public void setChar(String character) {
    this.character = character;
  }

  public void  addVariant(Variant variant) {
    variants.add(variant);
  }

  public void removeVariant(int i) {
    variants.remove(i);
  }

  public int variantsCount() {
    return variants.size();
  }

  public Variant getVariant(int i) {
    return variants.get(i);
  }

  /**
   * Linear search by exact, case-sensitive name that returns the first match, or null when nothing
   * matches.
   */
  public Variant getVariant(String name) {
    for (int i = 0; i < variantsCount(); i++) {
      if (getVariant(i).getName().equals(name)) {
        return getVariant(i);
      }
    }
    return null;
  }

  public String getLabel() {
    return label;
  }

  public String getLabel(Variant variant) {
    if (variant.getLabel() != null) {
      return variant.getLabel();
    }

    return getLabel();
  }

  /**
   * Uses the variant label alone when it is set; otherwise falls back to the symbol form "label
   * (char)".
   */
  public String toString(Variant variant) {
    if (variant.getLabel() != null) {
      return variant.getLabel();
    }

    return this.toString();
  }

  public void setLabel(String label) {
    this.label = label;
  }

    /**
     * For label "alpha" and character "a" this gives "alpha (a)"; a null label prints as "null".
     */
    public @Override String toString()
    {
        return getLabel() + " (" + character + ")";
    }

  public String getLatexCommand() {
    return latexCommand;
  }

  public String getLatexCommand(Variant variant) {
    if (variant.getLatexCommand() != null ) {
      return variant.getLatexCommand();
    }
    return getLatexCommand();
  }

  public void setLatexCommand(String latexCommand) {
    this.latexCommand = latexCommand;
  }

  /**
   * Writes each byte as a signed decimal followed by the separator, so {3, -2} becomes "3;-2;".
   */
  private void printCoefs(Writer w, byte[] coefs) throws IOException {
    int l = coefs.length;
    for (int i = 0; i < l; i++) {
      w.write(coefs[i] + SEPARATION_SYMBOL);
    }
  }

  /**
   * Writes one <mt> element for the whole sample. A one-trace sample puts that trace's
   * normalization weight and X0/Y0 values before the joined coefficients. A sample with several
   * traces instead gets those per-trace values in <tr> elements after </mt>, so the triple is
   * never written twice.
   */
  private void printCoefsOfTraceList(Writer w, Sample tl) throws IOException {
    w.write("<mt>");
    if (tl.size() == 1) {
        if(tl.getInkTrace(0).getNormalizationWeight() == 0.0)
            computeLS(tl.getInkTrace(0));

      w.write(tl.getInkTrace(0).getNormalizationWeight() + SEPARATION_SYMBOL +
              tl.getInkTrace(0).getCoefX0() + SEPARATION_SYMBOL +
              tl.getInkTrace(0).getCoefY0() + SEPARATION_SYMBOL);
    }
    if (tl.getCoefs() == null)
    {
      computeLS(tl);
    }
    printCoefs(w, tl.getCoefs());
    w.write("</mt>\n");

    if (tl.size() > 1) {
        printCoefsOfTraces(w, tl);
    }
  }

  /**
   * Writes one <tr> per trace in iteration order, each holding weight, X0, Y0 and then the trace's
   * own coefficient bytes, every value separator-terminated.
   */
  private void printCoefsOfTraces(Writer w, TraceList tl) throws IOException {
      for (Trace t : tl) {
          w.write("<tr>");
          
          if(t.getNormalizationWeight() == 0.0)
          {
              computeLS(t);
          }
        w.write(t.getNormalizationWeight() + SEPARATION_SYMBOL +
                t.getCoefX0() + SEPARATION_SYMBOL +
                t.getCoefY0() + SEPARATION_SYMBOL);
        printCoefs(w, t.getCoefs());
        w.write("</tr>\n");
    };
  }

  /**
   * Output in XML format the symbol and its variants and samples
   *
   * @param w
   * @throws java.io.IOException
   */
  public void toXML(Writer w) throws IOException {
    String variantName;
    Variant variant;
    Sample sample;
    int size = getSize();
    // Optional attributes are omitted when null or blank after trimming, so a label made only of
    // spaces is not written.
    w.write("<s");
    if ((getUnicodeString() != null) &&
        (getUnicodeString().trim().length() != 0)) {
      w.write(" u=\"" + getUnicodeString() + "\"");
    }
    if ((getLabel()!= null) &&
        (getLabel().trim().length() != 0)) {
      w.write(" l=\"" + getLabel() + "\"");
    }
    if ((getLatexCommand() != null) &&
        (getLatexCommand().trim().length()!= 0)) {
      w.write(" la=\"" + getLatexCommand() + "\"");
    }
    // Escapes the five XML special characters so the attribute stays well formed; any other value,
    // including a multi-character string, is written as is. A null character throws
    // NullPointerException here.
    if (getChar().equals("<"))
    {
        w.write(" c=\"&lt;\"");
    }
    else if (getChar().equals(">"))
    {
        w.write(" c=\"&gt;\"");
    }
    else if (getChar().equals("&"))
    {
        w.write(" c=\"&amp;\"");
    }
    else if (getChar().equals("\'"))
    {
        w.write(" c=\"&apos;\"");
    }
    else if (getChar().equals("\""))
    {
        w.write(" c=\"&quot;\"");
    }
    else
    {
        w.write(" c=\"" + getChar() + "\"");
    }
    // Size and font family are written only when they differ from the FormsApplet defaults.
    if (size!= FormsApplet.BUTTON_FONT_SIZE) {
      w.write(" s=\"" + size + "\"");
    }
    if (getFontFamily() != null && !getFontFamily().equals(FormsApplet.FONT_FAMILY)) {
      w.write(" f=\"" + getFontFamily() + "\"");
    }
    if (isUserDefined())
    {
        w.write(" d=\"1\"");
    }
    w.write(">\n");
    // Variants are written in list order, each holding its style in <st> followed by its samples.
    for (int i = 0; i < variantsCount(); i++) {
      variant = getVariant(i);
      variantName = variant.getName();
      w.write("<v n=\"" + variantName + "\"");
      if ((variant.getLabel() != null) &&
          (variant.getLabel().trim().length() != 0)) {
        w.write(" l=\"" + variant.getLabel() + "\"");
      }
      if ((variant.getLatexCommand() != null) &&
          (variant.getLatexCommand().trim().length()!= 0)) {
        w.write(" la=\"" + variant.getLatexCommand() + "\"");
      }
      if (isUserDefined())
      {
          w.write(" d=\"1\"");
      }
      w.write(">\n");
      w.write("<st>\n");
      printCoefsOfTraceList(w, variant.getStyle());
      w.write("</st>\n");
      for
          (Iterator iter = variant.getSamples().iterator(); iter.hasNext(); ) {
        sample = (Sample) iter.next();
        // Samples with no traces are skipped, so the number of <sam> elements can be smaller than
        // the sample list.
        if (sample.size() > 0) {
          String options = "";
          if (sample.isUserDefined())
          {
              options = " d=\"1\"";
          }
          w.write("<sam" + options + ">\n");
          printCoefsOfTraceList(w, sample);
          w.write("</sam>\n");
        }
      }
      w.write("</v>\n");
    }
    w.write("</s>\n");
  }

  /**
   * Writes the same layout as toXML, except that the style and samples carry rounded point
   * coordinates from printTraces instead of coefficients, so no RecSymbol is built.
   */
  public void toXMLRaw(Writer w) throws IOException {
    String variantName;
    Variant variant;
    Sample sample;
    int size = getSize();
    w.write("<s");
    if ((getUnicodeString() != null) &&
        (getUnicodeString().trim().length() != 0)) {
      w.write(" u=\"" + getUnicodeString() + "\"");
    }
    if ((getLabel()!= null) &&
        (getLabel().trim().length() != 0)) {
      w.write(" l=\"" + getLabel() + "\"");
    }
    if ((getLatexCommand() != null) &&
        (getLatexCommand().trim().length()!= 0)) {
      w.write(" la=\"" + getLatexCommand() + "\"");
    }
    if (getChar().equals("<"))
    {
        w.write(" c=\"&lt;\"");
    }
    else if (getChar().equals(">"))
    {
        w.write(" c=\"&gt;\"");
    }
    else if (getChar().equals("&"))
    {
        w.write(" c=\"&amp;\"");
    }
    else if (getChar().equals("\'"))
    {
        w.write(" c=\"&apos;\"");
    }
    else if (getChar().equals("\""))
    {
        w.write(" c=\"&quot;\"");
    }
    else
    {
        w.write(" c=\"" + getChar() + "\"");
    }
    if (size!= FormsApplet.BUTTON_FONT_SIZE) {
      w.write(" s=\"" + size + "\"");
    }
    if (getFontFamily() != null && !getFontFamily().equals(FormsApplet.FONT_FAMILY)) {
      w.write(" f=\"" + getFontFamily() + "\"");
    }
    if (isUserDefined())
    {
        w.write(" d=\"1\"");
    }
    w.write(">\n");
    for (int i = 0; i < variantsCount(); i++) {
      variant = getVariant(i);
      variantName = variant.getName();
      w.write("<v n=\"" + variantName + "\"");
      if ((variant.getLabel() != null) &&
          (variant.getLabel().trim().length() != 0)) {
        w.write(" l=\"" + variant.getLabel() + "\"");
      }
      if ((variant.getLatexCommand() != null) &&
          (variant.getLatexCommand().trim().length()!= 0)) {
        w.write(" la=\"" + variant.getLatexCommand() + "\"");
      }
      if (isUserDefined())
      {
          w.write(" d=\"1\"");
      }
      w.write(">\n");
      w.write("<st>\n");
      printTraces(w, variant.getStyle());
      w.write("</st>\n");
      for
          (Iterator iter = variant.getSamples().iterator(); iter.hasNext(); ) {
        sample = (Sample) iter.next();
        if (sample.size() > 0) {
          String options = "";
          if (sample.isUserDefined())
          {
              options = " d=\"1\"";
          }
          w.write("<sam" + options + ">\n");
          printTraces(w, sample);
          w.write("</sam>\n");
        }
      }
      w.write("</v>\n");
    }
    w.write("</s>\n");
  }

  /**
   * Each trace becomes one <tr> of space-separated integer pairs; a point at (3.6, -1.2) is
   * written as "4 -1 ".
   */
  private void printTraces(Writer w, Sample tl) throws IOException {
      for (Trace t : tl) {
          w.write("<tr>");
          
          for(TracePoint p : t.getPointList())
          {
              w.write(Math.round(p.x) + " " + Math.round(p.y) + " ");
          }
          w.write("</tr>\n");
          
      }
  }


  /**
   * Feeds every stroke of the list together into one RecSymbol and returns its coefficients.
   */
  public byte[] computeJoinedStrokesLS(TraceList t) {
    RecSymbol symbol;

    symbol = new RecSymbol(t);

    return symbol.getCoefficients();
  }

  /**
   * Compute the coefficients of the LS for each variant of the Symbol
   */
  public void computeLS() {
    TraceList style;

    // Only styles with no coefficients yet are computed, so values that are already set are kept.
    for (int j = 0; j < variantsCount(); j++) {
      style = getVariant(j).getStyle();

      if (style.getCoefs() == null) {
        style.setCoefs(computeLS(style));
      }
    }
  }

  /**
   * Compute the LS coefficients of a trace list
   */
  public static byte [] computeLS(TraceList t)
  {
    RecSymbol symbol;

    symbol = new RecSymbol(t);

    return symbol.getCoefficients();
  }


  /**
   * Same as the list form but for one trace, returning the coefficients without storing them
   * anywhere.
   */
  public static byte []computeLS(Trace t)
  {
      RecSymbol symbol;

      symbol = new RecSymbol(t);

      return symbol.getCoefficients();
  }

    /**
     * Get the X LS coefficients (even positions) from a set of coefficients
     * @param coefs set of coefficients to get the X coefficients from
     * @return the X coefficients, each followed by ";"
     */
    public static String getX(byte []coefs)
    {
        String x = "";
        // For {1, 2, 3, 4} this yields "1;3;"; with an odd length the last byte counts as an X
        // coefficient.
        for(int i = 0; i < coefs.length; i += 2)
        {
            x += coefs[i] + ";";
        }

        return(x);
    }

    /**
     * Get the Y LS coefficients (odd positions) from a set of coefficients
     * @param coefs set of coefficients to get the Y coefficients from
     * @return the Y coefficients, each followed by ";"
     */
    public static String getY(byte []coefs)
    {
        String y = "";
        // For {1, 2, 3, 4} this yields "2;4;"; an empty or one-byte array yields an empty string.
        for(int i = 1; i < coefs.length; i += 2)
        {
            y += coefs[i] + ";";
        }

        return(y);
    }

  /**
   * Wraps the trace at trIndx in a new one-trace list so that RecSymbol sees that stroke alone.
   */
  public byte[] computeSingleStrokeLS(int trIndx, TraceList t)
  {
    RecSymbol symbol;
    TraceList t2 = new TraceList();

      t2.addTrace(t.getInkTrace(trIndx));

    symbol = new RecSymbol(t2);

        return symbol.getCoefficients();
    }

  /**
   * Writes the trace count, then the joined coefficients, then for multi-stroke samples the
   * coefficients of each stroke in order. DataOutputStream.write keeps only the low eight bits of
   * the count, so 300 traces would be recorded as 44.
   */
  private void sampleToBinary(DataOutputStream out, TraceList t) throws IOException
  {
      out.write((byte) t.size());
      out.write(computeJoinedStrokesLS(t));

    if (t.size() > 1) {
        for (int k = 0; k < t.size(); k++) {
            out.write(computeSingleStrokeLS(k, t));
        }
    }
  }

  /**
   * Layout: the character's bytes in the platform default charset, then the variant count as one
   * byte. Each variant follows with its name bytes ended by a zero byte, its style, the count of
   * non-empty samples as one byte, and then those samples.
   */
  public void toBinary(DataOutputStream out) throws IOException {
    out.write(character.getBytes());
    out.write((byte) variantsCount());
    Variant variant;

    for (Iterator iter1 = variants.iterator(); iter1.hasNext(); ) {
      variant = (Variant) iter1.next();
      out.write(variant.getName().getBytes());
      out.write(0);
      sampleToBinary(out, variant.getStyle());
      out.write((byte) variant.nonEmptySamples().size());
      for (Iterator iter2 = variant.nonEmptySamples().iterator(); iter2.hasNext(); ) {
        sampleToBinary(out, (TraceList) iter2.next());
      }
    }
  }

    /**
     * Writes one InkML traceGroup tagged with the symbol's label and, when given, the variant
     * name; a null or empty list writes nothing. Each call advances the static
     * Model.TRACE_GROUP_ID counter, so successive calls get successive group ids, while trace ids
     * restart at tr1 in every group.
     */
    private void writeInkML(PrintWriter out, TraceList traces, String variantName)
        throws IOException{
        if ( traces == null || traces.size() == 0)
            return;

        out.println("<traceGroup id=\"ORCCAOnline-"+FormsApplet.SESSION_ID+
            "-"+(Model.TRACE_GROUP_ID++)+"\">");
        out.println("\t<annotation type=\"role\">symbol</annotation>");
        out.println("\t<annotation type=\"label\">"+ label +"</annotation>");
        if (variantName!=null)
            out.println("\t<annotation type=\"variant\">"+ variantName +"</annotation>");
        int traceId = 1;
        for (Trace t: traces)
        {
            out.println("\t<trace id=\"tr"+(traceId++)+"\" start=\""+ t.getStartTime() +
                "\" "+"duration=\""+ t.getDuration() +"\">");
            float x, y;
            // Starting from zero makes the first point absolute: points (10, 5) then (12, 4) come
            // out as "10.0 5.0" and "2.0 -1.0".
            float ax = 0, ay = 0;
            // Points are written relative to the previous one
            for (TracePoint p: t)
            {
                x = p.x - ax;
                y = p.y - ay;
                ax = p.x;
                ay = p.y;
                out.println("\t\t"+ x + "\t" + y);
            }
            out.println("\t</trace>");
        }
        out.println("</traceGroup>");
    }

  /**
   *  Clears the samples of every variant
   */
  public void clearData() {
      // Each variant drops its samples; the styles and the variants themselves are kept.
      for (Iterator iter = variants.iterator(); iter.hasNext(); ) {
          Variant variant = (Variant) iter.next();
          variant.clearData();
      }
  }

  /**
   *  Returns the index of the variant with the given name, or -1 if none
   */
  public int getVariantIndex(String name) {
    int variantIndx = -1;

    for (int j = 0; j < variantsCount(); j++) {
      // Only the argument is trimmed, not the stored names, so " a" matches a stored "a" but a
      // stored "a " never matches. A null argument throws NullPointerException.
      if (getVariant(j).getName().equals(name.trim())) {
        variantIndx = j;
        break;
      }
    }

    return variantIndx;
  }

  /**
   * Counts only samples that contain traces, summed over all variants.
   */
  public int getAllSamplesCount() {
    int k = 0;

    for (int i = 0; i < variantsCount(); i++) {
      k += getVariant(i).nonEmptySamplesSize();
    }
    return k;
  }

    public void setUserDefined(boolean aFlag)
    {
        this.userDefined = aFlag;
    }

    public boolean isUserDefined()
    {
        return(this.userDefined);
    }
}
