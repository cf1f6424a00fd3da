/*
 * Base for REST clients, each sending requests through its own Volley RequestQueue. The
 * constructor builds that queue on a HurlStack whose SSL socket factory trusts only the
 * certificate in the "ca.crt" asset, unless a subclass makes isSSLRequired return false.
 * Subclasses form URLs with obtainUrl, turn bodies into JSON with the Gson helpers, add the bearer
 * header, and pass the request to submitRequest.
 */
package com.zalsarel.android.api.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalsarel.android.api.MoSDK;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.zalsarel.lib.core.utils.Trace;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class BaseClientApi {

	private static final String BASE_HOST_REST_PRODUCTION = "https://api.scaleservice.example:3449";

	protected static final String PROTOCAL_HEADER_AUTHORIZATION = "Authorization";
	protected static final String PROTOCAL_HEADER_AUTHORIZATION_VALUE = "Bearer %s";

	private Gson gson = new Gson();

	private SSLSocketFactory sslSocketFactory = null;
	private RequestQueue mRequestQueue;

	protected Context context;

	protected BaseClientApi() {
		context = MoSDK.getContext();

		// If the asset cannot be opened or parsed, the exception is only printed, sslSocketFactory
		// stays null and the queue is still built, with no custom factory for HurlStack.
		if (isSSLRequired() && sslSocketFactory == null) {
			try {
				sslSocketFactory = getSslSocketFactory(context.getAssets()
						.open("ca.crt"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The null first argument means HurlStack does no URL rewriting.
		HurlStack hurlstack = new HurlStack(null, sslSocketFactory);
		mRequestQueue = Volley.newRequestQueue(context, hurlstack);
	}

	protected static String getBasicGatewayUrl() {
		return BASE_HOST_REST_PRODUCTION;
	}

	/**
	 * Builds an in-memory KeyStore that holds the single certificate read from ca under alias
	 * "ca", derives trust managers from it with the platform default algorithm, and sets up a TLS
	 * context with no client key managers and the default random source.
	 */
	public static SSLSocketFactory getSslSocketFactory(InputStream ca)
			throws Exception {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Certificate cert = null;

		InputStream caInput = new BufferedInputStream(ca);
		try {
			cert = cf.generateCertificate(caInput);
		} finally {
			// Closing the buffered wrapper also closes the caller's stream, whether or not parsing
			// succeeded.
			caInput.close();
		}

		// Create a KeyStore containing our trusted CAs
		String keyStoreType = KeyStore.getDefaultType();
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		// Loading with null creates an empty store, which has to happen before
		// setCertificateEntry.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", cert);

		// Create a TrustManager that trusts the CAs in our KeyStore
		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
		tmf.init(keyStore);
		TrustManager[] trustManagers = tmf.getTrustManagers();

		// Create an SSLContext that uses our TrustManager
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustManagers, null);
		// Callers get the NoSSLv3 wrapper; the process-wide HttpsURLConnection default is left as is.
		return new NoSSLv3SocketFactory(context.getSocketFactory());
	}

	private static TrustManager[] ignoreExpiredCertificate(
			TrustManagerFactory trustFactory) {
		final X509TrustManager origTrustmanager = (X509TrustManager) trustFactory
				.getTrustManagers()[0];
		TrustManager[] wrappedTrustManagers = new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] x509Certificates,
					String s) throws CertificateException {
				origTrustmanager.checkClientTrusted(x509Certificates, s);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] x509Certificates,
					String s) throws CertificateException {
				try {
					origTrustmanager.checkServerTrusted(x509Certificates, s);
				} catch (CertificateException e) {
					// only an expired certificate is tolerated
					if (!isCausedByExpiry(e)) {
						throw e;
					}
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return origTrustmanager.getAcceptedIssuers();
			}
		} };
		return wrappedTrustManagers;
	}

	private static boolean isCausedByExpiry(Throwable error) {
		for (Throwable cause = error; cause != null; cause = cause.getCause()) {
			if (cause instanceof CertificateExpiredException) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The path is appended to the fixed host as it is, so it must start with its own "/", and the
	 * full URL is logged through Trace.
	 */
	protected static String obtainUrl(String path) {
		Trace.d(getBasicGatewayUrl() + path);
		return getBasicGatewayUrl() + path;
	}

	protected void appendClientTokenAuthorizationHeader(
			GsonRequest<?> request, String clientToken) {
		// For the token "abc" the header value becomes "Bearer abc".
		request.addHeader(PROTOCAL_HEADER_AUTHORIZATION,
				String.format(PROTOCAL_HEADER_AUTHORIZATION_VALUE, clientToken));
	}

	/**
	 * A subclass that returns false gets a queue with no custom socket factory.
	 */
	protected boolean isSSLRequired() {
		return true;
	}

	protected String parserRequestBodyFromList(List<Object> list) {
		return gson.toJson(list);
	}

	protected String parserRequestBodyFromMap(Map<String, Object> map) {
		return gson.toJson(map);
	}

	protected final String parserRequestBodyFromObject(Serializable obj) {
		return gson.toJson(obj);
	}

	protected void submitRequest(Request<?> request) {
		if (Trace.DEBUG_MODE) {
			// The comparison is on the exact class, so subclasses of GsonRequest are not logged;
			// for a URL ending "/users/login" only "login" and the body are logged.
			boolean reqClassTest = request.getClass() == GsonRequest.class;
			if (reqClassTest) {
				GsonRequest<?> gsonRequest = (GsonRequest<?>) request;
				String url = request.getOriginUrl();
				Trace.d("Post Url ["
						+ url.substring(url.lastIndexOf("/") + 1, url.length())
						+ "] with body: " + gsonRequest.getRequestBody());
			}
		}

		// The queue runs the request asynchronously, and results come back through the request's
		// own delivery methods.
		mRequestQueue.add(request);
	}
}
