/*
 * Empty panel type with no behaviour of its own.
 */
package ink.ui;

import javax.swing.JPanel;

public class TextPanel extends JPanel {

	private static final long serialVersionUID = -8795371867089585564L;
	
}
