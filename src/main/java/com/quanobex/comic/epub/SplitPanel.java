package com.quanobex.comic.epub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * A panel of the EPUB screen: a WebView that shows one section of a book. The section may be given
 * before the panel has its view; it is shown as soon as the view exists.
 */
public class SplitPanel extends Fragment {

	private WebView mWebView;
	private String mData;

	public SplitPanel() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		// Zero height with weight 1 gives each panel an equal share of a vertical LinearLayout.
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		if (mData != null) {
			// mData outlives the view, so a recreated WebView shows the same section again.
			mWebView.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);
		}
		return mWebView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Without a view, showSection only stores the data until the next onCreateView.
		mWebView = null;
	}

	/**
	 * Shows the XHTML of a section, replacing what the panel showed before.
	 */
	public void showSection(String data) {
		mData = data;
		if (mWebView != null) {
			mWebView.loadDataWithBaseURL(null, mData, "text/html", "UTF-8", null);
		}
	}
}
