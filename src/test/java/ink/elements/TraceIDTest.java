/*
 * Checks that a TraceID written with toString and read back with resolveTraceID keeps its user id,
 * UUID, index and dimension, is equal to the original, and is found as a HashSet key in its place.
 */
package ink.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class TraceIDTest {

    @Test
    void resolveGivesBackTheComposedParts() {
        UUID uuid = UUID.randomUUID();
        TraceID id = new TraceID("TU", uuid, 3, new Dimension(800, 600));
        TraceID back = TraceID.resolveTraceID(id.toString());
        assertEquals("TU", back.getUserID());
        assertEquals(uuid, back.getUUID());
        assertEquals(3, back.getIndex());
        assertEquals(new Dimension(800, 600), back.getDimension());
        assertEquals(id, back);
        assertTrue(new HashSet<TraceID>(Collections.singleton(id)).contains(back));
    }
}
