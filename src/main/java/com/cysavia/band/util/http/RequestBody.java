/*
 * Holds the entity a POST sends; HttpClient sends nothing when it is null.
 */
package com.cysavia.band.util.http;

import org.apache.http.HttpEntity;

public class RequestBody {

	private HttpEntity entity;

	public HttpEntity getEntity() {
		return entity;
	}

	public void setEntity(HttpEntity entity) {
		this.entity = entity;
	}
}
