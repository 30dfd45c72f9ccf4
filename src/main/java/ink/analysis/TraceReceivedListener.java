/*
 * Callback interface that receives a Trace as it is delivered.
 */
package ink.analysis;

import ink.elements.Trace;

public interface TraceReceivedListener {
    void onTraceReceived(Trace trace);
}
