package com.s.sdk.http.busi.request.result;

import com.s.app.xml.message.AbstractResponse;

/**
 * The server's answer to a device request; callers read only the head's result code.
 */
public class BusiResult extends AbstractResponse<String> {

	@Override
	protected Class<String> getBodyClass() {
		return String.class;
	}
}
