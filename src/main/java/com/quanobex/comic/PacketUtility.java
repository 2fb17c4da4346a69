package com.quanobex.comic;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;

/**
 * Facts about the installed app and the device.
 */
public final class PacketUtility {

	public static String getPacketName() {
		// A fixed string, so it does not follow the package name the context reports.
		return "com.quanobex.comic";
	}

	/**
	 * The device id; Android's ANDROID_ID stands in for the IMEI.
	 */
	public static String getImei(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * The versionName of the manifest, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// A manifest without versionName gives null here; callers always get a string back.
			return versionName == null ? "" : versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
