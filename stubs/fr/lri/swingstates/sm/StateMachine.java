// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Timer;

/**
 * A state machine whose states are its State fields, in declaration order; the first is the
 * initial state.
 */
public abstract class StateMachine {
	public static final int BUTTON1 = MouseEvent.BUTTON1;

	private List<State> states;
	private State current;
	private Timer timer;

	/**
	 * Finds the states and their transitions and puts the machine in its initial state.
	 */
	public void initStatesAndTransitions() {
		states = new ArrayList<State>();
		for (Field f : fields(this, State.class)) {
			State s = (State) get(f, this);
			s.name = f.getName();
			states.add(s);
		}
		for (State s : states) {
			s.transitions = new ArrayList<Transition>();
			for (Field f : fields(s, Transition.class))
				s.transitions.add((Transition) get(f, s));
		}
		current = states.get(0);
	}

	/**
	 * Arms the machine's timer; when it goes off, TimeOut transitions fire.
	 */
	public void armTimer(int delay, boolean repeat) {
		disarmTimer();
		timer = new Timer(delay, e -> fire(e));
		timer.setRepeats(repeat);
		timer.start();
	}

	public void disarmTimer() {
		if (timer != null)
			timer.stop();
	}

	/**
	 * Gives the event to the current state: the first transition that matches and whose guard
	 * holds fires. Firing runs leave, action, then enter of the output state; a transition with no
	 * output state runs its action only.
	 */
	protected void fire(Object e) {
		if (current == null)
			return;
		for (Transition t : current.transitions) {
			t.event = e;
			if (t.matches(e) && t.guard()) {
				State out = t.output == null ? null : state(t.output);
				if (out != null)
					current.leave();
				t.action();
				if (out != null) {
					current = out;
					out.enter();
				}
				return;
			}
		}
	}

	private State state(String output) {
		String name = output.replace(">>", "").trim();
		for (State s : states)
			if (s.name.equals(name))
				return s;
		throw new IllegalArgumentException("No state " + name);
	}

	/**
	 * The non-null fields of o of the given type, superclass fields first, each class's in
	 * declaration order.
	 */
	private static List<Field> fields(Object o, Class<?> type) {
		LinkedList<Field> found = new LinkedList<Field>();
		for (Class<?> c = o.getClass(); c != StateMachine.class && c != State.class; c = c.getSuperclass()) {
			Field[] declared = c.getDeclaredFields();
			for (int i = declared.length - 1; i >= 0; i--)
				if (!declared[i].isSynthetic() && type.isAssignableFrom(declared[i].getType())
						&& get(declared[i], o) != null)
					found.addFirst(declared[i]);
		}
		return found;
	}

	private static Object get(Field f, Object o) {
		try {
			f.setAccessible(true);
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
