package ink.chat;

import com.skype.User;

import ink.applications.inkchat.InkChat;

/**
 * Passes the events of Skype4Ink on to one InkChat.
 */
public class Skype4InkListener
{
	private InkChat _inkChat;

	public Skype4InkListener(InkChat inkChat)
	{
		_inkChat = inkChat;
	}

	public void postStatus(String message)
	{
		_inkChat.postStatus(message);
	}

	public void updateParticipants(ParticipantList participantList)
	{
		_inkChat.updateParticipants(participantList);
	}

	public void updateAvailableUsers(User[] users)
	{
		_inkChat.updateAvailableUsers(users);
	}

	public void setSkypeProfile(com.skype.Profile userProfile)
	{
		_inkChat.setSkypeProfile(userProfile);
	}

	/**
	 * Ink received from a participant, as InkML without its MessageType prefix.
	 */
	public void parseInkStream(String inkml)
	{
		_inkChat.parseInkStream(inkml);
	}

	public void clearCursor(String userID)
	{
		_inkChat.clearCursor(userID);
	}
}
