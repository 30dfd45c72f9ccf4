// Stands in for the fr.lri.swingstates library (canvas state machines): own minimal replacement.
package fr.lri.swingstates.canvas;

import fr.lri.swingstates.sm.StateMachine;
import fr.lri.swingstates.sm.Transition;

/**
 * A state machine driven by the mouse over a canvas and by the canvas's virtual events. Entering
 * and leaving the topmost pickable shape under the pointer are events too.
 */
public abstract class CStateMachine extends StateMachine {

	/**
	 * Resets the machine to its initial state and lets the canvas send it events.
	 */
	public void attachTo(Canvas c) {
		initStatesAndTransitions();
		c.attach(this);
	}

	public void detach(Canvas c) {
		c.detach(this);
	}

	void deliver(Object e) {
		fire(e);
	}

	/**
	 * Fires when the pointer enters a shape.
	 */
	public class EnterOnShape extends Transition {
		boolean enter = true;

		public EnterOnShape() {
		}

		@Override
		protected boolean matches(Object e) {
			return e instanceof Canvas.Crossing && ((Canvas.Crossing) e).enter == enter;
		}

		public CShape getShape() {
			return ((Canvas.Crossing) event).shape;
		}
	}

	/**
	 * Fires when the pointer enters a shape that has a tag of the given class.
	 */
	public class EnterOnTag extends EnterOnShape {
		private final Class<?> type;

		public EnterOnTag(Class<?> type) {
			this.type = type;
		}

		@Override
		protected boolean matches(Object e) {
			return super.matches(e) && getTag() != null;
		}

		/**
		 * The shape's first tag of the class.
		 */
		public CExtensionalTag getTag() {
			for (CExtensionalTag t : getShape().tags)
				if (type.isInstance(t))
					return t;
			return null;
		}
	}

	/**
	 * Fires when the pointer leaves a shape that has a tag of the given class.
	 */
	public class LeaveOnTag extends EnterOnTag {
		public LeaveOnTag(Class<?> type) {
			super(type);
			enter = false;
		}
	}
}
