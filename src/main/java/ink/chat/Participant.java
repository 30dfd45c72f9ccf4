/*
 * Represents one chat peer: a Skype user with its connection status, brush colour and the
 * application stream used to send to it. getInstance keeps one Participant per User in a static
 * map, so status or a stream set through one reference is seen by every holder. ApplicationIO sets
 * the output stream when a stream connects; until then, sendMessage and sendDatagram throw
 * IllegalStateException. A new participant starts DISCONNECTED with a black brush.
 */
package ink.chat;

import com.skype.Friend;
import com.skype.SkypeException;
import com.skype.Stream;
import com.skype.User;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A class representing a ink.chat session participant.
 * 
 */
public class Participant
{
	private static Logger								log		= Logger.getLogger(Participant.class.getName());

	/**
	 * Cache keyed by User. Nothing in this class removes entries, so each Participant lasts as
	 * long as the class does.
	 */
	private static final Map<User, Participant>			users	= new HashMap<User, Participant>();

	private String										_skypeID;
	private String										_fullName;
	private User										_skypeUser;
	private Stream										_outStream;
	private Color brushColor;

	private ConnectionStatus							_status;

	public enum ConnectionStatus
	{
		CONNECTED, CONNECTING, DISCONNECTED,
	}

	/**
	 * Resolves the ID to a Skype user via Friend.getInstance and copies its full name once.
	 */
	private Participant(String id) throws SkypeException
	{
		_skypeID = id;
		_skypeUser = Friend.getInstance(_skypeID);
		_fullName = _skypeUser.getFullName();
		
		_status = ConnectionStatus.DISCONNECTED;
		_outStream = null;
		
		// default brush color
		brushColor = Color.BLACK;
	}

	private Participant(User user) throws SkypeException
	{
		_skypeUser = user;
		_skypeID = _skypeUser.getId();
		_fullName = _skypeUser.getFullName();

		_status = ConnectionStatus.DISCONNECTED;
		_outStream = null;

		// default brush color
		brushColor = Color.BLACK;
	}
	
	public static Participant getInstance(User user) throws SkypeException
	{
		// Locking the map makes check-and-insert atomic, so two threads asking for the same User
		// cannot create two Participants.
		synchronized(users)
		{	
			if(!users.containsKey(user))
			{
				log.finer("Creating new participant for " + user.getId());
				users.put(user, new Participant(user));
			}	
			return users.get(user);
		}
	}

	public String getFullName()
	{
		return _fullName;
	}

	public String getSkypeID()
	{
		return _skypeID;
	}

	public User getSkypeUser()
	{
		return _skypeUser;
	}

	public ConnectionStatus getStatus()
	{
		return _status;
	}

	public void setStatus(ConnectionStatus status)
	{
		log.fine("Participant " + this + " status: " + status);
		_status = status;
	}

	public void setOutputStream(Stream outStream)
	{
		log.finest("Setting output stream for participant " + this);
		_outStream = outStream;
	}

	/**
	 * Sends CONNECT_QUIT before closing the stream. With no output stream, sendMessage throws
	 * IllegalStateException and nothing is closed.
	 */
	public void disconnect() throws SkypeException
	{
		log.fine("Disconnecting participant " + this);

		sendMessage(MessageType.CONNECT_QUIT.toString());
		_outStream.disconnect();
	}

	/**
	 * Sends a message to the participant using the depicted data layer.
	 * 
	 * @param message
	 *            The message to send.
	 * @throws SkypeException
	 */
	public void sendMessage(String message) throws SkypeException, IllegalStateException
	{
		log.finest("Sending message to " + this + ": " + message);

		// sendMessage uses write and sendDatagram uses send, matching the text and datagram paths
		// that StreamReader receives.
		if(_outStream != null)
		{
			_outStream.write(message);
		}
		else
		{
			log.warning("Message " + message + "not sent: output stream not set.");
	
			throw new IllegalStateException("Stream not set.");
		}
	}
	
	public void sendDatagram(String message) throws SkypeException
	{
		log.finest("Sending message to " + this + ": " + message);

		if(_outStream != null)
		{
			_outStream.send(message);
		}
		else
		{
			log.warning("datagram " + message + " not sent: output stream not set.");
	
			throw new IllegalStateException("Stream not set.");
		}
	}

	public String toString()
	{
		// An empty full name shows the Skype ID instead.
		if(_fullName.length() == 0)
		{
			return _skypeID;			
		}
		
		return _fullName;
	}

	/**
	 * Gets this user's brush color.
	 * 
	 * @return the Color of this user's brush.
	 */
	public Color getBrushColor()
	{
		return this.brushColor;
	}

	/**
	 * Set this user's brush color.
	 * 
	 * @param brushColor
	 *            The color of the brush.
	 */
	public void setBrushColor(Color brushColor)
	{
		this.brushColor = brushColor;
	}
}
