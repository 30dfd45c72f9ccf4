/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

/**
 * A button of the pen with its state at the time of an event.
 */
public class PButton {
	/** The buttons: the mouse's left, middle and right buttons. */
	public enum Type {
		LEFT, CENTER, RIGHT
	}

	private final Type type;
	/** True when the button is pressed. */
	public final boolean value;

	public PButton(Type type, boolean value) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}
}
