/*
 * Builds a Chat preferences page with two lists of Skype contact names, Displayed and Hidden, that
 * two buttons move names between, and persists the hidden names. Each side is a LinkedList kept
 * index for index in step with a DefaultListModel, and every move removes the same index from
 * both. getUI creates these collections, so it must run before initializeUsers and
 * retrievePreferences. initializeUsers fills the displayed side from the contacts, then
 * retrievePreferences pulls stored names out of it into the hidden side, so that order gives the
 * expected split.
 */
package ink.ui;

import com.skype.Friend;
import com.skype.SkypeException;

import ink.chat.Skype4Ink;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ChatPreferencesPanel extends Observable implements PreferencesEditor  {

	public static final String TITLE = "Chat";

	/**
	 * Contacts as returned by Skype4Ink; the string lists below hold only the names getName
	 * derives from them.
	 */
	private LinkedList<Friend> users;
	private LinkedList<String> allUsers;
	private LinkedList<String> displayedUsers;
	private LinkedList<String> hiddenUsers;
	
	private JList displayedUsersList, hiddenUsersList;
	private DefaultListModel displayedUsersListModel, hiddenUsersListModel;
	private JButton hideSelectedUsers, showSelectedUsers;

	private final Dimension BUTTON_SIZE = new Dimension(85, 40); //Default size of the user control buttons
	private final Dimension LIST_SIZE = new Dimension(190, 100);
	
	private JPanel chatPrefPanel;

	/**
	 * Preference key for the stored hidden names; changing it means earlier saved names are no
	 * longer found.
	 */
	private static final String HIDDEN_USERS = "Users not allowed to be displayed";

	@Override
	public JComponent getUI() {
		// BUILD UI
		chatPrefPanel = new JPanel(false);
		chatPrefPanel.setLayout(new BorderLayout());
		
		JPanel displayedUsersPanel = new JPanel(false);
		displayedUsersPanel.setLayout(new GridLayout(1,1));
		displayedUsersPanel.setBorder(BorderFactory.createTitledBorder("Displayed Users"));
		
		JPanel hiddenUsersPanel = new JPanel(false);
		hiddenUsersPanel.setLayout(new GridLayout(1,1));
		hiddenUsersPanel.setBorder(BorderFactory.createTitledBorder("Hidden Users"));
		
		JPanel middleButtonHolder = new JPanel(false);
		// The button height also sets the vertical gap of this FlowLayout.
		middleButtonHolder.setLayout(new FlowLayout(FlowLayout.CENTER, 0, (int) BUTTON_SIZE.getHeight()));
		
		displayedUsersListModel = new DefaultListModel();
		displayedUsersList = new JList(displayedUsersListModel);
		displayedUsers = new LinkedList<String>();
		
		hiddenUsersListModel = new DefaultListModel();
		hiddenUsersList = new JList(hiddenUsersListModel);	
		hiddenUsers = new LinkedList<String>();
		
		hideSelectedUsers = new JButton("Hide>");
		hideSelectedUsers.setPreferredSize(BUTTON_SIZE);
		hideSelectedUsers.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		hideSelectedUsers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each selected name is looked up by equality in displayedUsers and moved, from
				// list and model alike, to the end of the hidden side.
				Object[] selectedUsers = displayedUsersList.getSelectedValues();
				String users = " ";
				
				for (int i=0; i<selectedUsers.length; i++) {
					if (i == 0) {
						users = users + selectedUsers[0].toString();
					}
					else {
						users = users + ", " + selectedUsers[i].toString();
					}
					// size shrinks with each removal so j never passes the list's end; e.g. with
					// [Ann, Bob, Cy] and Bob selected, j=1 matches, Bob leaves both list and
					// model, size drops to 2 and the loop stops at j=2.
					int size = displayedUsers.size();
					for (int j=0; j < size; j++) {
						if (displayedUsers.get(j) != null && !displayedUsers.get(j).trim().equals("")) {
							if (displayedUsers.get(j).equals(selectedUsers[i])) { 
								hiddenUsers.add(displayedUsers.remove(j));
								size--; // Must decrease the size before going further
								hiddenUsersListModel.addElement(displayedUsersListModel.remove(j));
							}	
						}
						else { // Case where the entry of displayedUsers is null or blank.
							if (displayedUsers.get(j).equals(selectedUsers[i])) {
								hiddenUsers.add(displayedUsers.remove(j));
								size--; // Must decrease the size before going further
								hiddenUsersListModel.addElement(displayedUsersListModel.remove(j));
							}				
						}
					}		
				}
			
			}
		});
		showSelectedUsers = new JButton("<Show");
		showSelectedUsers.setPreferredSize(BUTTON_SIZE);
		showSelectedUsers.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		showSelectedUsers.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Mirror of the hide action: selected hidden names are appended to the end of the
				// displayed side, so the original contact order is not restored.
				Object[] selectedUsers = hiddenUsersList.getSelectedValues();
				String users = " ";
				
				for (int i=0; i<selectedUsers.length; i++) {
					if (i == 0) {
						users = users + selectedUsers[0].toString();
					}
					else {
						users = users + ", " + selectedUsers[i].toString();
					}
					int size = hiddenUsers.size();
					for (int j=0; j < size; j++) {
						if (hiddenUsers.get(j) != null && !hiddenUsers.get(j).trim().equals("")) {
							if (hiddenUsers.get(j).equals(selectedUsers[i])) { 
								displayedUsers.add(hiddenUsers.remove(j));
								size--; // Must decrease the size before going further
								displayedUsersListModel.addElement(hiddenUsersListModel.remove(j));
							}	
						}
						else { // Case where the entry of hiddenUsers is null or blank.
							if (hiddenUsers.get(j).equals(selectedUsers[i])) {
								displayedUsers.add(hiddenUsers.remove(j));
								size--; // Must decrease the size before going further
								displayedUsersListModel.addElement(hiddenUsersListModel.remove(j));
							}				
						}
					}
				}
				
			}
		});
		
		displayedUsersPanel.add(new JScrollPane(displayedUsersList),BorderLayout.WEST);
		displayedUsersPanel.setPreferredSize(LIST_SIZE);
		middleButtonHolder.setAlignmentY(0.5f);
		middleButtonHolder.add(hideSelectedUsers,0.5f);
		middleButtonHolder.add(showSelectedUsers,0.5f);
		
		hiddenUsersPanel.add(new JScrollPane(hiddenUsersList),BorderLayout.EAST);
		hiddenUsersPanel.setPreferredSize(LIST_SIZE);
		
		chatPrefPanel.add(displayedUsersPanel,BorderLayout.WEST);
		chatPrefPanel.add(middleButtonHolder,BorderLayout.CENTER);
		chatPrefPanel.add(hiddenUsersPanel, BorderLayout.EAST);
		
		return chatPrefPanel;

	}
	

	public void initializeUsers() {
		// Fresh lists are built on each call; if Skype throws, users stays this empty list, so the
		// dialog is shown and the displayed side ends up empty.
		users = new LinkedList<Friend>();
		allUsers = new LinkedList<String>();
		displayedUsers = new LinkedList<String>();
		displayedUsersListModel.clear();
		try {
			users = Skype4Ink.getContactList();
		} catch (SkypeException e) {
			JOptionPane.showMessageDialog(chatPrefPanel,
					"Please ensure that Skype is running.",
					"Cannot get contacts from Skype",
					JOptionPane.INFORMATION_MESSAGE);
		}
		for (Friend f : users) {
			// The same name goes into allUsers, displayedUsers and the displayed model, keeping
			// list and model aligned.
			String userToDisplay = getName(f);
			allUsers.add(userToDisplay);
			displayedUsers.add(userToDisplay); 
			displayedUsersListModel.addElement(userToDisplay);
		}
	}

	/**
	 * Prefers a non-blank full name, then a non-blank display name, then the ID; name is only
	 * replaced after a call succeeds, so any SkypeException yields unknown. Moves between lists
	 * match these strings, so contacts with equal names cannot be told apart.
	 */
	private String getName(Friend f) {
		String name = "unknown";
		try {
			if (f.getFullName() != null && !f.getFullName().trim().equals("")) {
				name = f.getFullName();
			} else if ((f.getDisplayName() != null)
					&& !f.getDisplayName().trim().equals("")) {
				name = f.getDisplayName();
			} else {
				name = f.getId();
			}
		} catch (SkypeException e) {
			e.printStackTrace();
		}
		return name;
	}

	@Override
	public String getTitle() {
		return TITLE;
	}

	/**
	 * Returns the live list, so callers see later moves between the two sides.
	 */
	public LinkedList<String> getHiddenUsers() { 
		return this.hiddenUsers;
	}
	
	@Override
	public void savePreferences(Preferences prefs) {
		
		// Names are joined with a trailing line break, e.g. Ann and Bob give "Ann\nBob\n", so a name
		// may contain a dash. An empty list stores "".
		String strInput = "";
	   	Iterator<String> i = hiddenUsers.iterator();
	   	// Assemble a string of hidden user names separated by line breaks.
	   	while (i.hasNext()) {
	   		strInput = strInput + i.next() + "\n";
	   	}
	   	
	   	// Save the resulting string under the HIDDEN_USERS key in the user's preferences.
	   	prefs.put(HIDDEN_USERS, strInput);
		// setChanged must precede notifyObservers, or observers are not told of the save.
		this.setChanged();
		this.notifyObservers(this);
	}

	@Override
	public void retrievePreferences(Preferences prefs) {
		
		String strInput = prefs.get(HIDDEN_USERS, "");
		// StringTokenizer skips empty tokens, so the trailing separator and a stored "" add no names.
		// Names saved before line breaks were used are separated by dashes.
		StringTokenizer strTkn = new StringTokenizer(strInput, strInput.contains("\n") ? "\n" : "-");
		// Both hidden collections are emptied first, so a repeated call does not duplicate names.
		hiddenUsers.clear();
		hiddenUsersListModel.clear(); 
		
		while(strTkn.hasMoreTokens()) { // loop through each user in the HIDDEN_USERS String.
			String user = strTkn.nextToken();
			hiddenUsers.add(user); // Add the user to the linkedlist "hiddenUsers."
			hiddenUsersListModel.addElement(user); // Add the user to the JList "hiddenUsersListModel"
			// Removal by value drops only the first equal entry; a stored name missing from the
			// contacts is still added to the hidden side.
			displayedUsers.remove(user);
			displayedUsersListModel.removeElement(user);		
		}
	}

}
