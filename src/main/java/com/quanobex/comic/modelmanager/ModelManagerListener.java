/*
 * Receives each ModelManager result: a response string, or a possibly null error.
 */
package com.quanobex.comic.modelmanager;

import com.android.volley.VolleyError;

public interface ModelManagerListener {
	void onSuccess(Object object);
	void onError(VolleyError error);
}
