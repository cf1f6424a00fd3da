/*
 * A Volley request that sends a string body as UTF-8 and turns the response JSON into an instance
 * of the given class with Gson. Results and errors reach only the RestApi.RequestCallback set
 * through setRequestCallback, because no Volley error listener is passed to the superclass. The
 * type chosen with setHeaderType feeds both getBodyContentType and the Content-Type header built
 * in getHeaders.
 */
package com.zalsarel.android.api.net;

import android.content.Context;

import com.google.gson.Gson;
import com.zalsarel.android.api.MoSDK;
import com.zalsarel.android.api.net.error.NetErrorParser;
import com.zalsarel.android.api.utils.WifiUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalsarel.lib.core.utils.Trace;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

	protected static final String PROTOCAL_HEADER_API_VERSION = "2.0";
	private static final String PROTOCAL_HEADER_TYPE = "application/json";
	private static final String PROTOCOL_CHARSET = "utf-8";
	private static final String PROTOCOL_CONTENT_TYPE = String.format(
			"application/json; charset=%s", PROTOCOL_CHARSET);

	private Map<String, String> mHeaders = new HashMap<String, String>();
	private String mHeaderType;
	private final String mRequestBody;

	private RestApi.RequestCallback<T> mCallback;

	private Context context;

	private Gson mGson = new Gson();
	private Class<T> mClass;

	public GsonRequest(String url, String requestBody, Class<T> clazz) {
		// Callers who need another HTTP method use the four-argument constructor.
		this(1, url, requestBody, clazz);
	}

	public GsonRequest(int method, String url, String requestBody,
			Class<T> clazz) {
		super(method, url, null);
		this.mClass = clazz;
		this.context = MoSDK.getContext();

		mRequestBody = requestBody;
	}

	private void checkLoginStatus() {
		Trace.e("Warning: this request is under un-login status");
	}

	public void addHeader(String key, String val) {
		mHeaders.put(key, val);
	}

	/**
	 * When no callback is set, the error is dropped after the superclass call. When the device has
	 * no network, the callback gets code 0 and a fixed "network connection unavailable" message;
	 * otherwise NetErrorParser derives both values from the error, and every reported error also
	 * logs the un-login warning.
	 */
	@Override
	public final void deliverError(VolleyError error) {
		super.deliverError(error);

		if (mCallback != null) {

			if (!WifiUtil.isNetworkAvailable(context)) {
				mCallback.onResponseError(0, "网络连接不可用");
			} else {
				int errorCode = NetErrorParser
						.parseApplicationErrorCode(error);
				String errorMessage = NetErrorParser
						.parseMessageWithVolleyError(error);
				mCallback.onResponseError(errorCode, errorMessage);
			}

			checkLoginStatus();
		}
	}

	@Override
	protected final void deliverResponse(T response) {
		if (mCallback != null) {
			mCallback.onSuccess(getUrl(), response);
		}
	}

	@Override
	public final byte[] getBody() {
		try {
			// A null body sends nothing; a non-null one is encoded as UTF-8.
			return mRequestBody == null ? null : mRequestBody
					.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf(
					"Unsupported Encoding while trying to get the bytes of %s using %s",
					mRequestBody, PROTOCOL_CHARSET);
			return null;
		}
	}

	@Override
	public String getBodyContentType() {
		// For setHeaderType("text/plain") this gives "text/plain; charset=utf-8"; with no type set
		// it gives "application/json; charset=utf-8".
		return mHeaderType != null && mHeaderType.length() > 0 ? String
				.format("%s; charset=%s", mHeaderType, PROTOCOL_CHARSET)
				: PROTOCOL_CONTENT_TYPE;
	}

	public String getHeaderType() {
		return mHeaderType;
	}

	@Override
	public final Map<String, String> getHeaders() throws AuthFailureError {
		// Content-Type is written without a charset and overwrites any value added through
		// addHeader; the same map is returned, so headers added earlier, such as Authorization, go
		// out with it.
		if (mHeaderType != null && mHeaderType.length() > 0) {
			mHeaders.put("Content-Type", mHeaderType);
		} else {
			mHeaders.put("Content-Type", PROTOCAL_HEADER_TYPE);
		}

		mHeaders.put("Accept-Version", PROTOCAL_HEADER_API_VERSION);
		return mHeaders;
	}

	public String getRequestBody() {
		return mRequestBody;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> result;

		try {
			// The charset is taken from the response headers.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));

			if (Trace.DEBUG_MODE) {
				String url = getOriginUrl();
				Trace.d("["
						+ url.substring(url.lastIndexOf("/") + 1, url.length())
						+ "] Response:" + jsonString);
			}

			// Only UnsupportedEncodingException becomes a ParseError here; a Gson parsing
			// exception is not caught in this method.
			result = Response.success(mGson.fromJson(jsonString, mClass),
					HttpHeaderParser.parseCacheHeaders(response));

		} catch (UnsupportedEncodingException e) {
			result = Response.error(new ParseError(e));
		}

		return result;
	}

	public void setHeaderType(String headerType) {
		this.mHeaderType = headerType;
	}

	public void setRequestCallback(RestApi.RequestCallback<T> callback) {
		this.mCallback = callback;
	}
}
