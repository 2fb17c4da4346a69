package com.quanobex.comic.volleynetwork;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quanobex.comic.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends a GET request as soon as it is built: the params are URL-encoded into the query string
 * and the request goes through the one request queue of the app. The body goes to the listener,
 * a failure to the error listener; a progress dialog shows meanwhile when asked for.
 */
public class HttpGet {
	private static final String TAG = "HttpGet";

	/**
	 * One queue for every request, built from the application context so it holds no activity.
	 */
	private static RequestQueue requestQueue;

	private ProgressDialog progressDialog;

	public HttpGet(Context context, String url, Map<String, String> params,
			boolean showDialog, final HttpListener listener, final HttpError errorListener) {
		// url must carry no query string of its own, as a '?' is appended.
		String fullUrl = url + buildQuery(params);
		Logger.d(TAG, fullUrl);

		if (showDialog) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading...");
			// Not cancelable: it stays until the answer or the error arrives.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		StringRequest request = new StringRequest(Request.Method.GET, fullUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dismissDialog();
						listener.onHttpRespones(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						errorListener.onHttpError(error);
					}
				});
		getRequestQueue(context).add(request);
	}

	private void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * synchronized so two threads cannot each build a queue.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * "?key=value&..."; a null value is sent empty.
	 */
	private static String buildQuery(Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder query = new StringBuilder("?");
		boolean first = true;
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!first) {
					query.append('&');
				}
				first = false;
				// Example: q = "a b" and p = null give "?q=a+b&p="; pairs follow the map's
				// iteration order.
				String value = entry.getValue() == null ? "" : entry.getValue();
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 on every platform, so this is not expected.
			throw new RuntimeException(e);
		}
		return query.toString();
	}
}
