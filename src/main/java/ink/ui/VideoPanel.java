/*
 * Swing panel that adds nothing beyond a serialization ID.
 */
package ink.ui;

import javax.swing.JPanel;

public class VideoPanel extends JPanel {
	private static final long serialVersionUID = -5231957708194712630L;
	
}
