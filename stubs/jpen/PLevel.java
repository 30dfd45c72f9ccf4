/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

/**
 * A level (axis) of the pen.
 */
public class PLevel {
	/** The levels a pen reports: its position in the component's space and the tip pressure. */
	public enum Type {
		X, Y, PRESSURE
	}
}
