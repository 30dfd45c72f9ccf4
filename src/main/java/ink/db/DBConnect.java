package ink.db;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Connection to the profiles database and to the forms server.
 * <p>
 * The database URL, user and password are read from the settings file named by the
 * system property <code>ink.db.settings</code>, by default <code>db/db.properties</code>.
 */
public class DBConnect {

	/**
	 * Opens a new connection to the profiles database.
	 */
	public static Connection ProfilesConnect() throws SQLException, IOException {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(System.getProperty("ink.db.settings", "db/db.properties"));
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		return DriverManager.getConnection(settings.getProperty("url"),
				settings.getProperty("user"), settings.getProperty("password"));
	}

	/**
	 * Returns the id of the user with this name and password, or 0 when there is no such user
	 * or the database cannot be reached (the error is printed).
	 */
	public static int verifyUser(String userName, String password) {
		int user_id = 0;
		try {
			Connection conn = ProfilesConnect();
			try {
				PreparedStatement ps = conn.prepareStatement("SELECT id FROM users WHERE name=? AND password=?");
				ps.setString(1, userName);
				ps.setString(2, password);
				ResultSet rs = ps.executeQuery();
				if (rs.next())
					user_id = rs.getInt(1);
			} finally {
				conn.close();
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return user_id;
	}

	/**
	 * Sends a GET request to the url with the Authorization header and waits for the whole answer.
	 * 
	 * @param authorization	the value of the Authorization header, which carries the credentials
	 * @return the answer
	 */
	public static String doHttpUrlConnectionAction(String url, String authorization) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		conn.setRequestProperty("Authorization", authorization);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0)
				answer.write(buffer, 0, len);
		} finally {
			in.close();
		}
		return answer.toString("UTF-8");
	}
}
