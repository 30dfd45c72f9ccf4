/*
 * Shows a registered component's hint in a shared label while the mouse is over that component and
 * blanks the label on any exit. One instance listens to every component.
 */
package ink.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JLabel;

/**
 * Class to manage mouse over hints over menu buttons
 */
class MouseOverHintManager extends MouseAdapter {

	/**
	 * Weak keys let an entry drop out once nothing else holds the component.
	 */
	private Map<Component, String> _hintMap = new WeakHashMap<Component, String>();
	private JLabel _hintLabel;

	public MouseOverHintManager(JLabel label) {
		this._hintLabel = label;
	}

	private String getHintFor(Component component) {
		return _hintMap.get(component);
	}

	public void register(Component component, String hint) {
		component.addMouseListener(this);
		addHintFor(component, hint);
	}

	private void addHintFor(Component component, String hint) {
		_hintMap.put(component, hint);
	}

	/**
	 * A component that has no stored hint leaves the label unchanged.
	 */
	public void mouseEntered(MouseEvent e) {
		String hint = getHintFor((Component) e.getSource());
		if (hint != null)
			_hintLabel.setText(hint);
	}

	public void mouseExited(MouseEvent e) {
		_hintLabel.setText(" ");
	}

}
