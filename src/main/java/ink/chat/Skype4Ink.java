package ink.chat;

import com.skype.Call;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The link between the ink chat and the Skype client: places and frees calls, opens the AP2AP
 * connection through ApplicationIO and the message handlers, sends ink to the participants, and
 * tells its listeners about the profile, the available users, the participants and received ink.
 * One instance per program, since the Skype client is one.
 */
public class Skype4Ink
{
	private static Logger				log				= Logger.getLogger(Skype4Ink.class.getName());

	private static Skype4Ink			instance;

	private ApplicationIO				_appIO			= new ApplicationIO();
	private HostMessageHandler			_hostHandler	= new HostMessageHandler(this);
	private ClientMessageHandler		_clientHandler	= new ClientMessageHandler(this);
	private List<Skype4InkListener>		_listeners		= new LinkedList<Skype4InkListener>();
	private ParticipantList				_participants	= new ParticipantList();
	private List<Participant>			_shownParticipants = new ArrayList<Participant>();
	private LinkedList<String>			_hiddenUsers	= new LinkedList<String>();
	private Call						_activeCall;
	private Call						_recordedCall;

	private Skype4Ink()
	{
		useHandler(_clientHandler);
	}

	public static synchronized Skype4Ink getInstance()
	{
		if (instance == null)
		{
			instance = new Skype4Ink();
		}
		return instance;
	}

	/**
	 * @return the friends in the user's Skype contact list
	 */
	public static LinkedList<Friend> getContactList() throws SkypeException
	{
		return new LinkedList<Friend>(Arrays.asList(Skype.getContactList().getAllFriends()));
	}

	public void addListener(Skype4InkListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Attaches to the Skype client, registers the call and application listeners, and hands the
	 * Skype profile and the connectable users, less the hidden ones, to the listeners.
	 */
	public void connect()
	{
		try
		{
			_appIO.connect();
			Skype.addCallListener(_hostHandler);
			Skype.addCallListener(_clientHandler);
			for (Skype4InkListener listener : _listeners)
			{
				listener.setSkypeProfile(Skype.getProfile());
			}
			updateAvailableUsers();
		}
		catch (SkypeException e)
		{
			log.log(Level.WARNING, "Cannot connect to Skype", e);
			postStatus("Cannot connect to Skype. Please ensure that Skype is running.");
		}
	}

	/**
	 * Ends any chat, closes the AP2AP application and forgets the listeners, which connect()
	 * callers add again.
	 */
	public void disconnect()
	{
		try
		{
			freeTheCall();
			_appIO.disconnect();
		}
		catch (SkypeException e)
		{
			log.log(Level.WARNING, "Cannot disconnect from Skype", e);
		}
		Skype.removeCallListener(_hostHandler);
		Skype.removeCallListener(_clientHandler);
		useHandler(_clientHandler);
		_participants = new ParticipantList();
		_shownParticipants.clear();
		_listeners.clear();
	}

	public void exitSkype()
	{
		if (_appIO.isConnectedToClient())
		{
			disconnect();
		}
	}

	/**
	 * Calls the friends. This side hosts the chat: once the call is in progress the host handler
	 * opens the AP2AP connection.
	 */
	public void connectToFriend(String[] skypeIDs) throws SkypeException
	{
		useHandler(_hostHandler);
		Skype.call(skypeIDs);
	}

	public void disconnectFromFriend()
	{
		try
		{
			freeTheCall();
		}
		catch (SkypeException e)
		{
			log.log(Level.WARNING, "Cannot hang up", e);
		}
	}

	public boolean isInACall()
	{
		return _activeCall != null;
	}

	/**
	 * Sends the InkML to every connected participant.
	 */
	public void deliverInk(String inkml)
	{
		for (Participant user : _participants)
		{
			if (user.getStatus() == Participant.ConnectionStatus.CONNECTED)
			{
				try
				{
					user.sendMessage(MessageType.INK.toString() + inkml);
				}
				catch (SkypeException e)
				{
					log.log(Level.WARNING, "Could not send ink to " + user.getSkypeID(), e);
				}
				catch (IllegalStateException e)
				{
					log.log(Level.WARNING, "Could not send ink to " + user.getSkypeID(), e);
				}
			}
		}
	}

	/**
	 * Users whose name or ID is in the list are no longer shown as available.
	 */
	public void hideUsers(LinkedList<String> userNames)
	{
		_hiddenUsers = userNames;
		if (_appIO.isConnectedToClient())
		{
			try
			{
				updateAvailableUsers();
			}
			catch (SkypeException e)
			{
				log.log(Level.WARNING, "Cannot get the connectable users", e);
			}
		}
	}

	public void addParticipant(Participant participant)
	{
		_participants.addParticipant(participant);
	}

	public ParticipantList getParticipantList()
	{
		return _participants;
	}

	public void postStatus(String message)
	{
		for (Skype4InkListener listener : _listeners)
		{
			listener.postStatus(message);
		}
	}

	/**
	 * Hands the list to the listeners and clears the cursors of the participants who left.
	 */
	public void onParticipantsListUpdate(ParticipantList participantList)
	{
		for (Skype4InkListener listener : _listeners)
		{
			for (Participant participant : _shownParticipants)
			{
				if (!participantList.contains(participant))
				{
					listener.clearCursor(participant.getSkypeID());
				}
			}
			listener.updateParticipants(participantList);
		}
		_shownParticipants = participantsOf(participantList);
	}

	/**
	 * Ink received from a participant, without its MessageType prefix.
	 */
	public void onSkypeTextReceived(String inkml)
	{
		for (Skype4InkListener listener : _listeners)
		{
			listener.parseInkStream(inkml);
		}
	}

	/**
	 * Releases the active call: the AP2AP streams of the participants are closed and the call is
	 * finished if it is still live.
	 */
	public void freeTheCall() throws SkypeException
	{
		Call call = _activeCall;
		_activeCall = null;
		for (Participant participant : participantsOf(_participants))
		{
			if (participant.getStatus() == Participant.ConnectionStatus.CONNECTED)
			{
				try
				{
					participant.disconnect();
				}
				catch (Exception e)
				{
					log.log(Level.FINE, "Stream of " + participant.getSkypeID() + " already closed", e);
				}
			}
		}
		if (call != null && call.getStatus() != Call.Status.FINISHED)
		{
			call.finish();
		}
	}

	public void setActiveCall(Call call)
	{
		_activeCall = call;
	}

	/**
	 * Records the call's audio into a file while the call lasts.
	 */
	public void recordAudio()
	{
		_recordedCall = _activeCall;
		if (_recordedCall != null)
		{
			try
			{
				_recordedCall.setFileOutput(new File(System.getProperty("java.io.tmpdir"), "InkChat-call-"
						+ _recordedCall.getId() + ".wav"));
			}
			catch (SkypeException e)
			{
				log.log(Level.WARNING, "Cannot record the call audio", e);
			}
		}
	}

	/**
	 * Ends the recording started by recordAudio.
	 */
	public void archiveAudio()
	{
		Call call = _recordedCall;
		_recordedCall = null;
		if (call != null)
		{
			try
			{
				call.clearFileOutput();
			}
			catch (SkypeException e)
			{
				log.log(Level.FINE, "Cannot stop recording the call audio", e);
			}
		}
	}

	public void connectAppToFriend(String skypeID) throws SkypeException
	{
		_appIO.connectToFriend(skypeID);
	}

	private void updateAvailableUsers() throws SkypeException
	{
		List<User> available = new ArrayList<User>();
		for (User user : _appIO.getAllConnectableFriends())
		{
			if (!_hiddenUsers.contains(user.getId()) && !_hiddenUsers.contains(user.getFullName())
					&& !_hiddenUsers.contains(user.getDisplayName()))
			{
				available.add(user);
			}
		}
		for (Skype4InkListener listener : _listeners)
		{
			listener.updateAvailableUsers(available.toArray(new User[available.size()]));
		}
	}

	private static List<Participant> participantsOf(ParticipantList list)
	{
		List<Participant> result = new ArrayList<Participant>();
		for (Participant participant : list)
		{
			result.add(participant);
		}
		return result;
	}

	/**
	 * The AP2AP messages go to one handler: the host's once this side has placed a call.
	 */
	private void useHandler(MessageHandler handler)
	{
		_appIO.removeApplicationMessageListener(_hostHandler);
		_appIO.removeApplicationMessageListener(_clientHandler);
		_appIO.addApplicationMessageListener(handler);
	}
}
