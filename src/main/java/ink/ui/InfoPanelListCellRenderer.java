package ink.ui;

import ink.chat.Participant;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Customized ListCellRenderer for participant list in the InfoPanel
 * 
 */
public class InfoPanelListCellRenderer extends DefaultListCellRenderer {
	
	/** Serial version UID */
	private static final long serialVersionUID = -7454910284822755149L;

	public InfoPanelListCellRenderer(){
	}

	/**
	 * Use customized cell renderer with each participant's name is 
	 * rendered with their specific brush colors
	 */
	@Override
	public Component getListCellRendererComponent(
		JList list,
		Object obj,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {

		// super sets the cell text, background and selection colors.
		Component comp = super.getListCellRendererComponent(
			list,
			obj,
			index,
			isSelected,
			cellHasFocus);
		// The foreground is set after super, so the participant's brush color replaces the default
		// text color, even for a selected cell.
		comp.setForeground(((Participant) obj).getBrushColor());

		return comp;
	}
}
