/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

/**
 * Fired when the device driving the pen comes into reach; its kind is read from the pen.
 */
public class PKindEvent extends PenEvent {
	public PKindEvent(Pen pen, long time) {
		super(pen, time);
	}
}
