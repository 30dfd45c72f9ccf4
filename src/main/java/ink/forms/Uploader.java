package ink.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads files to the forms server.
 */
public class Uploader {

	/**
	 * Posts the files to the url as multipart form data, one part named
	 * <code>file</code> for each, and waits for the server's answer.
	 * 
	 * @param url	the address the files are posted to
	 * @param files	the files to upload
	 * @param authorization	the value of the Authorization header, which carries the credentials
	 * @throws IOException when the upload fails or the server answers with an error
	 */
	public void upload(URL url, List<File> files, String authorization) throws IOException {
		String boundary = "----InkFormsBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setRequestProperty("Authorization", authorization);
		OutputStream out = conn.getOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		for (File file : files) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			while ((len = in.read(buffer)) > 0)
				out.write(buffer, 0, len);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		InputStream answer = conn.getInputStream();
		while (answer.read(buffer) > 0)
			;
		answer.close();
	}
}
