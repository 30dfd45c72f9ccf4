/*
 * Base class for the host and client handlers, reacting to Skype calls and application stream
 * events on behalf of one Skype4Ink instance. A stream connect adds the participant to Skype4Ink's
 * list and announces the updated list. A disconnect removes the participant, announces the list
 * and frees the current call. Every text or datagram goes through parseText, which routes it by
 * its MessageType prefix. Subclasses call these methods through super before adding their own
 * steps.
 */
package ink.chat;

import com.skype.Call;
import com.skype.CallListener;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.User;

import java.util.logging.Logger;

public abstract class MessageHandler implements ApplicationListener, CallListener
{
	private static Logger 		log = Logger.getLogger(MessageHandler.class.getName()); 

	private MessageHandlerType  _type;
	protected Skype4Ink      		skype4ink;
	
	protected MessageHandler(Skype4Ink skype4Ink, MessageHandlerType handlerType)
	{
		this.skype4ink = skype4Ink;
		this._type = handlerType;
	}
	
	protected MessageHandlerType getHandlerType()
	{
		return _type;
	}
	
	@Override
	public void onFriendConnected(ApplicationConnectionEvent event)
	{
		final Participant friend = event.getParticipant();
		log.info("Friend data layer connected: " + friend.getSkypeID());
		
		Skype.setDaemon(false);

		// ParticipantList ignores a participant whose Skype ID is already listed, so a repeated
		// connect does not duplicate the entry.
		skype4ink.addParticipant(friend);
		skype4ink.postStatus(skype4ink.getParticipantList().toString() + " has been connected");
		skype4ink.onParticipantsListUpdate(skype4ink.getParticipantList());

		// Prints the full name when it contains non-blank text, otherwise the Skype ID.
		if (friend.getFullName() != null && !friend.getFullName().trim().equals("")) {
			System.out.println(friend.getFullName() + " has connected.");
		} else {
			System.out.println(friend.getSkypeID() + " has connected.");
		}
	}

	@Override
	public void onFriendDisconnected(ApplicationConnectionEvent event)
	{
		final Participant friend = event.getParticipant();

		log.info("Friend data layer disconnected: " + friend.getSkypeID());
		Skype.setDaemon(false);
		
		skype4ink.getParticipantList().removeParticipant(friend);
		skype4ink.postStatus(skype4ink.getParticipantList().toString() + " has been disconnected");
		skype4ink.onParticipantsListUpdate(skype4ink.getParticipantList());
				
		try
		{
			// freeTheCall runs on every stream disconnect. A failure is logged and printed, but
			// the message below is still printed.
			skype4ink.freeTheCall();
		}
		catch (SkypeException e)
		{
			log.severe(e.getMessage());
			System.err.println("Failed to finish the call. ");
		}

		if (friend.getFullName() != null && !friend.getFullName().trim().equals("")) {
			System.out.println(friend.getFullName() + " has disconnected");
		} else {
			System.out.println(friend.getSkypeID() + " has disconnected");
		}
	}

	@Override
	public void callMaked(Call makedCall) throws SkypeException
	{
		log.fine("Call made: " + makedCall.getId());
	}

	@Override
	public void callReceived(Call receivedCall) throws SkypeException
	{
		log.fine("Call received: " + receivedCall.getId());
	}
	
	@Override
	public void onTextReceived(ApplicationMessageEvent event) 
	{
		Participant sender = event.getParticipant();
		String app_data = event.getMessageText();
		log.fine("Message received from " + sender + ": " + app_data);
		parseText(app_data);
	}
	
	@Override
	public void onDatagramReceived(ApplicationMessageEvent event) {
		Participant sender = event.getParticipant();
		String app_data = event.getMessageText();
		log.fine("Message received from " + sender + ": " + app_data);
		parseText(app_data);
	}
	
	/**
	 * Prefixes are the enum names, checked in order. For example, "INKxyz" passes "xyz" to
	 * onSkypeTextReceived and "JOINabc" adds user "abc". A message starting with INK_INIT also
	 * matches the INK branch, because it begins with "INK". Any other prefix is dropped silently.
	 */
	private void parseText(String app_data) {
		// Data message: forward if ink
		if (app_data.startsWith(MessageType.INK.toString()))
		{
			skype4ink.onSkypeTextReceived(app_data
					.substring(MessageType.INK.toString()
							.length()));
		}
		// Connection message: connect friend
		else if (app_data.startsWith(MessageType.JOIN.toString()))
		{
			String id = app_data.substring(MessageType.JOIN.toString()
					.length());
			try
			{
				// Reuses the cached Participant if this user was seen before.
				Participant user = Participant.getInstance(User
						.getInstance(id));
				skype4ink.addParticipant(user);
				skype4ink.onParticipantsListUpdate(skype4ink.getParticipantList());
			}
			catch (SkypeException e)
			{
				log.warning("Cannot add " + id + " to participant list");
				e.printStackTrace();
			}
		}
		// Remove connection message: currently ignored
		else if (app_data.startsWith(MessageType.QUIT.toString()))
		{
		}
	}
}
