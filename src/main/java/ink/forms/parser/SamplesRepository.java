package ink.forms.parser;

import ink.canvas.TraceList;

import java.util.LinkedList;

/**
 * The samples that were read from the model files, so that the samples the user writes
 * afterwards can be told apart from them.
 */
public class SamplesRepository {
  private static LinkedList<TraceList> traces = new LinkedList<TraceList>();

  /**
   * The list is live: ModelParser adds every sample it reads to it.
   */
  public static LinkedList<TraceList> getTraces() {
    return traces;
  }
}
