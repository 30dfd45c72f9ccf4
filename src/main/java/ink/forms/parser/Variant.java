/*
 * Holds one variant of a symbol: a name, optional label, unicode and LaTeX overrides, a style
 * sample, and an ordered list of training samples. Symbol uses each override whenever it is
 * non-null and its own value otherwise. The filtering methods build new lists on every call
 * instead of caching them. newSamples further checks each non-empty sample against
 * SamplesRepository.
 */
package ink.forms.parser;

import ink.canvas.TraceList;

import java.util.LinkedList;

/**
 * Stores the information of a variant: samples and style sample
 */
public class Variant {
  private String name;
  private String label;
  private String unicode;
  private String latex;
  private Sample style;
  private boolean userDefined;

  private LinkedList<Sample> samples = new LinkedList<Sample>();

    /**
     * Starts with an empty style and no samples, and the overrides stay null so Symbol falls back
     * to its own values.
     */
    public Variant(String name)
    {
        this.name = name;
        this.style = new Sample();
        this.setUserDefined(false);
    }

  /**
   * Keeps the given list itself rather than a copy, and leaves the name and the style null.
   */
  public Variant(LinkedList<Sample> samples) {
    this.samples = samples;
    this.setUserDefined(false);
  }

  public LinkedList<Sample> getSamples() {
    return samples;
  }

  public Sample getSample(int i) {
    return samples.get(i);
  }

    public boolean isUserDefined()
    {
        return(this.userDefined);
    }

    public void setUserDefined(boolean aFlag)
    {
        this.userDefined = aFlag;
    }

  public void setSamples(LinkedList<Sample> samples) {
    this.samples= samples;
  }

  public int samplesSize() {
    return samples.size();
  }

  /**
   * Built fresh on each call; a sample counts only if it holds at least one trace.
   */
  public LinkedList<TraceList> nonEmptySamples()
  {
      LinkedList<TraceList> traces = new LinkedList<TraceList>();

      for(Sample sample : this.getSamples())
      {
          if(sample.size() > 0)
            traces.add(sample);
      }

      return traces;
  }

    public int nonEmptySamplesSize()
    {
        return nonEmptySamples().size();
    }
    
    /**
     * Returns the non-empty samples that SamplesRepository.getTraces does not contain, using
     * indexOf, which compares with equals.
     */
    public LinkedList<TraceList> newSamples()
    {
        LinkedList<TraceList> traces = new LinkedList<TraceList>();

        for(TraceList sample : this.nonEmptySamples())
        {
            if(SamplesRepository.getTraces().indexOf(sample) == -1)
            {
                traces.add(sample);
            }
        }

        return traces;
    }

  public void addSample(Sample s) {
    samples.add(s);
  }

  public void removeSample(TraceList s) {
    samples.remove(s);
  }

  public void removeSample(int i) {
    samples.remove(i);
  }

  public void clearSamples() {
    samples.clear();
  }

    public String getName()
    {
        return(this.name);
    }

    public String getLabel()
    {
        return(this.label);
    }

    public String getUnicode()
    {
        return(this.unicode);
    }

    public String getLatexCommand()
    {
        return(this.latex);
    }

    public void setName(String name)
    {
        this.name= name;
    }

    public void setLabel(String label)
    {
        this.label= label;
    }

    public void setUnicode(String unicode)
    {
        this.unicode= unicode;
    }

    public void setLatex(String latex)
    {
        this.latex= latex;
    }

  public Sample getStyle() {
    return style;
  }

  public void setStyle(Sample style) {
    this.style = style;
  }


  /**
   * Clears the list of samples
   */
  public void clearData() {
      samples.clear();
  }

    /**
     * Removes the empty samples of the variant
     */
    public void clearEmptySamples()
    {
        // After a removal the index steps back so the element that shifted into slot i is checked
        // too; for sample sizes [0, 0, 2] both empty samples are removed and [2] remains.
        for(int i = 0; i < samplesSize(); i++)
        {
            if( this.getSample(i).size() == 0)
            {
                this.removeSample(i);
                i --;
            }
        }
    }
}
