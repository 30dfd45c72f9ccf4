/*
 * Wraps a Skype AP2AP application registered under a fixed name and turns its stream callbacks
 * into ApplicationListener events. connectToFriend, the friend queries and getNumConnections all
 * dereference _app, so connect must run first. disconnect closes each open stream, finishes the
 * application and clears _app so that a later connect can start over. When a stream connects,
 * ConnectionListener binds it as that Participant's output stream and attaches a StreamReader. The
 * StreamReader forwards text and datagrams, and both inner classes notify the shared
 * _listenerList.
 */
package ink.chat;

import com.skype.Application;
import com.skype.ApplicationAdapter;
import com.skype.Friend;
import com.skype.Skype;
import com.skype.SkypeException;
import com.skype.Stream;
import com.skype.StreamAdapter;
import com.skype.User;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ApplicationIO
{
	private static Logger 			log = Logger.getLogger(ApplicationIO.class.getName()); 

	public static final String 		APPLICATION_NAME 		= "InkChat";
	
	private Application 			_app = null;
	/**
	 * Listeners are notified in the order they were added, for connections, disconnections, text
	 * and datagrams alike.
	 */
	private List<ApplicationListener>  _listenerList = new LinkedList<ApplicationListener>();
	/**
	 * Kept as a field so that disconnect removes the same instance that connect registered.
	 */
	private ConnectionListener		_connectionListener = new ConnectionListener();
	
	public void connect() throws SkypeException
	{
 		log.finest("Connecting AP2AP application.");
 		
		// Must precede every method that reads _app. Streams opened later reach this object
		// through _connectionListener.
		_app 					= Skype.addApplication(APPLICATION_NAME);		
		_app.addApplicationListener(_connectionListener);
	}

	public void connectToFriend(String friendName) throws SkypeException
	{
 		log.finest("AP2AP connection initiated with " + friendName);
		// Asks for a stream to that one user. The resulting stream is reported through
		// ConnectionListener.connected, not returned here.
		_app.connect(new String[]{friendName});
	}

	public void addApplicationMessageListener(ApplicationListener listener) {
		_listenerList.add(listener);
	}
	
	public void removeApplicationMessageListener(ApplicationListener listener) {
		_listenerList.remove(listener);
	}
	
	public Friend[] getConnectedFriends() throws SkypeException
	{
		return _app.getAllConnectedFriends();	
	}
	
	public User[] getAllConnectableFriends() throws SkypeException
	{
		return _app.getAllConnectableFriends();	
	}
	
	public void disconnect() throws SkypeException
	{
 		log.finer("Disconnecting all active streams.");
		// Calling this when not connected does nothing.
		if(_app != null)
		{
			Stream[] allStreams = _app.getAllStreams();
			for(Stream str : allStreams)
			{
				str.disconnect();
			}
			log.fine("Finishing AP2AP connection.");

			_app.finish();
			// Skype hands back the same Application for the name at the next connect
			_app.removeApplicationListener(_connectionListener);
			// Clearing _app makes isConnectedToClient return false and lets connect register
			// again.
			_app = null;
		}
	}
	
	public int getNumConnections() throws SkypeException
	{
		// Counts only friends that currently have a connected stream.
		return _app.getAllConnectedFriends().length;
	}
	
	public boolean isConnectedToClient()
	{
		return _app != null;
	}
	
	private class ConnectionListener extends ApplicationAdapter
	{
		/**
		 * Binds the stream as the friend's output so that Participant.sendMessage can write to it,
		 * then attaches a reader and notifies listeners. If any of these steps throws a
		 * SkypeException, it is logged and the remaining steps are skipped.
		 */
		public void connected(Stream str)
		{		
			try 
			{ 
				Participant friend = Participant.getInstance(str.getFriend());
				friend.setOutputStream(str);

				str.addStreamListener(new StreamReader(friend));
				
				for(ApplicationListener listener : _listenerList)
				{
					listener.onFriendConnected(new ApplicationConnectionEvent(ApplicationIO.this, friend));
				}			
			} 
			catch (SkypeException e) 
			{ 
				log.log(Level.WARNING, "Error handling new connection", e);
			}
		}
	
		public void disconnected(Stream str) 
		{
			for(ApplicationListener listener : _listenerList)
			{
				// The try sits inside the loop, so a failed friend lookup for one listener does
				// not stop the remaining listeners from being notified.
				try 
				{
					listener.onFriendDisconnected(new ApplicationConnectionEvent(ApplicationIO.this, Participant.getInstance(str.getFriend())));
				} 
				catch (SkypeException e) 
				{
					log.log(Level.FINE, "Error handling disconnect event", e);
				}
			}
		}
	}	
	
	/**
	 * Per-stream reader that tags every received string with the Participant bound when the stream
	 * connected.
	 */
	private class StreamReader extends StreamAdapter 
	{
		private Participant _friend;
		
		public StreamReader(Participant friend) 
		{
			_friend = friend;
		}
	
		public void textReceived(String received) 
		{
			log.finest("Text received: " + received);
			for(ApplicationListener listener : _listenerList)
			{
				listener.onTextReceived(new ApplicationMessageEvent(ApplicationIO.this, _friend, received));
			}
		}
		
		/**
		 * Mirrors textReceived for datagrams, building one event per listener.
		 */
		public void datagramReceived(String received) throws SkypeException
		{
			for(ApplicationListener listener : _listenerList)
			{
				listener.onDatagramReceived(new ApplicationMessageEvent(ApplicationIO.this, _friend, received));
			}
		}
	}
}
