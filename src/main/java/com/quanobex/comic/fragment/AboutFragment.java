/*
 * Shows the About screen: it inflates its layout, puts the About title in the top bar, and makes
 * two text labels open web addresses. Each label's click reads its address from a string resource
 * and passes it to the system in an ACTION_VIEW intent, so whichever app handles that address
 * opens it. The fragment keeps no data of its own beyond the views it looks up.
 */
package com.quanobex.comic.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanobex.comic.R;

@SuppressLint("NewApi")
public class AboutFragment extends Fragment implements View.OnClickListener {
	
	private Activity self;
	
	private TextView lblTitle;
	private TextView lblLinkHome, lblLinkHomeWSP;
	private ImageView btnTopMenu;
	
	
	/*===========================================================================================*/
	public AboutFragment() {
	
	}
	/*===========================================================================================*/
	public static AboutFragment newInstance() {
	
		Bundle args = new Bundle();
		
		AboutFragment fragment = new AboutFragment();
		fragment.setArguments(args);
		return fragment;
	}
	/*===========================================================================================*/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		
		self = getActivity();
		
		// initUI must run before initControl, because initControl attaches listeners to the labels
		// that initUI looks up; in the other order those fields would still be null.
		initUI(v);
		initControl();
		
		return v;
	}
	/*===========================================================================================*/	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	/*===========================================================================================*/
	private void initUI(View v) {
	
		lblTitle = (TextView)v.findViewById(R.id.lblTopTitle);
		lblTitle.setText(getResources().getString(R.string.menuAbout));
		
		btnTopMenu = (ImageView)v.findViewById(R.id.btnTopLeft);
		
		lblLinkHome = (TextView)v.findViewById(R.id.lblLinkHome);
		lblLinkHomeWSP= (TextView)v.findViewById(R.id.lblLinkHomeWSP);
		
	}
	/*===========================================================================================*/
	private void initControl() {
		
		lblLinkHome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The address is read when the label is clicked, and Uri.parse does not check the
				// string, so the resource text goes to the viewing app exactly as written.
				Uri uri = Uri.parse(getResources().getString(R.string.about_link));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				
			}
		});
		lblLinkHomeWSP.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same flow as the first label, but with the second address resource.
				Uri uri = Uri.parse(getResources().getString(R.string.about_link_WSP));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		
	}
}
