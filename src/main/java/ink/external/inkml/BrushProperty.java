package ink.external.inkml;

import java.util.Collection;
import java.util.LinkedList;

public class BrushProperty implements InkElement {
    private String name;
    private String value;
    private String units;
    private LinkedList<Annotation> annotations;
    private LinkedList<AnnotationXML> annotationsXML;

    /**
     * Creates an BrushProperty with the given name and value
     * @param name name of the BrushProperty
     * @param value value of the BrushProperty
     */
    public BrushProperty(String name, String value) {
        this(name, value, null);
    }

    /**
     * Creates an BrushProperty with the given name, value and units
     * @param name name of the BrushProperty
     * @param value value of the BrushProperty
     * @param units units of the BrushProperty; may be null
     */
    public BrushProperty(String name, String value, String units) {
        this.name = name;
        this.value = value;
        this.units = units;

        annotations = new LinkedList<Annotation>();
        this.annotationsXML = new LinkedList<>();
    }

    /**
     * Returns the live list, so annotations are added through it.
     */
    public Collection<Annotation> getAnnotations() {
        return annotations;
    }

    public Collection<AnnotationXML> getAnnotationsXML() {
        return annotationsXML;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
            return false;
        else if(obj instanceof BrushProperty) {
            BrushProperty bp = (BrushProperty) obj;
            // Equality covers name, value and units only; the annotation lists play no part. Name
            // and value are dereferenced here, so they must be non-null.
            if(!name.equals(bp.name))
                return false;
            else if(!value.equals(bp.value))
                return false;
            else if(units == null) {
                if(bp.units != null)
                    return false;
            }
            else if(!units.equals(bp.units))
                return false;

            return true;
        }
        else
            return false;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnits() {
        return units;
    }

    @Override
    public String toInkML() {
        // Null units leave the units attribute out entirely rather than writing it empty.
        if(units == null)
            return String.format("<brushProperty name=\"%s\" value=\"%s\" />", name, value);
        else
            return String.format("<brushProperty name=\"%s\" value=\"%s\" units=\"%s\" />", name, value, units);
    
	}

    @Override
    public void writeXML(InkMLWriter ix) {
        ix.writeXML(toInkML());
    }

    @Override
    public String getElementType() {
        return "brushProperty";
    }

    /**
     * Passing null drops the units attribute from toInkML output.
     */
    public void setUnits(String units){
	   this.units = units;
	}
	
	public void setValue(String value){
	   this.value = value;
	}

}
