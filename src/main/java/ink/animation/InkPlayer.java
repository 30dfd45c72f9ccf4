/*
 * Plays ink traces as timed animation. generatePlayingQueue splits every trace in the trace list
 * into pieces and loads them into a priority queue, while tracking the latest end time. play
 * copies that queue and replays it on a new thread: it hands each piece to every listener, then
 * sleeps until the next piece's start time. The queue must be generated before play or
 * getPlayingQDuration can reflect the current trace list.
 */
package ink.animation;

import ink.canvas.TraceList;
import ink.elements.Trace;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.logging.Logger;

public class InkPlayer {

    /** Java Logger */
    private static Logger log = Logger.getLogger(InkPlayer.class.getName());


    private final int DEFAULT_RENDERING_SPEED = 1;
    private final int DEFAULT_BASE_RENDERING_INTERVAL = 20; // in milliseconds

    /**
     * Static, so every InkPlayer shares one queue, and each constructor call replaces it with a
     * new empty one.
     */
    private static PriorityQueue<Trace> playingQ;
    private LinkedList<ink.animation.InkPlayerListener> listeners;

    private TraceList traceList;
    private int renderingSpeed;
    private long baseRenderingInterval;

    private long startTime;
    private long endTime;

    public InkPlayer() {
        log.fine("Creating InkPlayer");
        traceList = new TraceList();
        playingQ = new PriorityQueue<Trace>();
        renderingSpeed = DEFAULT_RENDERING_SPEED;
        baseRenderingInterval = DEFAULT_BASE_RENDERING_INTERVAL;
        // Runs on the empty trace list, so it only clears the queue and resets start and end times
        // to 0.
        generatePlayingQueue();
        listeners = new LinkedList<ink.animation.InkPlayerListener>();
    }


    public void addListener(ink.animation.InkPlayerListener l) {
        listeners.add(l);
    }

    public void play() {
        // The thread plays its own copy, so a later generatePlayingQueue does not change it.
        final PriorityQueue<Trace> queue = new PriorityQueue<Trace>(playingQ);
        new Thread() {
            @Override
            public void run() {
                long duration = 0;

                // Pieces are removed from the copy as they play.
                while (queue.size() > 0) {
                    Trace currentTrace = queue.remove();
                    for(ink.animation.InkPlayerListener listener: listeners){
                        listener.toRender(currentTrace);
                    }

                    // For example, pieces starting at 0, 20 and 40 give sleeps of 20, 20 and then
                    // 0 after the last piece.
                    Trace nextTrace = queue.peek();
                    if (nextTrace != null) {
                        duration = nextTrace.getStartTime() - currentTrace.getStartTime();
                    } else {
                        duration = 0;
                    }

                    try {
                        Thread.sleep(duration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void generatePlayingQueue() {
        setStartTime(0);
        setEndTime(0);

        playingQ.clear();

        Iterator<Trace> iterator = traceList.iterator();

        while(iterator.hasNext()) {
            splitTraceIntoQueue(iterator.next());
        }
    }

    /**
     * The piece length is baseRenderingInterval × renderingSpeed, which is 20 × 1 = 20 ms with the
     * defaults. endTime ends up as the largest start time plus duration among all pieces.
     */
    private void splitTraceIntoQueue(Trace trace) {
        // split each trace in the list into small animation frames and load them into the playing queue
        for(Trace piece: trace.splitIntoPieces(baseRenderingInterval * renderingSpeed)) {
            playingQ.add(piece);

            if(piece.getStartTime() + piece.getDuration() > endTime)
                setEndTime(piece.getStartTime() + piece.getDuration());
        }
    }

    public void addToPlayingTraceList(Trace trace) {
        traceList.addTrace(trace);
    }

    public void clearPlayingTraceList() {
        traceList.clear();
    }

    /**
     * For example, if the head piece starts at 100 and endTime is 900, the result is 800. An empty
     * queue gives 0.
     */
    public long getPlayingQDuration() {
        if(playingQ.isEmpty()) return 0;
        return getEndTime() - playingQ.peek().getStartTime();
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
