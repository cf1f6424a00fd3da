/*
 * Contract for a request that builds its XML, sends itself, and exposes timeout, retry count and a
 * key.
 */
package com.s.app.xml.message;

/**
 * 请求
 */
public interface Transaction {
	@Deprecated
	public <T> T sendVia(Transaction transaction, Response2<T> Response) throws Throwable;
	public <T> T send(Response2<T> response) throws Throwable;
	public String buildXml()throws Exception;
	public int getTimeout();
	public int getRetryCount();
	
	public String getKey();
}
