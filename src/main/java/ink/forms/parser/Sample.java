package ink.forms.parser;

import ink.canvas.TraceList;
import ink.elements.Trace;

/**
 * A handwritten sample (or the style) of a variant: a list of traces with a flag telling whether
 * the user wrote it.
 */
public class Sample extends TraceList {
  private boolean userDefined;
  /** The label of the symbol the sample was read for; null for samples drawn by the user. */
  String label;

  public Sample() {
    super();
  }

  /**
   * Starts with the traces of the given list.
   */
  public Sample(TraceList traceList) {
    this();
    setTraceList(traceList);
  }

  /**
   * Replaces the traces of this sample with those of the given list. The list itself is copied,
   * so clearing the canvas that owns it leaves the sample as it is; the traces are shared.
   */
  public void setTraceList(TraceList traceList) {
    clear();
    setCoefs((byte[]) null);
    for (Trace t : traceList) {
      addTrace(t);
    }
  }

  public boolean isUserDefined() {
    return userDefined;
  }

  public void setUserDefined(boolean aFlag) {
    this.userDefined = aFlag;
  }

  public String getLabel() {
    return label;
  }
}
