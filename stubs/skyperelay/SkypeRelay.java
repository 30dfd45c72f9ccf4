/*
 * Stand-in for the Skype network between the Skype client stand-ins
 * (com.skype.connector.linux.LinuxConnector) of the users on this machine.
 */
package skyperelay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listens on the address of the system property <code>skype.relay.host</code> (default
 * 127.0.0.1), port <code>skype.relay.port</code> (default 8089). A client opens with the line
 * <code>HELLO &lt;handle&gt; &lt;full name&gt;</code>; it is then told <code>ONLINE &lt;handle&gt;
 * &lt;full name&gt;</code> of every user online, and the others are told of it the same way (and
 * <code>OFFLINE &lt;handle&gt;</code> when it leaves). A line <code>TO &lt;handle&gt; &lt;text&gt;</code>
 * reaches that user as <code>FROM &lt;sender&gt; &lt;text&gt;</code>.
 */
public class SkypeRelay
{
	private final Map<String, PrintWriter>	clients		= new LinkedHashMap<String, PrintWriter>();
	private final Map<String, String>		fullNames	= new LinkedHashMap<String, String>();

	public static void main(String[] args) throws IOException
	{
		String host = System.getProperty("skype.relay.host", "127.0.0.1");
		int port = Integer.parseInt(System.getProperty("skype.relay.port", "8089"));
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(host));
		System.out.println("Skype relay listening on " + host + ":" + port);
		final SkypeRelay relay = new SkypeRelay();
		while (true)
		{
			final Socket socket = server.accept();
			new Thread("relay client")
			{
				public void run()
				{
					relay.serve(socket);
				}
			}.start();
		}
	}

	private void serve(Socket socket)
	{
		String handle = null;
		PrintWriter out = null;
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
					StandardCharsets.UTF_8));
			out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			String hello = in.readLine();
			if (hello == null || !hello.startsWith("HELLO "))
			{
				return;
			}
			String[] parts = (hello.substring(6) + " ").split(" ", 2);
			handle = parts[0];
			synchronized (this)
			{
				for (Map.Entry<String, String> user : fullNames.entrySet())
				{
					out.println("ONLINE " + user.getKey() + " " + user.getValue());
				}
				broadcast("ONLINE " + handle + " " + parts[1].trim());
				clients.put(handle, out);
				fullNames.put(handle, parts[1].trim());
			}
			System.out.println(handle + " is online");
			String line;
			while ((line = in.readLine()) != null)
			{
				if (line.startsWith("TO "))
				{
					String[] to = line.substring(3).split(" ", 2);
					synchronized (this)
					{
						PrintWriter target = clients.get(to[0]);
						if (target != null)
						{
							target.println("FROM " + handle + " " + (to.length > 1 ? to[1] : ""));
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			System.out.println("Connection lost: " + e.getMessage());
		}
		finally
		{
			if (handle != null)
			{
				synchronized (this)
				{
					if (clients.get(handle) == out)
					{
						clients.remove(handle);
						fullNames.remove(handle);
						broadcast("OFFLINE " + handle);
						System.out.println(handle + " is offline");
					}
				}
			}
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void broadcast(String line)
	{
		for (PrintWriter client : clients.values())
		{
			client.println(line);
		}
	}
}
