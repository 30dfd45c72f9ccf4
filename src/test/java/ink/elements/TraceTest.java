package ink.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class TraceTest {

    /** Traces built from points alone, as the analysis' approximations are, have no times set. */
    @Test
    void traceWithoutTimesClonesAndKeepsChosenPoints() {
        Trace trace = new Trace(new LinkedList<TracePoint>(Arrays.asList(new TracePoint(1, 2), new TracePoint(3, 4), new TracePoint(5, 6))));
        assertEquals(-1, trace.clone().getDuration());
        trace.removeAllTracePointsExcept(0, 2);
        assertEquals(2, trace.size());
        assertEquals(5, trace.getEndPoint().x);
    }
}
