package com.s.app.xml.transport;

import com.s.app.xml.message.Response2;
import com.s.app.xml.message.Transaction;

/**
 * Carries a request's XML to the vendor server and the answer back into the response.
 */
public interface MessageSender {
	<T> T send(Transaction t, Response2<T> r) throws Throwable;
}
