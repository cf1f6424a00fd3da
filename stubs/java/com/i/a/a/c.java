// Stand-in for the obfuscated async HTTP client's response handler (com.i.a.a.c, not served): success
// and failure callbacks, called on the main thread.
package com.i.a.a;

import org.apache.http.Header;

public abstract class c {

	/** A 2xx reply. */
	public abstract void a(int statusCode, Header[] headers, byte[] responseBody);

	/** Any other reply (status 0 when there was no connection). */
	public abstract void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
