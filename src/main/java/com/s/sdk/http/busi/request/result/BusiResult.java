package com.s.sdk.http.busi.request.result;

import com.s.app.xml.message.AbstractResponse;

/**
 * The server's answer to a device request; callers read only the head's result code, so the body's
 * elements are read past.
 */
public class BusiResult extends AbstractResponse<BusiResult.Body> {

	@Override
	protected Class<Body> getBodyClass() {
		return Body.class;
	}

	public static class Body {
	}
}
