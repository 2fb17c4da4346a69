/*
 * Stand-in for MuPDF's MuPDFPageAdapter (com.artifex.mupdfdemo), which cannot be had here: one
 * plain white page per PDF page, labelled "Page n / total", without the page's content.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MuPDFPageAdapter extends BaseAdapter {

	private final Context mContext;
	private final MuPDFCore mCore;
	private final int mPageCount;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		mContext = context;
		mCore = core;
		mPageCount = core.countPages();
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout frame = (FrameLayout) convertView;
		TextView page;
		if (frame == null) {
			frame = new FrameLayout(mContext);
			frame.setBackgroundColor(Color.GRAY);
			int margin = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			frame.setPadding(margin, margin, margin, margin);
			page = new TextView(mContext);
			page.setBackgroundColor(Color.WHITE);
			page.setTextColor(Color.BLACK);
			page.setGravity(Gravity.CENTER);
			frame.addView(page);
		} else {
			page = (TextView) frame.getChildAt(0);
		}
		page.setText("Page " + (position + 1) + " / " + mPageCount);

		// A page fills the screen's height divided by the pages per screen; before the reader has
		// a height, the page takes the A4 shape of the width.
		int height;
		if (parent != null && parent.getHeight() > 0) {
			height = parent.getHeight() / Math.max(1, mCore.getDisplayPages());
		} else {
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			height = (int) (width * 1.414f);
		}
		frame.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		page.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return frame;
	}
}
