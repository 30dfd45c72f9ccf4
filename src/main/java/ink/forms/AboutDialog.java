/*
 * Builds the non-modal About dialog in its constructor: an HTML label describing the forms tool
 * above a single OK button. The dialog is laid out and sized before it returns, so the caller only
 * has to show it.
 */
package ink.forms;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells what the forms program is for.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutDialog(Frame owner) {
		super(owner, "About");
		// Closing through the window frame disposes the dialog, just as OK does.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Swing renders label text that starts with <html> as HTML, which is how the <br> tags
		// break the lines.
		JLabel text = new JLabel("<html><b>Forms</b><br><br>"
				+ "Collects handwritten samples of symbols, grouped in catalogs<br>"
				+ "and styles, for training the handwriting recognizer.<br>"
				+ "Profiles are saved as ink or raw InkML files, or submitted<br>"
				+ "to the profiles server.</html>");
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(text, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(ok);
		// Must come after all content is added, since pack sizes the window to its current
		// children.
		pack();
	}
}
