/*
 * Stand-in for the forms server that FormsApplet submits profiles to and reloads them from.
 */
package formsserver;

import ink.db.DBConnect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * An HTTP server on 127.0.0.1, port from the system property <code>ink.forms.port</code>
 * (default 8088), keeping its files in the folder named by <code>ink.forms.data</code>
 * (default <code>forms-data</code>):
 * <ul>
 * <li><code>submit.php</code> stores the file posted as multipart form
 * data as <code>&lt;user&gt;.dat</code>;</li>
 * <li><code>data/insert.php</code> runs <code>ink.db.Test 0 &lt;user&gt;
 * &lt;pass&gt;</code> in the data folder, loading that file into the database;</li>
 * <li><code>data/reload.php</code> runs <code>ink.db.Test 1 &lt;user&gt;
 * &lt;pass&gt;</code> there, writing <code>&lt;user&gt;.dat</code> and <code>&lt;user&gt;.zip</code>;</li>
 * <li><code>data/&lt;file&gt;</code> serves a file of the data folder.</li>
 * </ul>
 * The first three take the user's name and password from the request's HTTP Basic
 * <code>Authorization</code> header.
 * The database settings file (<code>ink.db.settings</code>) is handed on to ink.db.Test, and
 * <code>lsp0.125.dat</code> of the working directory is copied into the data folder.
 */
public class FormsServer {

	public static void main(String[] args) throws IOException {
		File dataDir = new File(System.getProperty("ink.forms.data", "forms-data"));
		start(Integer.getInteger("ink.forms.port", 8088), dataDir);
		System.out.println("Forms server stand-in on 127.0.0.1:" + Integer.getInteger("ink.forms.port", 8088)
				+ ", data in " + dataDir.getAbsolutePath());
	}

	/**
	 * Starts the server on 127.0.0.1 at the port, keeping its files in dataDir.
	 */
	public static HttpServer start(int port, final File dataDir) throws IOException {
		dataDir.mkdirs();
		// ink.db.Test reads the Legendre-Sobolev basis from its working directory, the data folder.
		File lsp = new File("lsp0.125.dat");
		if (lsp.isFile() && !new File(dataDir, lsp.getName()).exists())
			Files.copy(lsp.toPath(), new File(dataDir, lsp.getName()).toPath());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/submit.php", exchange -> {
			Map<String, String> user = credentials(exchange);
			File file = dataFile(dataDir, user.get("username") + ".dat");
			if (file == null || DBConnect.verifyUser(user.get("username"), user.get("password")) == 0) {
				answer(exchange, 403, "Incorrect user credentials");
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("UTF-8");
			int start = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), 0) + 4;
			int end = indexOf(body, boundary, start);
			FileOutputStream out = new FileOutputStream(file);
			out.write(body, start, end - start);
			out.close();
			answer(exchange, 200, "1");
		});
		server.createContext("/data/insert.php", exchange -> runTest(exchange, "0", dataDir));
		server.createContext("/data/reload.php", exchange -> runTest(exchange, "1", dataDir));
		server.createContext("/data/", exchange -> {
			File file = dataFile(dataDir, exchange.getRequestURI().getPath().substring("/data/".length()));
			if (file == null || !file.isFile()) {
				answer(exchange, 404, "Not found");
				return;
			}
			exchange.sendResponseHeaders(200, file.length());
			InputStream in = new FileInputStream(file);
			OutputStream out = exchange.getResponseBody();
			in.transferTo(out);
			in.close();
			out.close();
		});
		server.start();
		return server;
	}

	/**
	 * Runs ink.db.Test with the mode and the user's name and password in the data folder, in
	 * its own JVM since it may end with System.exit, and answers with what it printed, with status
	 * 500 when it failed.
	 */
	private static void runTest(HttpExchange exchange, String mode, File dataDir) throws IOException {
		Map<String, String> user = credentials(exchange);
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", classPath(),
				"-Dink.db.settings=" + new File(System.getProperty("ink.db.settings", "db/db.properties")).getAbsolutePath(),
				"ink.db.Test", mode, String.valueOf(user.get("username")), String.valueOf(user.get("password")));
		pb.directory(dataDir).redirectErrorStream(true);
		Process process = pb.start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		answer(exchange, process.exitValue() == 0 ? 200 : 500, output);
	}

	/**
	 * The class path this server was loaded from, also when it runs inside a class loader of
	 * its own (as under mvn exec:java).
	 */
	private static String classPath() {
		StringBuilder path = new StringBuilder();
		if (FormsServer.class.getClassLoader() instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) FormsServer.class.getClassLoader()).getURLs())
				path.append(new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8))).append(File.pathSeparator);
		}
		return path.append(System.getProperty("java.class.path")).toString();
	}

	/**
	 * The file of that name in the data folder, or null when the name reaches outside it.
	 */
	private static File dataFile(File dataDir, String name) {
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith("."))
			return null;
		return new File(dataDir, name);
	}

	/**
	 * The name and password of the request's Basic Authorization header, under
	 * <code>username</code> and <code>password</code>; none without such a header.
	 */
	private static Map<String, String> credentials(HttpExchange exchange) {
		Map<String, String> user = new HashMap<String, String>();
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
			int colon = pair.indexOf(':');
			if (colon > 0) {
				user.put("username", pair.substring(0, colon));
				user.put("password", pair.substring(colon + 1));
			}
		}
		return user;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j])
				j++;
			if (j == pattern.length)
				return i;
		}
		return -1;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
