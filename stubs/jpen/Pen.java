/*
 * Stand-in for the jpen pen-tablet library (not served by any registry): the mouse is fed as a pen.
 */
package jpen;

import java.util.EnumMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpen.event.PenListener;

/**
 * The state of a pen (levels, buttons, kind) and its listeners. The state is updated by the
 * {@link PenManager} before each event is fired.
 */
public class Pen {
	private final List<PenListener> listeners = new CopyOnWriteArrayList<PenListener>();
	private final EnumMap<PLevel.Type, Float> levels = new EnumMap<PLevel.Type, Float>(PLevel.Type.class);
	private final EnumMap<PButton.Type, Boolean> buttons = new EnumMap<PButton.Type, Boolean>(PButton.Type.class);
	private PKind kind = PKind.valueOf(PKind.Type.CURSOR);

	Pen() {
		for (PLevel.Type type : PLevel.Type.values())
			levels.put(type, 0f);
		for (PButton.Type type : PButton.Type.values())
			buttons.put(type, false);
	}

	public void addListener(PenListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PenListener listener) {
		listeners.remove(listener);
	}

	public float getLevelValue(PLevel.Type type) {
		return levels.get(type);
	}

	public PKind getKind() {
		return kind;
	}

	public boolean getButtonValue(PButton.Type type) {
		return buttons.get(type);
	}

	/** Fires a level event when a level changes. */
	void setLevels(float x, float y, float pressure, long time) {
		if (levels.get(PLevel.Type.X) == x && levels.get(PLevel.Type.Y) == y
				&& levels.get(PLevel.Type.PRESSURE) == pressure)
			return;
		fireLevels(x, y, pressure, time);
	}

	/** Fires a level event at the given levels, changed or not (a press reports its position). */
	void fireLevels(float x, float y, float pressure, long time) {
		levels.put(PLevel.Type.X, x);
		levels.put(PLevel.Type.Y, y);
		levels.put(PLevel.Type.PRESSURE, pressure);
		PLevelEvent ev = new PLevelEvent(this, time);
		for (PenListener l : listeners)
			l.penLevelEvent(ev);
	}

	/** Fires a button event when the button's state changes. */
	void setButton(PButton.Type type, boolean value, long time) {
		if (buttons.get(type) == value)
			return;
		buttons.put(type, value);
		PButtonEvent ev = new PButtonEvent(this, time, new PButton(type, value));
		for (PenListener l : listeners)
			l.penButtonEvent(ev);
	}

	void setKind(PKind kind, long time) {
		this.kind = kind;
		PKindEvent ev = new PKindEvent(this, time);
		for (PenListener l : listeners)
			l.penKindEvent(ev);
	}
}
