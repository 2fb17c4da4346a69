package com.quanobex.comic.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a scrolling view: a pull down while the view is at its top, or a pull
 * up while it is at its bottom, past a threshold, tells the listener and shows a "Loading..." row
 * until onRefreshComplete is called.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// The content follows the finger at half its speed.
	private static final float FRICTION = 2f;
	/**
	 * Finger travel a drag must reach to refresh; at density 2 that is 120 px, while the content,
	 * at half speed, has moved 60 px.
	 */
	private static final int THRESHOLD_DP = 60;

	private T mRefreshableView;
	private TextView mHeaderLoading;
	private TextView mFooterLoading;
	private OnRefreshListener2<T> mOnRefreshListener;

	private boolean mRefreshing;
	private boolean mBeingDragged;
	private boolean mPullingDown;
	private float mInitialY;
	private int mTouchSlop;
	private int mThreshold;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Truncated to whole pixels: 60 dp at density 1.33 gives 79.
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		mHeaderLoading = createLoadingView(context);
		addView(mHeaderLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mRefreshableView = createRefreshableView(context, attrs);
		// The layout's attributes may reach the inner view; its id and visibility belong to this
		// layout only.
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);
		// Height 0 with weight 1 gives the inner view all the room the loading rows leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mFooterLoading = createLoadingView(context);
		addView(mFooterLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Until this runs both touch handlers return false at once, so no further pull can start.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLoading.setVisibility(View.GONE);
		mFooterLoading.setVisibility(View.GONE);
	}

	private TextView createLoadingView(Context context) {
		TextView loading = new TextView(context);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		loading.setPadding(padding, padding, padding, padding);
		loading.setGravity(Gravity.CENTER);
		loading.setTextColor(Color.DKGRAY);
		loading.setBackgroundColor(Color.LTGRAY);
		loading.setText("Loading...");
		loading.setVisibility(View.GONE);
		return loading;
	}

	private boolean canScroll(int direction) {
		if (mRefreshableView instanceof AbsListView) {
			// -1 asks whether the view can still move toward its top, 1 toward its bottom.
			return ((AbsListView) mRefreshableView).canScrollList(direction);
		}
		return mRefreshableView.canScrollVertically(direction);
	}

	/**
	 * Starts a drag once the finger has moved past the touch slop in a direction the view cannot
	 * scroll any further.
	 */
	private void checkStartDrag(float y) {
		float dy = y - mInitialY;
		if (dy > mTouchSlop && !canScroll(-1)) {
			mBeingDragged = true;
			mPullingDown = true;
		} else if (dy < -mTouchSlop && !canScroll(1)) {
			mBeingDragged = true;
			mPullingDown = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs or nobody listens, every touch goes to the inner view.
		if (mRefreshing || mOnRefreshListener == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded here, since the DOWN goes on to the child and onTouchEvent only sees events
			// after interception.
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkStartDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		// True takes the rest of the gesture from the inner view, which then gets ACTION_CANCEL.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing || mOnRefreshListener == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty list.
			mInitialY = ev.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkStartDrag(ev.getY());
			}
			if (mBeingDragged) {
				float dy = ev.getY() - mInitialY;
				if (mPullingDown) {
					// Clamped at the start point, so moving back past it leaves the content at
					// rest; dy 100 gives scrollTo(0, -50).
					scrollTo(0, (int) (-Math.max(dy, 0) / FRICTION));
				} else {
					scrollTo(0, (int) (-Math.min(dy, 0) / FRICTION));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				scrollTo(0, 0);
				float dy = ev.getY() - mInitialY;
				// A cancelled gesture never refreshes; dy counts from the DOWN point, so the touch
				// slop is part of the threshold.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					if (mPullingDown && dy >= mThreshold) {
						startRefresh(true);
					} else if (!mPullingDown && -dy >= mThreshold) {
						startRefresh(false);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * The indicator is shown before the listener runs, since the listener may end the refresh at
	 * once.
	 */
	private void startRefresh(boolean pullDown) {
		mRefreshing = true;
		if (pullDown) {
			mHeaderLoading.setVisibility(View.VISIBLE);
			mOnRefreshListener.onPullDownToRefresh(this);
		} else {
			mFooterLoading.setVisibility(View.VISIBLE);
			mOnRefreshListener.onPullUpToRefresh(this);
		}
	}
}
