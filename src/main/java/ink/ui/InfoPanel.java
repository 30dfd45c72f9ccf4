package ink.ui;

import com.skype.SkypeException;
import com.skype.User;

import ink.chat.Participant;
import ink.chat.ParticipantList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * This is a list panel that provides information about all present users inside
 * the Collaboration Panel. Specifically, it shows a list of available users for
 * P2P connections, plus a list of current participants inside the Collaboration
 * Panel.
 */
public class InfoPanel extends JPanel {

	/** Serial version UID */
	private static final long serialVersionUID = 3636090355940324783L;

	private static Logger log = Logger.getLogger(InfoPanel.class.getName());
	
	/** Panel listener */
	private InfoPanelListener listener;

	/** Static instance */
	private static InfoPanel instance = null;

	/** A list of available users for P2P connections */
	private LinkedList<User> _availUsers;

	/** Participants in the Collaboration Panel */
	private LinkedList<Participant> _participants; // the participants

	/** GUI container for list of available users for P2P connections */
	private JList _availUsersList;
	private DefaultListModel _availUsersListModel;

	/**
	 * GUI container for list of participants in the Collaboration Panel
	 */
	private JList _currUserList; // the container for _participants
	private DefaultListModel _currUsersListModel;

	/** GUI button to start/accept a P2P connection */
	private JButton _startChat;

	/** GUI button to hang up the P2P connection */
	private JButton _hangUp;

	/** Hint manager for MouseOverHint */
	private MouseOverHintManager hintManager;

	/** Panel visibility */
	public static boolean isEnabled = false;

	/**
	 * Initialize the info panel
	 * 
	 * @param hintManager Hint manager
	 */
	private InfoPanel(MouseOverHintManager hintManager) {
		super();
		
		this.hintManager = hintManager;

		// Initialize everything
		initList();
		// The buttons must exist before initGUI adds them to the button row. initList comes first
		// and uses hintManager, so hintManager must be assigned before it.
		initButtons();
		initGUI();
	}

	/**
	 * Show or hide the panel
	 * 
	 * @param cont
	 *            Panel container
	 * @param constraints
	 *            Panel position
	 * @param hintManager Hint manager
	 * @return Info panel instance
	 */
	public static InfoPanel showPanel(
		Container cont,
		String constraints,
		MouseOverHintManager hintManager) {

		// Create subpanel on demand
		if (instance == null)
			instance = new InfoPanel(hintManager);
	
		// Render the panel
		cont.add(instance, constraints);
		// An existing instance is reused as is, so a different hintManager passed later has no
		// effect. isEnabled is static and describes this single shared instance.
		isEnabled = true;
		
		return instance;
	}

	/**
	 * Helper method that takes care of the high-level details when this
	 * subpanel is closed
	 */
	public static void disappear(){
		
		// Remove the panel
		if (instance != null) {
			Container parent = instance.getParent();
			
			parent.remove(instance);
			// Dropping the static instance means the next showPanel builds a fresh panel.
			instance = null;
		}
		
		isEnabled = false;
	}

	/**
	 * Add interaction listener on the panel
	 * 
	 * @param l Interaction handler
	 */
	public void addListener(InfoPanelListener l) {
		listener = l;
	}

	/**
	 * Remove the listener on the panel
	 */
	public void removeListener() {
		listener = null;
	}

	/**
	 * Updates the background color of a participant
	 * 
	 * @param skypeId
	 *            The participant in question
	 * @param color
	 *            The new background color
	 */
	public void updateColor(String skypeId, Color color) {
		// Only the first participant with a matching Skype ID is recolored. repaint makes the cell
		// renderer draw the new brush color.
		for (int i = 0; i < _currUsersListModel.getSize(); i++) {
			if (((Participant) _currUsersListModel.elementAt(i)).getSkypeID()
				.equals(skypeId)) {

				((Participant) _currUsersListModel.elementAt(i))
					.setBrushColor(color);

				// Repaint!
				this.repaint();

				break;
			}
		}
	}

	/**
	 * Create the user lists, their models and their mouse-over hints.
	 */
	private void initList() {
		// _availUsers holds the User objects behind the strings shown in _availUsersListModel.
		// _participants mirrors _currUsersListModel.
		_availUsers = new LinkedList<User>();
		_participants = new LinkedList<Participant>();
		_availUsersListModel = new DefaultListModel();
		_currUsersListModel = new DefaultListModel();
		_availUsersList = new JList(_availUsersListModel);
		hintManager.register(_availUsersList, "Current connectable friends");

		_currUserList = new JList(_currUsersListModel);
		// The renderer casts every element to Participant, so only Participant objects may be
		// added to this model.
		_currUserList.setCellRenderer(new InfoPanelListCellRenderer());
		hintManager.register(
			_currUserList,
			"Friends involved in the conversation");
	}

	/**
	 * This method takes care of putting user lists and connection buttons
	 * together
	 */
	private void initGUI() {
		// Set layout
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// The availble user list
		JPanel jJListPane = new JPanel();
		JScrollPane jScrollPane = null;
		jJListPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jJListPane.setBorder(BorderFactory.createTitledBorder("Available users"));
		jJListPane.setLayout(new BoxLayout(jJListPane, BoxLayout.Y_AXIS));
		jScrollPane = new JScrollPane(_availUsersList);
		jJListPane.add(jScrollPane);

		// The button
		JPanel jJButtPane = new JPanel();
		jJButtPane.setBorder(BorderFactory.createEmptyBorder());
		jJButtPane.setLayout(new BoxLayout(jJButtPane, BoxLayout.X_AXIS));
		// 40-pixel rigid areas on both sides pad the two buttons horizontally.
		Component fill1 = Box.createRigidArea(new Dimension(40, 0));
		Component fill2 = Box.createRigidArea(new Dimension(40, 0));
		jJButtPane.add(fill1);
		jJButtPane.add(_startChat);
		jJButtPane.add(_hangUp);
		jJButtPane.add(fill2);

		// The current user list
		JPanel jUserListPane = new JPanel();
		jUserListPane
			.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		jUserListPane.setBorder(BorderFactory
			.createTitledBorder("Current participants"));
		jUserListPane.setLayout(new BoxLayout(jUserListPane, BoxLayout.Y_AXIS));
		jScrollPane = new JScrollPane(_currUserList);
		jUserListPane.add(jScrollPane);

		// Freeze the layout
		add(jJListPane);
		add(jJButtPane);
		add(jUserListPane);
	}

	/**
	 * This method takes care of any button assignment (attaching
	 * ActionListener, etc)
	 */
	private void initButtons() {
		// The start chat button
		_startChat = new JButton("Start Chat");
		hintManager.register(_startChat, "Click to initialize a conversation");
		_startChat.setAlignmentX(JButton.CENTER_ALIGNMENT);
		_startChat.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_startChat.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Fire connect event
				log.finest("Start chat button pressed.");
				
				// Send connection request to a selected user
				Object[] users = _availUsersList.getSelectedValues();
				// The leading space keeps a gap after "Connnecting to". Selecting x and y gives "
				// x, y".
				String userStr = " ";
				String[] userIDs = new String[users.length];

				for (int i=0; i<users.length; i++) {
					if (i == 0) {
						userStr += users[0].toString();
					}
					else {
						userStr += ", " + users[i].toString();
					}

					// Selected entries are display strings, so each one is mapped back to an ID.
					// For a user with no full name the entry is the ID itself; otherwise it is
					// matched against the full name. If full names repeat, the last match wins. An
					// entry with no match, or whose lookup failed, leaves null at that index, and
					// no call is made.
					for (User u : _availUsers) {
						try {
							if (u.getFullName() == null ||
								u.getFullName().trim().equals("")) {
								log.fine("No full name exists.");
								
								if (u.getId().equals(users[i]))
									userIDs[i] = users[i].toString();
							}
							else {
								if (u.getFullName().equals(users[i]))
									userIDs[i] = u.getId();
							}
						} catch (SkypeException se) {
							log.severe("Didn't get corret user id");
							se.printStackTrace();
						}
					}
				}

				// userIDs has one slot per selected entry, so an empty selection gives length 0
				// and this prompt.
				if (Arrays.asList(userIDs).contains(null)) {
					listener.postStatus("Cannot find the Skype ID of" + userStr);
				}
				else if (userIDs.length > 0) {

					listener.postStatus("Connnecting to " + userStr + "...");
					listener.connectToFriend(userIDs);
				}
				else {
					listener.postStatus("Please select at least one friend to start chat");
				}
			}
		});

		// The hang up button
		_hangUp = new JButton("Hang Up");
		hintManager.register(_hangUp, "Click to end the conversation");
		_hangUp.setAlignmentX(JButton.CENTER_ALIGNMENT);
		_hangUp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		_hangUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Fire close event
				log.finest("Hang up button released");

				// The local lists are cleared after the listener is told to disconnect.
				listener.disconnectFromFriend();

				// Clear the participant list
				_currUsersListModel.clear();
				_participants.clear();
			}
		});
	}

	/**
	 * Set the list of available friends
	 * 
	 * @param u List of available friends
	 */
	public void setAvailUsers(final User u[]) {
		// The SwingWorker is passed to invokeLater as a Runnable, so doInBackground runs on the
		// event dispatch thread, not on a worker thread.
		SwingUtilities.invokeLater(new SwingWorker() {
			protected Object doInBackground() throws Exception {
				// Is the user currently interacting with the friend list?
				// Make sure we don't surprise the user by clearing the list
				if (_availUsersList.hasFocus()
					&& _availUsersList.getSelectedIndex() != -1)
					log.fine("delaying user list update: list in focus.");

				else {
					// Rebuild the list so that users who log on or off
					// are reflected
					synchronized (_availUsersListModel) {
						// This runs only when the focused list has no selection. Otherwise this
						// update is dropped, not queued, and the list waits for the next call.
						_availUsersListModel.clear();
						_availUsers.clear();

						// Null users are skipped. Both lists are filled in the same order, so
						// index i in the model matches index i in _availUsers.
						for (User s : u) {
							if (s != null) {
								_availUsers.add(s);

								// If there's a full name, that's what Inkie shows
								// not the user ID
								if (s.getFullName().length() == 0)
									_availUsersListModel.addElement(s.getId());
								else
									_availUsersListModel
										.addElement(s.getFullName());
							}
						}
					}
				}
				
				return null;
			}
		});
	}

	/**
	 * This method controls the JList for the entire Participants panel.
	 * 
	 * @param p
	 *            The list of all current, non-admin participants at any given
	 *            moment.
	 */
	public void setParticipants(ParticipantList p) {
		log.finest("Updating participant list");

		// An empty list clears only the model. _participants keeps its previous entries.
		if (p.size() == 0)
			_currUsersListModel.clear();
		else {
			_participants.clear();
			_currUsersListModel.clear();
			
			for (Participant part : p) {
				_participants.add(part);
				_currUsersListModel.addElement(part);
			}
		}
	}

	/**
	 * Disable the connection user interface
	 */
	public void disableConnectionInterface() {
		// The panel stays in its container and remains the static instance. It is only disabled
		// and hidden.
		this.setEnabled(false);
		this.setVisible(false);
	}
}
