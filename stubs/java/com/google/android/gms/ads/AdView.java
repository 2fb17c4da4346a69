/*
 * Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads), which cannot be had
 * here: loading shows a plain placeholder banner with the text "Ad" at the ad size and reports to
 * the listener that it loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private AdSize mAdSize;
	private String mAdUnitId;
	private AdListener mAdListener;
	private TextView mBanner;

	public AdView(Context context) {
		super(context);
		mBanner = new TextView(context);
		mBanner.setText("Ad");
		mBanner.setGravity(Gravity.CENTER);
		mBanner.setTextColor(Color.BLACK);
		mBanner.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0x82));
		// No size until an ad is loaded.
		mBanner.setVisibility(View.GONE);
		addView(mBanner);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		float density = getResources().getDisplayMetrics().density;
		mBanner.setLayoutParams(new FrameLayout.LayoutParams((int) (mAdSize.getWidth() * density),
				(int) (mAdSize.getHeight() * density), Gravity.CENTER));
		mBanner.setVisibility(View.VISIBLE);
		if (mAdListener != null) {
			mAdListener.onAdLoaded();
		}
	}
}
