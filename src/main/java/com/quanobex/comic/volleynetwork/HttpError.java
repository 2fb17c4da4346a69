package com.quanobex.comic.volleynetwork;

import com.android.volley.VolleyError;

/**
 * Receives the failure of a request.
 */
public interface HttpError {
	/**
	 * Volley calls this on the main thread, after HttpGet has closed its dialog.
	 */
	public void onHttpError(VolleyError error);
}
