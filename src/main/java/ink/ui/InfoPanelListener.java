package ink.ui;

/**
 * Listener interface for GUI interface of conversation information panel.
 * When there is a mouse action in the information panel, these methods
 * will be called.
 * 
 */
public interface InfoPanelListener {

	/**
	 * Post a status message
	 * 
	 * @param message
	 *            Message to post
	 */
	void postStatus(String message);

	/**
	 * Initialize a connection with each user in a user ID array
	 * 
	 * @param userIDs
	 *            Users to initiate a conversation with
	 */
	void connectToFriend(String[] userIDs);

	/**
	 * Disconnect from all the connected users
	 */
	void disconnectFromFriend();
}
