/*
 * Receives each trace piece when the player renders it.
 */
package ink.animation;

import ink.elements.Trace;

public interface InkPlayerListener {
    void toRender(Trace trace);
}
