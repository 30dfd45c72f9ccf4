/*
 * Receives rendered trace pieces and the total playing duration.
 */
package ink.animation;

import ink.elements.Trace;

public interface AnimationPlayerListener {
    void toRender(Trace trace);
    void passPlayingDuration(long duration);
}
