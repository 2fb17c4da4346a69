package com.quanobex.comic.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Pull to refresh around a GridView; grid attributes such as numColumns are taken from the
 * layout.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attrs are passed on, so its grid attributes apply; the base class then
		// clears the copied id.
		return new GridView(context, attrs);
	}
}
