/*
 * Robolectric tests that drive the SDK's REST request wrapper by hand, with no request queue or
 * network. The first test builds a request with a JSON body from a map and a client token, then
 * calls parse and delivery directly to see what the callback gets. The second test removes the
 * active network so that an error is reported as no connection. The third test pins the exact
 * bytes of a scale reset reply.
 */
package com.zalsarel.android.api.net;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.zalsarel.android.api.MoSDK;
import com.zalsarel.lib.core.response.ScaleResetResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScaleRestTest {

	/**
	 * Gson target for the reply; the field name must match the reply key "weight".
	 */
	public static class Weight {
		double weight;
	}

	/** What a scale API subclass does: a request with the client token, its reply or error parsed. */
	@Test
	public void requestCarriesTokenAndReplyOrErrorIsParsed() throws Exception {
		MoSDK.init(RuntimeEnvironment.getApplication());
		final List<String> results = new ArrayList<String>();
		BaseClientApi api = new BaseClientApi() {
			@Override
			protected boolean isSSLRequired() {
				return false;
			}
		};
		GsonRequest<Weight> request = new GsonRequest<Weight>(BaseClientApi.obtainUrl("/v2/weights"),
				api.parserRequestBodyFromMap(Collections.<String, Object>singletonMap("user", "u1")), Weight.class);
		// Must come before the header checks below, which read the Authorization header it adds.
		api.appendClientTokenAuthorizationHeader(request, "tok-1");
		request.setRequestCallback(new RestApi.RequestCallback<Weight>() {
			@Override
			public void onSuccess(String url, Weight response) {
				results.add(url + " " + response.weight);
			}

			@Override
			public void onResponseError(int code, String message) {
				results.add(code + " " + message);
			}
		});

		assertEquals("Bearer tok-1", request.getHeaders().get("Authorization"));
		assertEquals("2.0", request.getHeaders().get("Accept-Version"));
		assertEquals("{\"user\":\"u1\"}", new String(request.getBody(), "utf-8"));
		// Volley's NetworkResponse(byte[]) constructor gives status 200 with empty headers, so
		// this steps through the success path: parse {"weight":61.5}, then deliver, which adds
		// "<url> 61.5".
		request.deliverResponse(request.parseNetworkResponse(
				new NetworkResponse("{\"weight\":61.5}".getBytes("utf-8"))).result);
		// A 401 reply whose body is "token expired"; the expected result shows the callback
		// receiving the status code and the body text as the message.
		request.deliverError(new VolleyError(new NetworkResponse(401, "token expired".getBytes("utf-8"),
				Collections.<String, String>emptyMap(), false)));

		// The success entry carries the full URL that obtainUrl built from the path, and it comes
		// before the error entry because each delivery runs synchronously.
		assertEquals("[https://api.scaleservice.example:3449/v2/weights 61.5, 401 token expired]", results.toString());
	}

	@Test
	public void errorWithoutNetworkIsReportedAsNoConnection() {
		MoSDK.init(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the error's own text ("timeout") is not reported; the callback
		// gets code 0 and the no-connection message instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		final List<String> results = new ArrayList<String>();
		GsonRequest<Weight> request = new GsonRequest<Weight>("https://api.scaleservice.example:3449/v2/weights", null,
				Weight.class);
		request.setRequestCallback(new RestApi.RequestCallback<Weight>() {
			@Override
			public void onSuccess(String url, Weight response) {
			}

			@Override
			public void onResponseError(int code, String message) {
				results.add(code + " " + message);
			}
		});
		request.deliverError(new VolleyError("timeout"));
		assertEquals("[0 网络连接不可用]", results.toString());
	}

	@Test
	public void replyFrameCarriesCommandIdAndEmptyBody() {
		assertEquals("[96, 32, 0]", java.util.Arrays.toString(new ScaleResetResponse().getResponseBytes()));
	}
}
