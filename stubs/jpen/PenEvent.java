/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

/**
 * An event of a pen.
 */
public abstract class PenEvent {
	/** The pen that fired the event. */
	public final Pen pen;
	private final long time;

	protected PenEvent(Pen pen, long time) {
		this.pen = pen;
		this.time = time;
	}

	/** @return the time of the event in milliseconds. */
	public long getTime() {
		return time;
	}
}
