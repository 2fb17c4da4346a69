/*
 * Static shortcuts over android.util.Log. The one-argument e methods log at error level under a
 * fixed tag and repeat it as a prefix, while the others pass tag and text straight through.
 */
package com.quanobex.comic.util;

import android.util.Log;

public class Logger {

	private static final boolean DEBUG_MODE = true;

	public static void e(Object object) {
		Log.e("BaptismalClass", "BaptismalClass: " + object);
	}

	public static void e(String object) {
		Log.e("BaptismalClass", "BaptismalClass: " + object);
	}

	public static void e(String tag, String string) {
		Log.e(tag, string);
	}

	public static void d(String tag, String string) {
		Log.d(tag, string);
	}

	public static void i(String tag, String string) {
		Log.i(tag, string);
	}

	public static void w(String tag, String string) {
		Log.w(tag, string);
	}

	public static void logWS(String tag, String string) {
		Log.w(tag, string);
	}
}
