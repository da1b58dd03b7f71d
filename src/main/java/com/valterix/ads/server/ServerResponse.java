/*
 * Holds one raw response string, set by the request thread and read later.
 */
package com.valterix.ads.server;

public final class ServerResponse {
	private String rawResult;
	
	public String getRawResult() { return rawResult; }
	
	public void setRawResult(final String rawResult) { this.rawResult = rawResult; }
}
