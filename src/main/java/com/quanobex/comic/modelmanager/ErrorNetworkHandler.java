package com.quanobex.comic.modelmanager;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Tells the user why a request failed. A null error (an empty answer) gets a general message.
 */
public class ErrorNetworkHandler {

	/**
	 * Needs a thread with a looper, such as the main thread where Volley delivers errors.
	 */
	public static void processError(Context context, VolleyError error) {
		String message;
		if (error == null) {
			message = "Could not load the data. Please try again.";
		} else if (error instanceof NetworkError) {
			// NoConnectionError is a NetworkError too
			message = "No network connection. Please check your connection and try again.";
		} else if (error instanceof TimeoutError) {
			message = "The server took too long to answer. Please try again.";
		} else {
			// Anything else, such as a server or parse error, gets this message.
			message = "The server returned an error. Please try again later.";
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
