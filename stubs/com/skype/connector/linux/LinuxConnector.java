/*
 * Stand-in for the Skype client that the Skype API for Java talks to on Linux (Connector.getInstance
 * loads this class by name).
 */
package com.skype.connector.linux;

import com.skype.connector.Connector;
import com.skype.connector.ConnectorException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * It answers the text commands of the Skype API for the user whose handle is the system property
 * <code>skype.handle</code> (full name <code>skype.fullname</code>, default empty) and sends the
 * notifications the API waits for. The other users are the stand-ins of the other programs on this
 * machine, reached through the relay skyperelay.SkypeRelay at <code>skype.relay.host</code>
 * (default 127.0.0.1), port <code>skype.relay.port</code> (default 8089): the contacts are the users
 * online, calls and application (AP2AP) streams with their text pass through the relay. No client
 * window exists, so a call is answered by the called user's stand-in; call audio is not rebuilt:
 * the audio commands are accepted and nothing is recorded.
 */
public final class LinuxConnector extends Connector
{
	private static Logger				log				= Logger.getLogger(LinuxConnector.class.getName());

	/** Time between two status notifications of a call, so the API sees each of them. */
	private static final long			CALL_STATUS_SPACING	= 500;

	private static LinuxConnector		_instance;

	private String						_handle;
	private String						_fullName;

	/** Commands, relay messages and timed notifications are all handled on this one thread. */
	private final ScheduledExecutorService	_client		= Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "Skype client stand-in");
		thread.setDaemon(true);
		return thread;
	});

	private Socket						_relay;
	private PrintWriter					_relayOut;
	private final Map<String, String>	_online			= new LinkedHashMap<String, String>();
	private final Map<String, CallInfo>	_calls			= new HashMap<String, CallInfo>();
	/** Application name to its streams ("handle:number") and their unread text. */
	private final Map<String, Map<String, LinkedList<String>>>	_apps	= new HashMap<String, Map<String, LinkedList<String>>>();
	private int							_nextCallId		= 1;
	private int							_nextStream		= 1;

	private static class CallInfo
	{
		String					id;
		String					partner;
		String					type;
		String					status		= "UNPLACED";
		String					partnerCallId;
		String					confId		= "0";
		Map<String, String>		audio		= new HashMap<String, String>();
		long					nextNotification;
	}

	public static synchronized Connector getInstance()
	{
		if (_instance == null)
		{
			_instance = new LinuxConnector();
		}
		return _instance;
	}

	private LinuxConnector()
	{
	}

	@Override
	protected void initializeImpl() throws ConnectorException
	{
	}

	/**
	 * Signs in at the relay.
	 */
	@Override
	protected Status connect(int timeout) throws ConnectorException
	{
		_handle = System.getProperty("skype.handle", System.getProperty("user.name"));
		_fullName = System.getProperty("skype.fullname", "");
		try
		{
			Socket socket = new Socket(System.getProperty("skype.relay.host", "127.0.0.1"),
					Integer.parseInt(System.getProperty("skype.relay.port", "8089")));
			final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8));
			_relay = socket;
			_relayOut = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			_relayOut.println("HELLO " + _handle + " " + _fullName);
			Thread reader = new Thread("Skype relay reader")
			{
				public void run()
				{
					readRelay(in);
				}
			};
			reader.setDaemon(true);
			reader.start();
			setStatus(Status.ATTACHED);
			return Status.ATTACHED;
		}
		catch (IOException e)
		{
			log.warning("Skype relay not reachable: " + e.getMessage());
			setStatus(Status.NOT_RUNNING);
			return Status.NOT_RUNNING;
		}
	}

	@Override
	protected void disposeImpl() throws ConnectorException
	{
		try
		{
			if (_relay != null)
			{
				_relay.close();
			}
		}
		catch (IOException e)
		{
			log.fine("Closing the relay connection: " + e.getMessage());
		}
	}

	@Override
	protected void sendCommand(final String command)
	{
		_client.execute(() -> handle(command));
	}

	private void readRelay(BufferedReader in)
	{
		try
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				final String message = line;
				_client.execute(() -> onRelayMessage(message));
			}
		}
		catch (IOException e)
		{
			log.fine("Relay connection closed: " + e.getMessage());
		}
		_client.execute(() -> {
			for (String user : new ArrayList<String>(_online.keySet()))
			{
				onRelayMessage("OFFLINE " + user);
			}
			_relayOut = null;
			setStatus(Status.NOT_RUNNING);
		});
	}

	private void emit(String message)
	{
		fireMessageReceived(message);
	}

	private void sendTo(String user, String message)
	{
		if (_relayOut != null)
		{
			_relayOut.println("TO " + user + " " + message);
		}
	}

	private void handle(String command)
	{
		String id = "";
		if (command.startsWith("#"))
		{
			id = command.substring(0, command.indexOf(' ') + 1);
			command = command.substring(id.length());
		}
		String reply;
		try
		{
			reply = answer(command);
		}
		catch (RuntimeException e)
		{
			log.warning("Cannot answer " + command + ": " + e);
			reply = null;
		}
		emit(id + (reply != null ? reply : "ERROR 2 Unknown command"));
	}

	/**
	 * @return the reply to the command, or null for a command the stand-in does not know
	 */
	private String answer(String command)
	{
		String[] w = command.split(" ", 5);
		if (w[0].equals("PING"))
		{
			return "PONG";
		}
		if (w[0].equals("PROTOCOL"))
		{
			return "PROTOCOL 8";
		}
		if (command.trim().equals("GET CURRENTUSERHANDLE"))
		{
			return "CURRENTUSERHANDLE " + _handle;
		}
		if (command.equals("SEARCH FRIENDS"))
		{
			return "USERS " + String.join(", ", _online.keySet());
		}
		if (w[0].equals("GET") && w[1].equals("PROFILE") && w.length == 3)
		{
			// Any profile property other than FULLNAME is answered with an empty value in this
			// stub, whereas the Skype client reports the current user's stored value for it.
			return "PROFILE " + w[2] + " " + (w[2].equals("FULLNAME") ? _fullName : "");
		}
		if (w[0].equals("GET") && w[1].equals("USER") && w.length == 4)
		{
			return "USER " + w[2] + " " + w[3] + " " + userProperty(w[2], w[3]);
		}
		if (w[1].equals("APPLICATION") && w.length >= 3)
		{
			return answerApplication(command, w);
		}
		if (w[0].equals("CALL"))
		{
			return placeCalls(command.substring(5).split(", "));
		}
		if (w[1].equals("CALL") && w.length >= 4 && _calls.containsKey(w[2]))
		{
			return answerCall(command, w, _calls.get(w[2]));
		}
		return null;
	}

	private String userProperty(String user, String property)
	{
		boolean me = user.equals(_handle);
		if (property.equals("FULLNAME"))
		{
			return me ? _fullName : _online.containsKey(user) ? _online.get(user) : "";
		}
		if (property.equals("ONLINESTATUS"))
		{
			return me || _online.containsKey(user) ? "ONLINE" : "OFFLINE";
		}
		if (property.equals("BUDDYSTATUS"))
		{
			return _online.containsKey(user) ? "3" : "0";
		}
		if (property.equals("ISAUTHORIZED"))
		{
			return _online.containsKey(user) ? "TRUE" : "FALSE";
		}
		if (property.equals("ISBLOCKED"))
		{
			// Every user is reported as not blocked in this stub, whatever the Skype client's
			// block list would say.
			return "FALSE";
		}
		// Other user properties are answered empty here, while the Skype client returns the user's
		// actual value.
		return "";
	}

	private String answerApplication(String command, String[] w)
	{
		String name = w[2];
		Map<String, LinkedList<String>> streams = _apps.get(name);
		if (w[0].equals("CREATE"))
		{
			if (streams == null)
			{
				_apps.put(name, new LinkedHashMap<String, LinkedList<String>>());
			}
			return command;
		}
		if (streams == null)
		{
			return "ERROR 536 CREATE: no object or type given";
		}
		if (w[0].equals("DELETE"))
		{
			for (String stream : streams.keySet())
			{
				sendTo(peer(stream), "APPDISCONNECT " + name + " " + number(stream));
			}
			_apps.remove(name);
			return command;
		}
		if (w[0].equals("GET") && w.length == 4)
		{
			if (w[3].equals("STREAMS"))
			{
				return "APPLICATION " + name + " STREAMS " + String.join(" ", streams.keySet());
			}
			if (w[3].equals("CONNECTABLE"))
			{
				return "APPLICATION " + name + " CONNECTABLE " + String.join(" ", _online.keySet());
			}
			// Any other application property is answered empty in this stub, while the Skype
			// client lists the streams concerned, for example those sending or having received
			// data.
			return "APPLICATION " + name + " " + w[3] + " ";
		}
		if (!w[0].equals("ALTER") || w.length < 5)
		{
			return null;
		}
		String[] args = w[4].split(" ", 2);
		String stream = args[0];
		if (w[3].equals("CONNECT"))
		{
			if (_online.containsKey(stream))
			{
				sendTo(stream, "APPCONNECT " + name + " " + (_nextStream++));
			}
			else
			{
				_client.schedule(() -> emit("APPLICATION " + name + " CONNECTING "), 100,
						TimeUnit.MILLISECONDS);
			}
			return "APPLICATION " + name + " CONNECTING " + stream;
		}
		if (w[3].equals("READ"))
		{
			// The text of a stream closed meanwhile is gone.
			String text = streams.containsKey(stream) ? streams.get(stream).poll() : null;
			return "ALTER APPLICATION " + name + " READ " + stream + " " + (text != null ? text : "");
		}
		if (!streams.containsKey(stream))
		{
			return "ERROR 559 Stream not found";
		}
		if (w[3].equals("WRITE") || w[3].equals("DATAGRAM"))
		{
			String text = args.length > 1 ? args[1] : "";
			sendTo(peer(stream), "APP" + w[3] + " " + name + " " + number(stream) + " " + escape(text));
			if (w[3].equals("WRITE"))
			{
				_client.execute(() -> emit("APPLICATION " + name + " SENDING "));
				return "ALTER APPLICATION " + name + " WRITE " + stream;
			}
			return command;
		}
		if (w[3].equals("DISCONNECT"))
		{
			streams.remove(stream);
			sendTo(peer(stream), "APPDISCONNECT " + name + " " + number(stream));
			notifyStreams(name);
			return command;
		}
		return null;
	}

	private String placeCalls(String[] users)
	{
		String reply = null;
		String confId = users.length > 1 ? Integer.toString(_nextCallId) : "0";
		for (String user : users)
		{
			CallInfo call = newCall(user.trim(), "OUTGOING_P2P");
			call.confId = confId;
			if (reply == null)
			{
				reply = "CALL " + call.id + " STATUS UNPLACED";
			}
			callStatus(call, "ROUTING");
			if (_online.containsKey(call.partner))
			{
				sendTo(call.partner, "CALL " + call.id);
			}
			else
			{
				callStatus(call, "FAILED");
			}
		}
		return reply;
	}

	private String answerCall(String command, String[] w, CallInfo call)
	{
		String property = w[3];
		if (w[0].equals("GET"))
		{
			String value = "";
			if (property.equals("STATUS"))
			{
				value = call.status;
			}
			else if (property.equals("TYPE"))
			{
				value = call.type;
			}
			else if (property.equals("PARTNER_HANDLE"))
			{
				value = call.partner;
			}
			else if (property.equals("PARTNER_DISPNAME"))
			{
				value = userProperty(call.partner, "FULLNAME");
			}
			else if (property.equals("CONF_ID"))
			{
				value = call.confId;
			}
			else if (property.equals("INPUT") || property.equals("OUTPUT") || property.equals("CAPTURE_MIC"))
			{
				value = call.audio.containsKey(property) ? call.audio.get(property) : "SOUNDCARD=\"default\"";
			}
			else if (property.equals("DURATION"))
			{
				// The duration is always 0 here, while the Skype client reports the seconds the
				// call has lasted.
				value = "0";
			}
			return "CALL " + call.id + " " + property + " " + value;
		}
		if (w[0].equals("SET") && property.equals("STATUS") && w.length == 5)
		{
			// Any status word is stored and notified as given, with no check, while the Skype
			// client answers a status it cannot set with an error reply.
			call.status = w[4];
			callStatus(call, w[4]);
			if (w[4].equals("FINISHED") && call.partnerCallId != null)
			{
				sendTo(call.partner, "FINISH " + call.partnerCallId);
			}
			return "CALL " + call.id + " STATUS " + w[4];
		}
		if (w[0].equals("ALTER") && property.startsWith("SET_"))
		{
			// Call audio is not rebuilt: the setting is kept and nothing is recorded or played.
			List<String> devices = new ArrayList<String>();
			Matcher device = Pattern.compile("\\w+=\"[^\"]*\"").matcher(w.length == 5 ? w[4] : "");
			while (device.find())
			{
				devices.add(device.group());
			}
			call.audio.put(property.substring(4), String.join(", ", devices));
			return command;
		}
		return null;
	}

	private void onRelayMessage(String line)
	{
		String[] w = line.split(" ", 3);
		if (w[0].equals("ONLINE"))
		{
			_online.put(w[1], w.length > 2 ? w[2] : "");
		}
		else if (w[0].equals("OFFLINE"))
		{
			_online.remove(w[1]);
			for (String name : _apps.keySet())
			{
				if (_apps.get(name).keySet().removeIf(stream -> peer(stream).equals(w[1])))
				{
					notifyStreams(name);
				}
			}
			for (CallInfo call : _calls.values())
			{
				if (call.partner.equals(w[1]) && !call.status.equals("FINISHED"))
				{
					call.status = "FINISHED";
					callStatus(call, "FINISHED");
				}
			}
		}
		else if (w[0].equals("FROM") && w.length == 3)
		{
			onPeerMessage(w[1], w[2].split(" ", 4));
		}
	}

	/**
	 * A message from the stand-in of another user.
	 */
	private void onPeerMessage(String user, String[] m)
	{
		if (m[0].equals("CALL"))
		{
			CallInfo call = newCall(user, "INCOMING_P2P");
			call.partnerCallId = m[1];
			sendTo(user, "RINGING " + m[1] + " " + call.id);
			callStatus(call, "RINGING");
			// The called user's stand-in answers the call.
			callStatus(call, "INPROGRESS");
			_client.schedule(() -> sendTo(user, "ANSWER " + m[1]), call.nextNotification
					- System.currentTimeMillis(), TimeUnit.MILLISECONDS);
			return;
		}
		CallInfo call = _calls.get(m[1]);
		if (m[0].equals("RINGING") && call != null)
		{
			call.partnerCallId = m[2];
			callStatus(call, "RINGING");
		}
		else if (m[0].equals("ANSWER") && call != null)
		{
			callStatus(call, "INPROGRESS");
		}
		else if (m[0].equals("FINISH") && call != null && !call.status.equals("FINISHED"))
		{
			call.status = "FINISHED";
			callStatus(call, "FINISHED");
		}
		else if (m[0].startsWith("APP"))
		{
			String name = m[1];
			String stream = user + ":" + m[2];
			Map<String, LinkedList<String>> streams = _apps.get(name);
			if (m[0].equals("APPCONNECT"))
			{
				if (streams != null)
				{
					streams.put(stream, new LinkedList<String>());
					notifyStreams(name);
				}
				sendTo(user, (streams != null ? "APPOK " : "APPNO ") + name + " " + m[2]);
			}
			else if (streams == null)
			{
				return;
			}
			else if (m[0].equals("APPOK"))
			{
				streams.put(stream, new LinkedList<String>());
				notifyStreams(name);
			}
			else if (m[0].equals("APPNO"))
			{
				emit("APPLICATION " + name + " CONNECTING ");
			}
			else if (m[0].equals("APPWRITE") && streams.containsKey(stream))
			{
				String text = unescape(m.length > 3 ? m[3] : "");
				streams.get(stream).add(text);
				emit("APPLICATION " + name + " RECEIVED " + stream + "=" + text.length());
			}
			else if (m[0].equals("APPDATAGRAM") && streams.containsKey(stream))
			{
				emit("APPLICATION " + name + " DATAGRAM " + stream + " " + unescape(m.length > 3 ? m[3] : ""));
			}
			else if (m[0].equals("APPDISCONNECT") && streams.remove(stream) != null)
			{
				notifyStreams(name);
			}
		}
	}

	private CallInfo newCall(String partner, String type)
	{
		CallInfo call = new CallInfo();
		call.id = Integer.toString(_nextCallId++);
		call.partner = partner;
		call.type = type;
		_calls.put(call.id, call);
		return call;
	}

	/**
	 * Sends the status notification of the call, at least CALL_STATUS_SPACING after its previous
	 * one.
	 */
	private void callStatus(final CallInfo call, final String status)
	{
		long now = System.currentTimeMillis();
		long at = Math.max(now, call.nextNotification);
		call.nextNotification = at + CALL_STATUS_SPACING;
		_client.schedule(() -> {
			if (!call.status.equals("FINISHED") || status.equals("FINISHED"))
			{
				call.status = status;
				emit("CALL " + call.id + " STATUS " + status);
			}
		}, at - now, TimeUnit.MILLISECONDS);
	}

	private void notifyStreams(String name)
	{
		emit("APPLICATION " + name + " STREAMS " + String.join(" ", _apps.get(name).keySet()));
	}

	private static String peer(String stream)
	{
		return stream.substring(0, stream.indexOf(':'));
	}

	private static String number(String stream)
	{
		return stream.substring(stream.indexOf(':') + 1);
	}

	private static String escape(String text)
	{
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String text)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
			{
				c = text.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			result.append(c);
		}
		return result.toString();
	}
}
