/*
 * Host-side handler that reacts to calls it places and relays ink between participants. When a
 * placed call goes in progress, it looks up the partner, stores the call as Skype4Ink's active
 * call, requests an application connection and starts recording. When the call finishes, it
 * archives the audio, marks the partner DISCONNECTED and frees the call. Stream connect and
 * disconnect events set each participant's status, and the relay methods check that status before
 * sending. Ink that arrives from one participant is resent unchanged to every other CONNECTED
 * participant.
 */
package ink.chat;

import com.skype.Call;
import com.skype.CallStatusChangedListener;
import com.skype.SkypeException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HostMessageHandler extends MessageHandler
{
	private static Logger	log				= Logger.getLogger(HostMessageHandler.class.getName());

	public HostMessageHandler(Skype4Ink skype4Ink)
	{
		super(skype4Ink, MessageHandlerType.HOST_SIDE);

		log.finest("New HostMessageHandler.");
	}

	@Override
	public void onFriendConnected(ApplicationConnectionEvent event)
	{
		super.onFriendConnected(event);

		Participant friend = event.getParticipant();
		friend.setStatus(Participant.ConnectionStatus.CONNECTED);
	}

	@Override
	public void onFriendDisconnected(ApplicationConnectionEvent event)
	{
		super.onFriendDisconnected(event);

		Participant friend = event.getParticipant();
		friend.setStatus(Participant.ConnectionStatus.DISCONNECTED);
	}

	@Override
	public void callMaked(final Call makedCall) throws SkypeException
	{
		super.callMaked(makedCall);

		log.finer("Setting audio streams for call " + makedCall.getId()
				+ " with conference ID " + makedCall.getConferenceId());
		makedCall.addCallStatusChangedListener(new CallStatusChangedListener()
		{
			@Override
			public void statusChanged(Call.Status status)
			{
				// Once the call is in progress, open the AP2AP connection
				// and start recording audio
				log.fine("Call status changed to " + status);
				if (status == Call.Status.INPROGRESS)
				{
					try
					{
						// If getPartner or the lookup throws, both the application connect and the
						// recording are skipped for this call.
						Participant trainee = Participant
								.getInstance(makedCall.getPartner());
						log.info(trainee.getSkypeID() + " connected to call.");
						skype4ink.setActiveCall(makedCall);
						skype4ink
								.connectAppToFriend(trainee.getSkypeID());
						log.fine("Attempting to connect AP2AP with "
								+ trainee.getSkypeID());
						skype4ink.recordAudio();
					}
					catch (SkypeException e)
					{
						log.warning("Could not get the Participant instance");
						e.printStackTrace();
					}
				}
				if (status == Call.Status.FINISHED)
				{
					// Archiving sits outside the try, so audio is saved even if the partner lookup
					// below throws.
					skype4ink.archiveAudio();

					try
					{
						Participant trainee = Participant
								.getInstance(makedCall.getPartner());
						trainee.setStatus(Participant.ConnectionStatus.DISCONNECTED);

						System.out.println("Call finished on host side");
						skype4ink.postStatus("Call finished");

						log.info("Attempting to disconnect AP2AP with"
								+ trainee.getSkypeID());
					}
					catch (SkypeException e)
					{
						log.info("The connection probably has been disconnected");
						e.printStackTrace();
					}

					// A separate try lets freeTheCall run even when marking the partner failed.
					try
					{
						skype4ink.freeTheCall();
					}
					catch (SkypeException e)
					{
						log.warning("HostMessageHandler.callMaked.freeTheCall exception");
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onTextReceived(ApplicationMessageEvent event)
	{
		// super first parses the message, delivering any INK payload locally. This method then
		// relays the full message, prefix included.
		super.onTextReceived(event);
		/*
		 * This function relays application text.
		 */
		Participant sender = event.getParticipant();

		// Data message: forward if ink
		if (event.getMessageText().startsWith(MessageType.INK.toString()))
		{
			// Forward text to the other members
			for (Participant user : skype4ink.getParticipantList())
			{
				// The identity comparison relies on Participant.getInstance returning one shared
				// object per User.
				if (user != sender)
				{
					try
					{
						// Participants not yet CONNECTED, such as a client still CONNECTING, are
						// skipped. An IllegalStateException means the participant has no output
						// stream yet; it is only logged.
						if (user.getStatus() == Participant.ConnectionStatus.CONNECTED)
						{
							user.sendMessage(event.getMessageText());
						}
					}
					catch (IllegalStateException e)
					{
						log.finer("Could not send message to "
								+ user.getSkypeID());
					}
					catch (SkypeException e)
					{
						log.log(Level.WARNING, "Could not relay ink to "
								+ user.getSkypeID(), e);
					}
				}
			}
		}
	}

	@Override
	public void onDatagramReceived(ApplicationMessageEvent event)
	{
		// Same relay as onTextReceived: the message is forwarded with sendMessage, not sent back
		// out as a datagram.
		super.onDatagramReceived(event);
		
		Participant sender = event.getParticipant();
		// Data message: forward if ink
		if (event.getMessageText().startsWith(MessageType.INK.toString()))
		{
			// Forward message to the other members
			for (Participant user : skype4ink.getParticipantList())
			{
				if (user != sender)
				{
					try
					{
						if (user.getStatus() == Participant.ConnectionStatus.CONNECTED)
						{
							user.sendMessage(event.getMessageText());
						}
					}
					catch (IllegalStateException e)
					{
						log.finer("Could not send message to "
								+ user.getSkypeID());
					}
					catch (SkypeException e)
					{
						log.log(Level.WARNING, "Could not relay ink to "
								+ user.getSkypeID(), e);
					}
				}
			}
		}
	}
}
