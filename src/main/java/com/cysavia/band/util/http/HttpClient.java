/*
 * Runs every POST on a single background thread, so requests go out one at a time in call order,
 * and posts each outcome to the main looper.
 */
package com.cysavia.band.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The band SDK's HTTP client: POSTs an entity off the main thread and answers on the main thread.
 * A 2xx reply goes to onSuccess, anything else (or no connection) to onFailure.
 */
public class HttpClient {

	private static HttpClient instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily creates the one shared instance; the same client is returned for any context.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public void post(final String url, final RequestBody body, final HttpCallback callback) {
		// onStart runs synchronously on the calling thread, before the request is queued.
		callback.onStart();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays 0 when no response arrives, so onFailure then gets status 0 and null text.
				int status = 0;
				String text = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// A null body or entity sends an empty POST with no Content-Type header.
					HttpEntity entity = body == null ? null : body.getEntity();
					if (entity != null && entity.getContentType() != null) {
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					}
					OutputStream out = conn.getOutputStream();
					if (entity != null) {
						entity.writeTo(out);
					}
					out.close();
					status = conn.getResponseCode();
					// For 4xx and 5xx the error stream is read, so the server's reply text still
					// reaches onFailure.
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					text = read(in);
				} catch (Exception e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int fStatus = status;
				final String fText = text;
				final Throwable fError = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// An error outranks the status: a 200 whose body failed to read still goes
						// to onFailure, with null text.
						if (fError == null && fStatus / 100 == 2) {
							callback.onSuccess(fStatus, fText);
						} else {
							callback.onFailure(fStatus, fText, fError);
						}
						// Runs after either branch, so onFinish always follows the result.
						callback.onFinish();
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws java.io.IOException {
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
		// The body is decoded as UTF-8 whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
