/*
 * Passes player events to InkChat: each rendered piece is drawn, and the total duration sets up
 * the progress slider.
 */
package ink.animation;

import ink.applications.inkchat.InkChat;
import ink.elements.Trace;

public class AnimationPlayerAdapter implements AnimationPlayerListener {
    private InkChat inkchat;

    public AnimationPlayerAdapter(InkChat inkchat) {
        this.inkchat = inkchat;
    }

    @Override
    public void toRender(Trace trace) {
        inkchat.renderTrace(trace);
    }

    @Override
    public void passPlayingDuration(long duration) {
        inkchat.initializeAnimationProgressSlider(duration);
    }
}
