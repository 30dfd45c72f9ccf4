/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

/**
 * Fired when a pen button is pressed or released.
 */
public class PButtonEvent extends PenEvent {
	/** The button and its new state. */
	public final PButton button;

	public PButtonEvent(Pen pen, long time, PButton button) {
		super(pen, time);
		this.button = button;
	}
}
