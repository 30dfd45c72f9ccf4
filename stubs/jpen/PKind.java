/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

import java.util.EnumMap;

/**
 * The kind of device driving the pen. There is one shared instance per type, so kinds compare with ==.
 */
public class PKind {
	/** The device kinds: a mouse or puck, a stylus tip and a stylus eraser end. */
	public enum Type {
		CURSOR, STYLUS, ERASER
	}

	private static final EnumMap<Type, PKind> KINDS = new EnumMap<Type, PKind>(Type.class);
	static {
		for (Type type : Type.values())
			KINDS.put(type, new PKind(type));
	}

	private final Type type;

	private PKind(Type type) {
		this.type = type;
	}

	public static PKind valueOf(Type type) {
		return KINDS.get(type);
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return type.toString();
	}
}
