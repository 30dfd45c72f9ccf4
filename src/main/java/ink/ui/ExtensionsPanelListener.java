package ink.ui;

import ink.forms.recognizer.RecClass;

/**
 * Callback interface that classes implement to interact with the ExtensionsPanel.
 * 
 */
public interface ExtensionsPanelListener {

	/**
	 * Initiate a conversation with user(s)
	 * 
	 * @param userIDs
	 *            List of users
	 */
	void onConnectingToFriendRequested(String[] userIDs);

	/**
	 * Disconnect from all users
	 */
	void onDisconnectingFromFriend();

	/**
	 * Post a status message
	 * 
	 * @param message
	 *            Status message to post
	 */
	void postStatus(String message);

	/**
	 * Update the number of strokes to be used for BY-STROKE recognition
	 * 
	 * @param size
	 *            Number of strokes
	 */
	void updateStrokeNumber(int size);
	
	/**
	 * Update the variant number used for BY-VARIANT recognition
	 * 
	 * @param variantNumber Variant number
	 */
	void updateVariantNumber(String variantNumber);

	/**
	 * Whenever the drawings in the collaboration panel change, the content of the list in
	 * RecoPanel will also change accordingly. 
	 */
	void updateList();

	/**
	 * Fetch the recognition results when recognition is needed
	 * 
	 * @return Recognition results
	 */
	RecClass[] getRecResults();

}
