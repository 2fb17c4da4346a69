/*
 * Passes every touch to a ScaleGestureDetector before the list handles it. It keeps a clamped zoom
 * factor and the last pinch centre, and applies both as a canvas scale each time the rows are
 * drawn.
 */
package com.quanobex.comic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

/**
 * A ListView whose rows can be zoomed with a pinch, from 1x up to 3x around the pinch point.
 */
public class ZoomView extends ListView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private ScaleGestureDetector mScaleDetector;
	/**
	 * Starts at 1, so the list draws unzoomed until the first pinch.
	 */
	private float mScale = MIN_SCALE;
	private float mFocusX;
	private float mFocusY;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Each step multiplies the current scale and then clamps it. At 2.5 a factor of
				// 1.5 gives 3.75, which is kept as 3. At 1.2 a factor of 0.5 gives 0.6, which is
				// kept as 1.
				mScale = Math.max(MIN_SCALE, Math.min(mScale * detector.getScaleFactor(), MAX_SCALE));
				mFocusX = detector.getFocusX();
				mFocusY = detector.getFocusY();
				// Forces a redraw so that dispatchDraw applies the new scale and focus.
				invalidate();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);
		// While two fingers pinch, the list does not scroll.
		if (mScaleDetector.isInProgress()) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// save and restore limit the scale to the children's drawing, so later drawing on the same
		// canvas is not zoomed.
		canvas.save();
		canvas.scale(mScale, mScale, mFocusX, mFocusY);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
