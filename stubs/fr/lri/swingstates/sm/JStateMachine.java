// Stands in for the fr.lri.swingstates library (state machines): own minimal replacement.
package fr.lri.swingstates.sm;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A state machine driven by the mouse events of a Swing component and its children. Components
 * are tagged by their class name.
 */
public abstract class JStateMachine extends StateMachine {
	private final MouseAdapter mouse = new MouseAdapter() {
		@Override
		public void mousePressed(MouseEvent e) {
			fire(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			fire(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			fire(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			fire(e);
		}
	};

	/**
	 * Listens to the component and its children, and resets the machine to its initial state.
	 */
	public void attachTo(Component c) {
		initStatesAndTransitions();
		listen(c);
	}

	private void listen(Component c) {
		c.addMouseListener(mouse);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				listen(child);
	}

	/**
	 * Whether the event is of the given kind on a component of the named class or a subclass.
	 */
	static boolean onTag(Object e, int id, String tag) {
		if (!(e instanceof MouseEvent) || ((MouseEvent) e).getID() != id)
			return false;
		for (Class<?> c = ((MouseEvent) e).getComponent().getClass(); c != null; c = c.getSuperclass())
			if (c.getName().equals(tag))
				return true;
		return false;
	}

	/**
	 * Fires when the pointer enters a component with the given tag.
	 */
	public class EnterOnTag extends Transition {
		private final String tag;

		public EnterOnTag(String tag, String outputState) {
			super(outputState);
			this.tag = tag;
		}

		@Override
		protected boolean matches(Object e) {
			return onTag(e, MouseEvent.MOUSE_ENTERED, tag);
		}
	}

	/**
	 * Fires when the pointer leaves a component with the given tag.
	 */
	public class LeaveOnTag extends Transition {
		private final String tag;

		public LeaveOnTag(String tag, String outputState) {
			super(outputState);
			this.tag = tag;
		}

		@Override
		protected boolean matches(Object e) {
			return onTag(e, MouseEvent.MOUSE_EXITED, tag);
		}

		public Component getComponent() {
			return ((MouseEvent) event).getComponent();
		}
	}
}
