/*
 * Holds a payload's text, its endpoint and an opaque storage handle, with no setters. equals and
 * hashCode both use all three fields with null checks, so in a HashSet two instances count as one
 * only when content, endpoint and handle all match; the enum endpoint is compared by identity.
 */
package com.pelvotix.services.erroranalytics.datastore;

import com.pelvotix.services.erroranalytics.Endpoint;

public class StoredPayload {
	private Object handle;
	private String content;
	private Endpoint endpoint;

	public StoredPayload(String content, Endpoint endpoint, Object handle) {
		this.handle = handle;
		this.content = content;
		this.endpoint = endpoint;
	}
	
	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof StoredPayload)) return false;
		
		StoredPayload that = (StoredPayload)other;
		if (this.content != null ? !this.content.equals(that.content) : that.content != null) return false;
		if (this.endpoint != that.endpoint) return false;
		if (this.handle != null ? !this.handle.equals(that.handle) : that.handle != null) return false;
		
		return true;
	}

	public String getContent() {
		return content;
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}
	
	public Object getHandle() {
		return handle;
	}
	
	@Override
	public int hashCode() {
		// Fields are combined by the usual 31-multiplier scheme, each null field adding 0,
		// consistent with equals above.
		int result = handle != null ? handle.hashCode() : 0;
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
		return result;
	}

}
