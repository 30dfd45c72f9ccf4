/*
 * Callback contract for application stream events: received text or datagrams, and friends
 * connecting or disconnecting.
 */
package ink.chat;

import java.util.EventListener;

public interface ApplicationListener extends EventListener 
{
	void onTextReceived(ApplicationMessageEvent event);
	void onDatagramReceived(ApplicationMessageEvent event);

	void onFriendConnected(ApplicationConnectionEvent event);
	void onFriendDisconnected(ApplicationConnectionEvent event);
}
