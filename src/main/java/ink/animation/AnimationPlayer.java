/*
 * Connects an InkPlayer to any number of AnimationPlayerListeners. It registers itself as the
 * player's own listener and forwards each rendered piece to every listener. Callers fill the trace
 * list with initialize and addTraceToPlayingQueue, then call animateInk.
 */
package ink.animation;

import ink.elements.Trace;

import java.util.LinkedList;

public class AnimationPlayer implements InkPlayerListener {
    private InkPlayer inkPlayer;
    private LinkedList<AnimationPlayerListener> listeners;

    public AnimationPlayer() {
        inkPlayer = new InkPlayer();
        listeners = new LinkedList<AnimationPlayerListener>();
        // Without this registration, pieces rendered by the player would never reach toRender
        // below.
        inkPlayer.addListener(this);
    }

    public void addListener(AnimationPlayerListener l) {
        listeners.add(l);
    }

    public void removeListener(AnimationPlayerListener l){
        listeners.remove(l);
    }

    /**
     * The queue is built first, so that the duration sent to listeners matches what play then
     * starts playing.
     */
    public void animateInk() {
        inkPlayer.generatePlayingQueue();

        // send length of the animation to the listeners
        for(AnimationPlayerListener listener: listeners){
            listener.passPlayingDuration(inkPlayer.getPlayingQDuration());
        }
        inkPlayer.play();
    }

    public void initialize() {
        inkPlayer.clearPlayingTraceList();
    }

    public void addTraceToPlayingQueue(Trace trace) {
        inkPlayer.addToPlayingTraceList(trace);
    }

    @Override
    public void toRender(Trace trace) {
        for (AnimationPlayerListener listener : listeners) {
            listener.toRender(trace);
        }
    }


}
