/*
 * Shows a modal box whose message, and title when one is given, come from string resource ids.
 */
package com.quanobex.comic.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Message boxes with an OK button.
 */
public class DialogUtility {

	public static void alert(Context context, int message) {
		// The OK button has no listener, so pressing it only closes the box.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void alert(Context context, int title, int message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
