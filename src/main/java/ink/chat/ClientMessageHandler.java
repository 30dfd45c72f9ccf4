/*
 * Client-side handler that adds connection-status tracking and call audio handling to the shared
 * MessageHandler behaviour. Each received call gets a status listener. When the call goes in
 * progress, the caller is marked CONNECTING and Skype4Ink starts recording. When it finishes, the
 * audio is archived and the call is freed. Stream connect and disconnect events then move the
 * participant to CONNECTED or DISCONNECTED.
 */
package ink.chat;

import com.skype.Call;
import com.skype.CallStatusChangedListener;
import com.skype.SkypeException;

import java.util.logging.Logger;

public class ClientMessageHandler extends MessageHandler
{
	private static Logger	log				= Logger.getLogger(ClientMessageHandler.class.getName());

	public ClientMessageHandler(Skype4Ink skype4Ink)
	{
		super(skype4Ink, MessageHandlerType.CLIENT_SIDE);
		log.finest("New ClientMessageHandler");
	}

	@Override
	public void callReceived(final Call receivedCall) throws SkypeException
	{
		super.callReceived(receivedCall);
		System.out
				.println("Call received.  If you accept this call, an InkChat connection attempt will be made.");
		receivedCall.addCallStatusChangedListener(new CallStatusChangedListener()
		{
			@Override
			public void statusChanged(Call.Status status) throws SkypeException
			{
				// The CONNECTING status set here becomes CONNECTED in onFriendConnected once the
				// application stream opens.
				if (status == Call.Status.INPROGRESS)
				{
					System.out.println("Call connected.");

					Participant trainer = Participant.getInstance(receivedCall
							.getPartner());
					trainer.setStatus(Participant.ConnectionStatus.CONNECTING);

					log.fine("Saving audio streams");
					skype4ink.setActiveCall(receivedCall);
					skype4ink.recordAudio();

				}
				if (status == Call.Status.FINISHED)
				{
					skype4ink.archiveAudio();
					System.out.println("Call finished");
					skype4ink.postStatus("Call has finished");
					skype4ink.freeTheCall();
				}
			}
		});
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
}
