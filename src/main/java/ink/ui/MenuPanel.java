/*
 * Builds a five-menu bar (File, Edit, Chat, Recognition, Help) for the ink canvas application and
 * turns each item click into a call on one MenuPanelListener. Each item also registers a hover
 * hint with the shared MouseOverHintManager. The constructor builds every menu, and the caller
 * then installs the bar returned by getMenuBar and supplies the listener through attachListener.
 * The Help menu's About item builds an HTML pane when clicked and shows it in a modal dialog. That
 * dialog can be resized, switches the cursor over links, and opens activated links in the system
 * browser.
 */
package ink.ui;

import ink.applications.inkchat.ProjectInfo;
import ink.canvas.ImageCanvas;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class MenuPanel extends JPanel {

	private static final long serialVersionUID = -7853902327300740918L;
	private static Logger log = Logger.getLogger(MenuPanel.class.getName());

	/**
	 * Supplied by the caller and used during construction, so it must be non-null before the
	 * constructor runs; every item registers itself here to get its hover hint.
	 */
	private MouseOverHintManager hintManager;
	/**
	 * Loaded once when the Help menu is built and passed to each About dialog as its icon.
	 */
	private ImageIcon aboutIcons;

	// primary JMenu structure
	private JMenuBar _menuBar;

	// specific settings for file menu
	private JMenu _fileMenu;
	/**
	 * File menu items, each forwarding one action to the listener.
	 */
	private JMenuItem _saveInk, _loadInk, saveAsImage, animateInk, _exit;

	// specific settings for edit menu
	private JMenu _editMenu;
	private JMenu _backgroundSubMenu;
	private JMenuItem _clear;
	private JMenuItem _configureProfileItem;
	/**
	 * Its checked state is passed to the listener each time it changes, so the check mark and the
	 * panel's visibility move together.
	 */
	private JCheckBoxMenuItem toggleRecogPanel;
	private JMenuItem preferences;
	private JMenuItem _music, _weeklyCalendar, _worldMap, _european_Note_Paper,
			_quadrile_Graph_Paper, _lined_Note_Paper, _blank, _customize;
	
	//specific settings for chat
	private JMenu chatMenu;
	/**
	 * Its checked state is sent to setInfoPanelVisible each time the user toggles it.
	 */
	private JCheckBoxMenuItem chat;
	
	// specific settings for the recognition menu
	private JMenu recognitionMenu;
	
	//Specific settings for help menu
	private JMenu _helpMenu;
	private JMenuItem _about;
	private JEditorPane aboutInkChat;

	/**
	 * Single receiver of all menu actions. It is null until attachListener is called and again
	 * after detachListener. Handlers call it directly, so one must be attached before any item is
	 * chosen.
	 */
	private MenuPanelListener listener;

	public MenuPanel(MouseOverHintManager hintManager) {

		this.hintManager = hintManager;

		// Initializing generalize menu structure
		_menuBar = new JMenuBar();
		// Only the bar gets this cursor here; each item sets the same cursor itself.
		_menuBar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// These calls create the menu fields, so they must run before the add calls below, which
		// would otherwise add null menus.
		initializeFileMenu();
		initializeEditMenu();
		initializeChatMenu();
		initializeRecognitionMenu();
		initializeHelpMenu();

		// add menu components to the menu bar
		_menuBar.add(_fileMenu);
		_menuBar.add(_editMenu);
		_menuBar.add(chatMenu);
		_menuBar.add(recognitionMenu);
		_menuBar.add(_helpMenu);
	}
	
	/**
	 * Fills the File menu in three groups divided by separators: save and load ink, then Save As
	 * Image, then Playback, and finally Exit.
	 */
	private void initializeFileMenu() {
		// specific settings for file menu
		_fileMenu = new JMenu("File");

		_saveInk = new JMenuItem("Save Ink");
		hintManager.register(_saveInk, "Save the ink to an InkML file");
		_saveInk.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// add listener to item
		_saveInk.addActionListener(new ActionListener() {
			// The handler reads the listener field at click time, not at construction, so a
			// listener attached after the constructor still receives the event.
			public void actionPerformed(ActionEvent e) {
				listener.saveInk();
			}
		});
		_fileMenu.add(_saveInk);
		
		_loadInk = new JMenuItem("Load Ink");
		hintManager.register(_loadInk, "Load ink from an InkML file");
		_loadInk.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_loadInk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.loadInk();
			}
		});
		_fileMenu.add(_loadInk);
		_fileMenu.addSeparator();

		saveAsImage = new JMenuItem("Save As Image");
		hintManager.register(saveAsImage, "Save ink canvas as an image");
		saveAsImage.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		saveAsImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.saveImage();
			}
		});
		_fileMenu.add(saveAsImage);
		_fileMenu.addSeparator();	
		animateInk = new JMenuItem("Playback");
		hintManager.register(animateInk, "Playback ink session");
		animateInk.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		animateInk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.animateInk();
			}
		});
		_fileMenu.add(animateInk);
		_fileMenu.addSeparator();
		_exit = new JMenuItem("Exit");
		hintManager.register(_exit, "Exit InkChat");
		_exit.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.exitApp();
			}
		});
		_fileMenu.add(_exit);
	}

	private void initializeEditMenu() {
		// specific settings for edit menu
		_editMenu = new JMenu("Edit");

		// Each preset entry below passes a fixed ImageCanvas.BackgroundType constant to the same
		// listener method. Customize instead asks the listener to fetch a user-chosen image, and
		// Blank passes the Blank type.
		_backgroundSubMenu = new JMenu("Canvas Background");
		hintManager.register(_backgroundSubMenu, "Switch Themes");
		_backgroundSubMenu.setMnemonic(KeyEvent.VK_S);
		_backgroundSubMenu.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_music = new JMenuItem("Music");
		hintManager.register(_music, "Music");
		_music.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_music.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.Music_Note_Paper);
			}

		});
		_backgroundSubMenu.add(_music);

		_weeklyCalendar = new JMenuItem("Weekly Calendar");
		hintManager.register(_weeklyCalendar, "Weekly Calendar");
		_weeklyCalendar.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		_weeklyCalendar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.Weekly_Calendar);
			}

		});
		_backgroundSubMenu.add(_weeklyCalendar);

		_worldMap = new JMenuItem("World Map");
		hintManager.register(_worldMap, "World Map");
		_worldMap.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_worldMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.World_Map);
			}

		});
		_backgroundSubMenu.add(_worldMap);

		_backgroundSubMenu.addSeparator();
		
		_lined_Note_Paper = new JMenuItem("Note Paper");
		hintManager.register(_lined_Note_Paper, "Note Paper");
		_lined_Note_Paper.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		_lined_Note_Paper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.Lined_Note_Paper);
			}

		});
		_backgroundSubMenu.add(_lined_Note_Paper);
	
		// The visible label "Graph Paper 1" maps to the Quadrile_Graph_Paper type, so renaming the
		// label does not change which background loads.
		_quadrile_Graph_Paper = new JMenuItem("Graph Paper 1");
		hintManager.register(_quadrile_Graph_Paper, "Quadrile Graph Paper");
		_quadrile_Graph_Paper.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		_quadrile_Graph_Paper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.Quadrile_Graph_Paper);
			}

		});
		_backgroundSubMenu.add(_quadrile_Graph_Paper);
	
		// The label "Graph Paper 2" maps to European_Note_Paper, not to a graph-paper constant.
		_european_Note_Paper = new JMenuItem("Graph Paper 2");
		hintManager.register(_european_Note_Paper, "European Note Paper");
		_european_Note_Paper.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		_european_Note_Paper.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.European_Note_Paper);
			}

		});
		_backgroundSubMenu.add(_european_Note_Paper);
	
		_backgroundSubMenu.addSeparator();
		
		_customize = new JMenuItem("Customize");
		hintManager.register(_customize, "Customize the theme by loading a background image");
		_customize.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_customize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingCustomBackgroundImageRequested();
			
			}
		});
		_backgroundSubMenu.add(_customize);
		_backgroundSubMenu.addSeparator();
		_blank = new JMenuItem("Blank");
		hintManager.register(_blank, "Blank");
		_blank.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		_blank.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.onLoadingBackgroundRequested(ImageCanvas.BackgroundType.Blank);
			}
		});
		_backgroundSubMenu.add(_blank);
		// Clear Canvas sits directly in the Edit menu, outside the background submenu, and only
		// calls listener.clearCanvas.
		_clear = new JMenuItem("Clear Canvas");
		hintManager.register(_clear, "Clear the Ink Canvas");
		_clear.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));	
		_clear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				listener.clearCanvas();
			}
		});

		_configureProfileItem = new JMenuItem("Edit InkML.org profile...");
		hintManager.register(_configureProfileItem,
				"Configure your InkML.org profile");
		_configureProfileItem.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		_configureProfileItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			}
		});

		final JCheckBoxMenuItem debugItem = new JCheckBoxMenuItem(
				"Debug Selection");
		debugItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
			}
		});		
		
		preferences = new JMenuItem("Preferences");
		hintManager.register(preferences, "Set up InkChat preferences");
		preferences.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		preferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.openPreferencesDialog();
            }
        });

		// The Edit menu shows the background submenu, then Clear Canvas, then a separator, then
		// Preferences.
		_editMenu.add(_backgroundSubMenu);
		_editMenu.add(_clear);	
		_editMenu.addSeparator(); 
		_editMenu.add(preferences);
	}
	private void initializeChatMenu(){
		// specific settings for chat menu
		chatMenu = new JMenu("Chat");

		// InkNChat option: toggles the info panel
		chat = new JCheckBoxMenuItem("InkNChat");
		hintManager.register(chat, "Start ink and audio chat via Skype");
		chat.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		chat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Swing flips the check state before firing the action, so isSelected here gives
				// the new state; for example, checking the item sends true.
				listener.setInfoPanelVisible(chat.isSelected());
			}
		});
		chatMenu.add(chat);
	}
	
	private void initializeRecognitionMenu() {
		// specific settings for recognition menu
		recognitionMenu = new JMenu("Recognition");
		toggleRecogPanel = new JCheckBoxMenuItem(
				"Enable Recognition Panel");
		hintManager.register(toggleRecogPanel, 
				"Enable or disable the recognition panel");

		// Prevent the toggleRecogPanel menu item from being checked on startup
		toggleRecogPanel.setSelected(false);
		toggleRecogPanel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				listener.setRecognitionPanelVisible(toggleRecogPanel.isSelected());
			}
		});
		recognitionMenu.add(toggleRecogPanel);
	}
	
	private void initializeHelpMenu() {
		// specific settings for about menu
		_helpMenu = new JMenu("Help");

		// The path is relative, so it resolves against the process working directory. On a system
		// using '/' it becomes img/icons/AboutIcons.gif.
		String iconsDir = "img" + File.separator + "icons";
		this.aboutIcons = createImageIcon(iconsDir + File.separator
				+ "AboutIcons.gif");
		this._about = new JMenuItem("About InkChat");
		hintManager.register(_about, "About InkChat");
		this._about.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this._about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The dialog is modal and centred on this panel's parent. The pane is wrapped in a
				// scroll pane so that long text scrolls inside its preferred size.
				JOptionPane.showMessageDialog(getParent(), new JScrollPane(
						getAboutInkChatPaneInstance()), "About InkChat",
						JOptionPane.PLAIN_MESSAGE, aboutIcons);
			}
		});
		_helpMenu.add(_about);
	}
	
	/**
	 * Replaces any earlier listener, since only one is held at a time.
	 */
	public void attachListener(MenuPanelListener listener) {
		this.listener = listener;
	}

	public void detachListener() {
		this.listener = null;
	}

	/**
	 * Returns the pane stored in aboutInkChat when that field is set; otherwise it builds a new
	 * one through initiateAboutInkChatPane.
	 */
	private JEditorPane getAboutInkChatPaneInstance() {
		if (this.aboutInkChat != null) {
			return aboutInkChat;
		} else {
			return initiateAboutInkChatPane();
		}
	}

	/**
	 * Builds a read-only HTML pane holding the project name and version from ProjectInfo, followed
	 * by description, licence and credit text. It then adds listeners for resizing and link
	 * handling.
	 */
	private JEditorPane initiateAboutInkChatPane() {
		final JEditorPane aboutInkChatPane = new JEditorPane();

		// Enable system anti-aliased font settings for the About pane text
		System.setProperty("awt.useSystemAAFontSettings", "on");

		// With this property set, the pane's own font set below applies to HTML text that carries
		// no font styling of its own.
		aboutInkChatPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES,
				Boolean.TRUE);
		aboutInkChatPane.setFont(new Font("Arial", Font.BOLD, 13));
		// This preferred size gives the scroll pane its initial viewport, and therefore the
		// dialog's starting size.
		aboutInkChatPane.setPreferredSize(new Dimension(580, 380));
		aboutInkChatPane.setEditable(false);
		aboutInkChatPane.setContentType("text/html");
		aboutInkChatPane.setText(
				"<html><body>"
				+ ProjectInfo.getProjectNameAndVersion()
				+ "<br />"
				+ "<br />"
				+ "<a href=\"http://www.research-lab.example\">Research Lab</a> "
				+ "<br />"
				+ "<br />"
				+ "InkChat is a Java-based; portable and collaborative, whiteboard "
				+ "system which allows efficient communication including voice, "
				+ "handwriting, and text sharing between geographically distributed users. "
				+ "<br />" + "<br />"
				+ "<i>Licence</i>: This software uses the <a href=\"http://www.artifex.com/downloads/doc/Public.htm\">Aladdin Free Public License</a>. "
				+ "<br />"
				+ "<br />"
				+ "Note that all images used were released into the public domain."
				+ "<br />"
				+ "<br />"
				+ "<i>People</i>: "
				+ "<br />"
				+ "<ul><li>Alex Morgan</li> "
				+ "<li>Jamie Lee</li> "
				+ "<li>Sam Taylor" + "</li> <li>Chris Parker</li></ul>"
				+ "<br />"
				+ "<i>Credits</i>: "
				+ "<br />"
				+ "<ul><li><a href=\"http://sourceforge.net/projects/jpen\">JPen</a></li>"
				+ "<li><a href=\"http://skype.sourceforge.jp/index.php?Skype%20API%20For%20Java%20%28English%29\">Skype4Java</a></li>"
				+ "<li><a href=\"http://inkmltk.sourceforge.net/\">InkML Toolkit</a></li></ul>"
				+ "</body>" + "</html>");
		// Runs on every hierarchy change. Once the pane sits inside a Dialog, as showMessageDialog
		// arranges, it makes that dialog resizable; the isResizable check means repeat events
		// change nothing.
		aboutInkChatPane.addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				Window window = SwingUtilities.getWindowAncestor(aboutInkChatPane);
				if (window instanceof Dialog) {
					Dialog dialog = (Dialog) window;
					if (!dialog.isResizable()) {
						dialog.setResizable(true);
					}
				}
			}
		});
		// On ENTERED and EXITED it sets the whole window's cursor and the pane's tooltip to the
		// link URL, or back to their defaults, deferring the change with invokeLater. ACTIVATED
		// opens the URL in the default browser when Desktop is supported. Any failure is logged as
		// severe, and the dialog stays open.
		aboutInkChatPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(final HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							SwingUtilities.getWindowAncestor(aboutInkChatPane)
									.setCursor(Cursor
											.getPredefinedCursor(Cursor.HAND_CURSOR));
							aboutInkChatPane.setToolTipText(e.getURL()
									.toExternalForm());
						}
					});
				} else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
					EventQueue.invokeLater(new Runnable() {
						public void run() {
							SwingUtilities.getWindowAncestor(aboutInkChatPane)
									.setCursor(Cursor.getDefaultCursor());
							aboutInkChatPane.setToolTipText(null);
						}
					});
				} else if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(e.getURL().toURI());
						} catch (Exception e1) {
							log.severe(e1.getMessage());
						}
					}
				}
			}
		});
		return aboutInkChatPane;
	}

	/** Returns an ImageIcon loaded from the given file path. */
	private static ImageIcon createImageIcon(String path) {
		return new ImageIcon(path);
	}

	/**
	 * Callers install this bar in their window; the panel itself adds no child components.
	 */
	public JMenuBar getMenuBar() {
		return _menuBar;
	}
}
