/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

/**
 * Fired when the pen's levels (position, pressure) change; the new values are read from the pen.
 */
public class PLevelEvent extends PenEvent {
	public PLevelEvent(Pen pen, long time) {
		super(pen, time);
	}
}
