/*
 * Fetches a URL's body as a UTF-8 string with one blocking GET and throws IOException for any
 * status outside 200 to 299, so callers get either a complete body or an exception.
 */
package net.pelnelia.wwe2kunlock.activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpService {

	static final String API = "https://api.dailymotion.com";

	/**
	 * Returns the body of a GET request. When the system property "api.base" is set, it takes
	 * the place of the Dailymotion API's address at the start of the URL.
	 */
	public static String get(String url) throws IOException {
		String base = System.getProperty("api.base");
		if (base != null && url.startsWith(API)) {
			url = base + url.substring(API.length());
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			// The body of a failed answer is never read, so an error page never reaches a parser.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// Runs whether reading succeeds or throws.
			connection.disconnect();
		}
	}
}
