/*
 * Sends the user into OfflineActivity as soon as this fragment's view is created, and again each
 * time btnReturnOffline is tapped, so coming back here always offers a way back into the offline
 * screen.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanobex.comic.R;
import com.quanobex.comic.activity.OfflineActivity;

@SuppressLint("NewApi")
public class OfflineFragment extends Fragment implements View.OnClickListener {

	private Activity self;

	private TextView lblTitle, lblLinkHome, btnReturnOffline;
	private ImageView btnTopMenu;

	public static OfflineFragment newInstance() {
		Bundle args = new Bundle();
		OfflineFragment fragment = new OfflineFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_offline, container,
				false);

		self = getActivity();

		initUI(rootView);
		initControl();

		// Runs on every view creation, including each time the view is rebuilt, so every rebuild
		// launches OfflineActivity again.
		Intent mIntent = new Intent(self, OfflineActivity.class);
		startActivity(mIntent);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only btnReturnOffline is bound here, and initControl needs it to be non-null.
	 */
	private void initUI(View v) {
		btnReturnOffline = (TextView) v.findViewById(R.id.btnReturnOffline);
	}

	private void initControl() {
		btnReturnOffline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mIntent = new Intent(self, OfflineActivity.class);
				startActivity(mIntent);

			}
		});

	}

	@Override
	public void onClick(View v) {

	}

}
