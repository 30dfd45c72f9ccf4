package ink.chat;

import com.skype.SkypeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The user's InkML.org profile (user name, MD5 of the password, automatic synchronisation), kept in
 * a file in the working directory, together with the Skype profile once the chat is connected.
 */
public class Profile
{
	private static Logger			log			= Logger.getLogger(Profile.class.getName());

	public static final String		FILE_NAME	= "profile.properties";

	private String					_userID		= "";
	private String					_password	= "";
	private boolean					_autoSync	= false;
	private com.skype.Profile		_skypeProfile;

	/**
	 * Loads the saved profile if the working directory holds one.
	 */
	public Profile()
	{
		File file = new File(FILE_NAME);
		if (file.exists())
		{
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
				_userID = props.getProperty("userID", "");
				_password = props.getProperty("password", "");
				_autoSync = Boolean.parseBoolean(props.getProperty("autoSync"));
			}
			catch (IOException e)
			{
				log.log(Level.WARNING, "Cannot read profile " + file, e);
			}
		}
	}

	public String getUserID()
	{
		return _userID;
	}

	public void setUserID(String userID)
	{
		_userID = userID == null ? "" : userID;
	}

	/**
	 * @return the MD5 of the password, or an empty string if none is set
	 */
	public String getPassword()
	{
		return _password;
	}

	public void setPassword(String password)
	{
		_password = password == null ? "" : password;
	}

	public boolean isAutoSync()
	{
		return _autoSync;
	}

	public void setAutoSync(boolean autoSync)
	{
		_autoSync = autoSync;
	}

	public void saveToDisk() throws IOException
	{
		Properties props = new Properties();
		props.setProperty("userID", _userID);
		props.setProperty("password", _password);
		props.setProperty("autoSync", Boolean.toString(_autoSync));
		try (OutputStream out = new FileOutputStream(FILE_NAME))
		{
			props.store(out, "InkML.org profile");
		}
	}

	/**
	 * @return the MD5 digest of the bytes as 32 lower-case hexadecimal digits
	 */
	public static String md5sum(byte[] bytes)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void setSkypeProfile(com.skype.Profile skypeProfile)
	{
		_skypeProfile = skypeProfile;
	}

	/**
	 * @return the Skype ID of the connected user, or the user ID while Skype is not connected
	 */
	public String getSkypeID()
	{
		if (_skypeProfile != null)
		{
			try
			{
				return _skypeProfile.getId();
			}
			catch (SkypeException e)
			{
				log.log(Level.WARNING, "Cannot get the Skype ID", e);
			}
		}
		return _userID;
	}
}
