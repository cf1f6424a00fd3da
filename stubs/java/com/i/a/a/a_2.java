// Stand-in for the obfuscated async HTTP client (com.i.a.a.a_2, not served): POSTs over
// HttpURLConnection on a worker thread and answers the handler on the main thread.
package com.i.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs each POST on a new thread over HttpURLConnection, with 10-second timeouts and the headers
 * added through a(name, value), then posts the result to the main thread. A 2xx reply goes to the
 * three-argument handler.a. Any other reply goes to the four-argument one with the caught
 * exception, or an IOException naming the status; status stays 0 when no reply came.
 */
public class a_2 {

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Handler main = new Handler(Looper.getMainLooper());

	/** Adds a header to every request. */
	public void a(String name, String value) {
		headers.put(name, value);
	}

	/** POSTs the entity with the content type. */
	public void a(Context context, String url, HttpEntity entity, String contentType, c handler) {
		post(url, entity, contentType, handler);
	}

	/** POSTs without a body (params are not used by the callers). */
	public void c(String url, Object params, c handler) {
		post(url, null, null, handler);
	}

	private void post(final String url, final HttpEntity entity, final String contentType, final c handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				Header[] replyHeaders = new Header[0];
				byte[] body = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestMethod("POST");
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					if (contentType != null) {
						conn.setRequestProperty("Content-Type", contentType);
					}
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					if (entity != null) {
						entity.writeTo(out);
					}
					out.close();
					status = conn.getResponseCode();
					List<Header> list = new ArrayList<Header>();
					for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
						if (h.getKey() != null) {
							for (String v : h.getValue()) {
								list.add(new BasicHeader(h.getKey(), v));
							}
						}
					}
					replyHeaders = list.toArray(new Header[0]);
					body = read(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
				} catch (Exception e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int fStatus = status;
				final Header[] fHeaders = replyHeaders;
				final byte[] fBody = body;
				final Throwable fError = error != null ? error
						: (status / 100 == 2 ? null : new java.io.IOException("HTTP " + status));
				main.post(new Runnable() {
					@Override
					public void run() {
						if (fError == null) {
							handler.a(fStatus, fHeaders, fBody);
						} else {
							handler.a(fStatus, fHeaders, fBody, fError);
						}
					}
				});
			}
		}).start();
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}
}
