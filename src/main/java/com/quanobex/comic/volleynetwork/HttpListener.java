package com.quanobex.comic.volleynetwork;

/**
 * Receives the body of a successful request.
 */
public interface HttpListener {
	/**
	 * From HttpGet, data is the response body as a String.
	 */
	public void onHttpRespones(Object data);
}
