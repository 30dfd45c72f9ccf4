package ink.canvas;

import java.util.LinkedList;

import jpen.PButton;
import jpen.PButtonEvent;
import jpen.PKindEvent;
import jpen.PLevelEvent;
import jpen.event.PenListener;

/**
 * Listens to the pen (stylus or mouse) and hands its events to the {@link InputManagerAdapter}s:
 * a press or release of the tip or of the left or right button checks the input mode and starts or
 * ends a trace; a movement while pressed is an ink point, otherwise a hover point; a change of the
 * pen's kind checks the input mode.
 */
public class InputManager implements PenListener {

	private LinkedList<InputManagerAdapter> adapters = new LinkedList<InputManagerAdapter>();

	/** Whether a drawing button is held down. */
	private boolean pressed;

	public void addInputManagerAdapter(InputManagerAdapter adapter) {
		adapters.add(adapter);
	}

	public void penButtonEvent(PButtonEvent ev) {
		PButton.Type type = ev.button.getType();
		if (type != PButton.Type.LEFT && type != PButton.Type.RIGHT)
			return;
		// The mode is checked before a trace starts and after it ends, so a trace keeps the
		// brush it was started with.
		pressed = ev.button.value;
		for (InputManagerAdapter adapter : adapters) {
			if (pressed) {
				adapter.checkInputMode(ev.pen);
				adapter.firePenButtonEvent(true);
			} else {
				adapter.firePenButtonEvent(false);
				adapter.checkInputMode(ev.pen);
			}
		}
	}

	public void penLevelEvent(PLevelEvent ev) {
		for (InputManagerAdapter adapter : adapters) {
			if (pressed)
				adapter.fireInkPoint(ev);
			else
				adapter.fireHoverPoint(ev);
		}
	}

	public void penKindEvent(PKindEvent ev) {
		for (InputManagerAdapter adapter : adapters)
			adapter.checkInputMode(ev.pen);
	}
}
