/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads), which cannot be had
 * here; it holds only the banner size the app uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	// Width in dp.
	int getWidth() {
		return mWidth;
	}

	// Height in dp.
	int getHeight() {
		return mHeight;
	}
}
