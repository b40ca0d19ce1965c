/*
 * getUrl joins a path onto the configurable server base and performs a blocking GET with 15-second
 * timeouts. It returns the body as UTF-8 text through read and copy. Any status other than 200, or
 * any IOException, yields null.
 */
package com.example.lbquitsmoke.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP access to the backend. serverURL (ends with "/") comes from the system property
 * "lb.server".
 */
public class MklHttpClient {

	/**
	 * Public and non-final, so it can be changed at runtime; getUrl reads it afresh on every call.
	 */
	public static String serverURL = System.getProperty("lb.server", "http://127.0.0.1:8090/lb/");

	/**
	 * GET serverURL (without its last "/") + path + params; the body, or null on any failure.
	 */
	public static Object getUrl(String path, String params) {
		String url;
		// An absolute address is used as it is. A leading "/" drops the base's trailing one, so a
		// base ending "/lb/" and the path "/user/x" give ".../lb/user/x" with no double slash.
		if (path.startsWith("http")) {
			url = path + params;
		} else if (path.startsWith("/")) {
			url = serverURL.substring(0, serverURL.length() - 1) + path + params;
		} else {
			url = serverURL + path + params;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				return read(conn.getInputStream());
			} finally {
				// Runs both on the early null return and after the read.
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a stream to its end as UTF-8 text and closes it.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// Loops until read reports the end of the stream with -1.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			// The input is closed even when a write fails; closing out is left to the caller.
			in.close();
		}
	}
}
