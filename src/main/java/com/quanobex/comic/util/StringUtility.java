package com.quanobex.comic.util;

import android.util.Patterns;

/**
 * Checks on text typed by the user.
 */
public class StringUtility {

	/**
	 * True for null, "" or only spaces.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isEmailValid(String email) {
		// Surrounding spaces are ignored for the match; the caller's string keeps them.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
