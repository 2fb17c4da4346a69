/*
 * Stand-in for MuPDF's MuPDFReaderView (com.artifex.mupdfdemo), which cannot be had here: a list
 * that scrolls through the adapter's pages and calls onMoveToChild when another page becomes the
 * first one shown.
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class MuPDFReaderView extends ListView {

	private int mCurrent = -1;

	public MuPDFReaderView(Context context) {
		super(context);
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem != mCurrent) {
					mCurrent = firstVisibleItem;
					onMoveToChild(firstVisibleItem);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A new adapter starts again at the first page.
		mCurrent = -1;
		super.setAdapter(adapter);
	}

	/**
	 * Called with the index of the page now shown; subclasses react to page changes here.
	 */
	protected void onMoveToChild(int i) {
	}
}
