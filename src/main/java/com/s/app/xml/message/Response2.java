/*
 * Contract for parsing a response into its head and typed body data.
 */
package com.s.app.xml.message;

/**
 * 回复
 */
public interface Response2<T> {
	public MessageHead getHead();
	public void parseResponse(String xmlResponse) throws Exception ;
	public T getData();
}
