package ink.elements;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point of a trace with pressure and timestamp.
 */

public class TracePoint
    extends Point2D.Float implements Serializable {

	private static final long serialVersionUID = 4951916710448210624L;

	/**
     * The pressure value of the tracepoint
     */
    public float f;

    /**
     * The timestamp of the tracepoint
     */
    public long ts;

    /**
     * Creates a new <code>TracePoint</code> instance.
     *
     * @param x a <code>float</code> value
     * @param y a <code>float</code> value
     */
    public TracePoint(float x, float y) {
        super(x,y);
    }

    /**
     * Creates a new <code>TracePoint</code> instance.
     *
     * @param x a <code>float</code> value
     * @param y a <code>float</code> value
     * @param p a <code>float</code> value
     */
    public TracePoint(float x, float y, float p) {
        super(x,y);
        this.f=p;
    }


    public TracePoint(float x, float y, float p, long time) {
        this(x, y, p);
        this.ts = time;
    }

    /**
     * All fields start at zero.
     */
    public TracePoint(){
    	super();
    }

    /**
     * Copies position, pressure and timestamp into a new point.
     */
    public Object clone() {
        return new TracePoint(x,y,f,ts);
    }

    /**
     * All four fields must match exactly. The inherited hashCode uses only x and y, which equal
     * points share.
     */
    public boolean equals(Object obj) {
        if (obj instanceof TracePoint) {
            TracePoint p = (TracePoint)obj;
            // fixme: floating point equality hmm
            if (p.x != x)
                return false;
            if (p.y != y)
                return false;
            if (p.f != f)
                return false;
            if (p.ts != ts)
                return false;

            return true;
        }
        return false;
    }
    /**
     * %f uses the default locale, so the decimal separator may differ between systems.
     */
    public String toString(){
    	return String.format("TracePoint: %f, %f, %f, %d",x,y,f,ts);
    }
}// TracePoint
