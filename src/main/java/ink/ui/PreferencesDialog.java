/*
 * Builds a tabbed dialog with general, advanced and chat preference panels that all read from and
 * write to one java.util.prefs node for this package. showDialog creates one shared dialog on
 * first use, then centres and shows it on each call. OK has each panel save into the node. Cancel
 * or closing the window has each panel reload from it, which drops unsaved edits. Each panel is
 * also given the caller's Observer.
 */
package ink.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PreferencesDialog extends JDialog {
	
	private static final long serialVersionUID = -1141811628890250710L;
	/**
	 * Shared dialog built on the first showDialog call; later calls reuse it, so their modal flag
	 * and observer have no effect.
	 */
	private static PreferencesDialog instance = null;
	private static final Dimension DEFAULT_DIMENSION = new Dimension(600, 400);
	private static final String CMD_CANCEL = "cmd.cancel";
	private static final String CMD_OK = "cmd.ok";

	private Preferences prefs;
	private JTabbedPane tabbedPane;
	private GeneralPreferencesPanel generalP;
	private AdvancedPreferencesPanel advancedP;
	private ChatPreferencesPanel chatP;
	private JPanel buttonP;
	
	private PreferencesDialog(JFrame parent, boolean modal,
			Observer parentObserver) {
		super(parent, modal);
		this.setTitle("Preferences");
		setSize(DEFAULT_DIMENSION);
		setPreferredSize(DEFAULT_DIMENSION);
		// Closing the window sends the plain cancel string through windowAction, so it behaves
		// like the Cancel button.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				windowAction(CMD_CANCEL);
			}
		});
		// All three panels save into and reload from this single node.
		prefs = Preferences.userNodeForPackage(getClass());
		
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JTabbedPane p = (JTabbedPane )e.getSource();
				// Index 2 is the chat tab, the third one added below; its users are loaded only
				// when that tab is selected, so changing the tab order changes which tab triggers
				// this.
				if (p.getSelectedIndex() == 2) {
					chatP.initializeUsers();
				}
			}
		});
		generalP = new GeneralPreferencesPanel();
		generalP.addObserver(parentObserver);
		tabbedPane.addTab(generalP.getTitle(), generalP.getUI());
		// Mnemonics follow insertion order: keys 1, 2 and 3 select the general, advanced and chat
		// tabs.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);
		advancedP = new AdvancedPreferencesPanel();
		advancedP.addObserver(parentObserver);
		tabbedPane.addTab(advancedP.getTitle(), advancedP.getUI());
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);
		chatP = new ChatPreferencesPanel();
		chatP.addObserver(parentObserver);
		tabbedPane.addTab(chatP.getTitle(), chatP.getUI());
		tabbedPane.setMnemonicAt(2, KeyEvent.VK_3);

		buttonP = createButtonPanel();
		setLayout(new BorderLayout());
		add(tabbedPane, BorderLayout.CENTER);
		add(buttonP, BorderLayout.PAGE_END);
	}

	public static void showDialog(JComponent parent, boolean modal,
			Observer parentObserver) {
		JFrame frame = (JFrame )JOptionPane.getFrameForComponent(parent);
		if (instance == null) {
			instance = new PreferencesDialog(frame, modal, parentObserver);
		}
		// Centring uses the current size, which on the first show is DEFAULT_DIMENSION because
		// pack only runs afterwards.
		setDialogLocation(frame);
		instance.pack();
		instance.setVisible(true);
	}

	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(Box.createHorizontalGlue());
		
		JButton okB = new JButton();
		okB.setText("OK");
		okB.setActionCommand(PreferencesDialog.CMD_OK);
		okB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		p.add(okB);
		p.add(Box.createRigidArea(new Dimension(5, 0)));
		JButton cancelB = new JButton();
		cancelB.setText("Cancel");
		cancelB.setActionCommand(PreferencesDialog.CMD_CANCEL);
		cancelB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				windowAction(e);
			}
		});
		p.add(cancelB);
		

		JRootPane root = this.getRootPane();
		root.setDefaultButton(okB);
		List<JComponent> buttons = new LinkedList<JComponent>();
		buttons.add(okB);
		buttons.add(cancelB);
		// Makes OK and Cancel the same size whatever their label lengths.
		equalizeComponentSizes(buttons);
		buttons.clear();
		return p;
	}
	
	/**
	 * Sets the largest preferred width and height found as both the preferred and the maximum size
	 * of every component; the maximum keeps BoxLayout from stretching them. For example, OK at
	 * 50x25 and Cancel at 75x25 both become 75x25. Each component gets its own clone rather than a
	 * shared Dimension.
	 */
	private void equalizeComponentSizes(List<JComponent> components) {
		Dimension maxDim = new Dimension(0, 0);
		int maxWidthIndex = 0;
		int maxHeightIndex = 0;
		for (int i = 0; i < components.size(); ++i) {
			Dimension dim = components.get(i).getPreferredSize();
			maxDim.width = Math.max(maxDim.width, (int )dim.getWidth());
			maxDim.height = Math.max(maxDim.height, (int )dim.getHeight());
		}
		for (int i = 0; i < components.size(); ++i) {
			JComponent c = components.get(i);
			c.setPreferredSize((Dimension) maxDim.clone());
			c.setMaximumSize((Dimension) maxDim.clone());
		}
	}
	
	/**
	 * Takes a button's ActionEvent, using its action command, or any other object through
	 * toString. OK and Cancel hide and dispose the dialog; any other command is only printed and
	 * the dialog stays open, and null does nothing.
	 */
	private void windowAction(Object o) {
		String command = null;
		boolean shouldClose = false;
		if (o != null) {
			if (o instanceof ActionEvent) {
				command = ((ActionEvent )o).getActionCommand();
			} else {
				command = o.toString();
			}
		}
		if (command != null) {
			if (command.equals(PreferencesDialog.CMD_CANCEL)) {
				abandonPreferences();
				shouldClose = true;
			} else if (command.equals(PreferencesDialog.CMD_OK)) {
				applyPreferences();
				shouldClose = true;
			} else {
				System.out.println("Command invoked: " + command);
			}
		}				
		if (shouldClose) {
			setVisible(false);
			dispose();
		}
	}

	private void applyPreferences() {
		generalP.savePreferences(prefs);
		advancedP.savePreferences(prefs);
		chatP.savePreferences(prefs);
	}
	
	private void abandonPreferences() {
		generalP.retrievePreferences(prefs);
		advancedP.retrievePreferences(prefs);
		chatP.retrievePreferences(prefs);
	}
	
	/**
	 * Centres the dialog on the parent frame. For a frame at x=100 that is 1000 wide and a
	 * 600-wide dialog, x = 100 + (1000 - 600) / 2 = 300.
	 */
	private static void setDialogLocation(JFrame parent) {
		Rectangle r = parent.getBounds();
		int x = r.x + (r.width - instance.getSize().width) / 2;
		int y = r.y + (r.height - instance.getSize().height) / 2;
		instance.setLocation(x, y);
	}
	
	/**
	 * Prints a node's path, children, keys, name and parent, then each key with its value, with
	 * "def" for a key that has no value when read. BackingStoreException from childrenNames or
	 * keys goes to the caller.
	 */
	public void printPreferences(Preferences n)
			throws BackingStoreException {
		System.out.println("Node's absolute path: " + n.absolutePath());
		System.out.print("Node's children: ");
		for (String s : n.childrenNames()) {
			System.out.print(s + " ");
		}
		System.out.println("");
		System.out.print("Node's keys: ");
		for (String s : n.keys()) {
			System.out.print(s + " ");
		}
		System.out.println("");
		System.out.println("Node's name: " + n.name());
		System.out.println("Node's parent: " + n.parent());
		System.out.println("NODE: " + n);
		System.out.println("userNodeForPackage: " + Preferences.userNodeForPackage(PreferencesDialog.class));
		System.out.println("All information in node");
		for (String s : n.keys()) {
			System.out.println("  " + s + " = " + n.get(s, "def"));
		}
	}
	
}
