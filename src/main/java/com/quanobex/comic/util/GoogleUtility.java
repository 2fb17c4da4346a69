package com.quanobex.comic.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quanobex.comic.R;

public class GoogleUtility
{
	/**
	 * Showing google ads.
	 */
	public static void initBannerAdsOnActivity(final Activity activity,
			int adId)
	{
		// Create the adView.
		AdView adView = new AdView(activity);
		// The ad size and unit id must be set before loadAd is called.
		adView.setAdSize(AdSize.BANNER);
		final LinearLayout layout = (LinearLayout) activity
				.findViewById(adId);
		// The unit id comes from a string resource.
		adView.setAdUnitId(activity.getString(R.string.key_google_admob_banner));

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		if (layout != null)
		{
			// The container is shown only when an ad loads and hidden when loading fails.
			layout.addView(adView);
			// Add a listener so we can be notified when an ad is loaded.
			adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
				}

			});
			// A layout id that is not found is silently skipped, and no ad is requested.
			adView.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * Same as the activity version, but the container is looked up in the fragment's root view.
	 * The fragment must be attached, because getActivity() supplies the context.
	 */
	public static void initBannerAdsOnFragment(final Fragment fragment,
			View rootView, int adId)
	{
		// Create the adView.
		AdView adView = new AdView(fragment.getActivity());
		adView.setAdSize(AdSize.BANNER);
		final LinearLayout layout = (LinearLayout) rootView.findViewById(adId);
		adView.setAdUnitId(fragment.getString(R.string.key_google_admob_banner));

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		if (layout != null)
		{
			layout.addView(adView);

			// Add a listener so we can be notified when an ad is loaded.
			adView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					layout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
				}

			});
			adView.loadAd(new AdRequest.Builder().build());

		}
	}

	public static void initInterstitialAdMobOnActivity(final Activity activity)
	{
		// The ad is shown as soon as it loads, with no check that the activity is still in the
		// foreground.
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(activity.getString(R.string.key_google_admob_interstitial));
		// Create ad listener
		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				interstitialAd.show();
			}
		});

		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
