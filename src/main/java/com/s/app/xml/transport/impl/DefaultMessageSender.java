/*
 * Posts a transaction's XML as UTF-8 over HTTP, hands the reply text to the response's parser and
 * returns the parsed data. The server URL is looked up again on every attempt, and each I/O
 * failure, including a non-200 status, leads to another attempt until the retries run out.
 */
package com.s.app.xml.transport.impl;

import com.s.app.xml.message.Response2;
import com.s.app.xml.message.Transaction;
import com.s.app.xml.transport.MessageSender;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the request XML to the vendor server. The server address is not in the code: it is the
 * setting {@link #URL_PROPERTY} (or {@link #setUrl}).
 */
public class DefaultMessageSender implements MessageSender {

	public static final String URL_PROPERTY = "meldavex.server.url";

	/**
	 * Volatile so a URL set on one thread is seen by senders on others.
	 */
	private static volatile String url;

	public static void setUrl(String serverUrl) {
		url = serverUrl;
	}

	private static String endpoint() throws IOException {
		// A URL given to setUrl wins over the system property.
		String u = url != null ? url : System.getProperty(URL_PROPERTY);
		if (u == null || u.isEmpty()) {
			throw new IOException("no server endpoint set (" + URL_PROPERTY + ")");
		}
		return u;
	}

	@Override
	public <T> T send(Transaction t, Response2<T> r) throws Throwable {
		byte[] body = t.buildXml().getBytes("UTF-8");
		IOException last = null;
		// Runs retryCount + 1 times and at least once: a count of 2 gives three attempts, and a
		// negative count gives one.
		for (int attempt = 0; attempt <= Math.max(0, t.getRetryCount()); attempt++) {
			try {
				r.parseResponse(post(body, t.getTimeout()));
				return r.getData();
			} catch (IOException e) {
				last = e;
			}
		}
		throw last;
	}

	private static String post(byte[] body, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint()).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
