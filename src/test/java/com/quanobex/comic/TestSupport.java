package com.quanobex.comic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quanobex.comic.activity.ListChapterActivity;
import com.quanobex.comic.activity.MainSherkLockActivity;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.fragment.BookFragment;
import com.quanobex.comic.fragment.MostViewedFragment;
import com.quanobex.comic.fragment.NewBookFragment;
import com.quanobex.comic.fragment.UpdatedBookFragment;
import com.quanobex.comic.pulltorefresh.library.PullToRefreshGridView;
import com.quanobex.comic.volleynetwork.HttpGet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import webservice.WebServiceStub;

/**
 * Shared test plumbing: starts the web service stand-in once and waits for Volley answers, which
 * are delivered on Robolectric's paused main looper.
 */
public final class TestSupport {

	public static void startBackend() {
		WebServiceStub.start();
	}

	/**
	 * Robolectric keeps static state from test to test; each test starts from the app's own
	 * start values. Volley holds a request back while one to the same address awaits delivery, so
	 * a delivery lost with an earlier test's looper would hold it forever: each test gets a new
	 * request queue.
	 */
	public static void resetState() {
		try {
			// The field name must match HttpGet's static field; a rename shows up as a
			// NoSuchFieldException wrapped below.
			Field queue = HttpGet.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			// The field is static, so the instance argument is null; the value set is null as
			// well.
			queue.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		GlobalValue.preferences = null;
		GlobalValue.book = null;
		GlobalValue.imagebook = null;
		GlobalValue.currentChapter = null;
		GlobalValue.arrChapter.clear();
		BookFragment.isGridView = true;
		NewBookFragment.isGridView = true;
		UpdatedBookFragment.isGridView = true;
		MostViewedFragment.isGridView = true;
		ListChapterActivity.currentIndex = -1;
	}

	/** Runs the main looper until the condition holds or ten seconds pass; returns the last check. */
	public static boolean waitUntil(Callable<Boolean> condition) {
		// Deadline of 10 seconds, measured in milliseconds.
		long deadline = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// The looper is run before each check so delivered Volley answers reach the
				// screens.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return true;
				}
				// The deadline is checked after the condition, so a condition met at the last pass
				// still returns true.
				if (System.currentTimeMillis() > deadline) {
					return false;
				}
				// The pause gives background threads time to finish before the next pass.
				Thread.sleep(30);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The grid of the Books screen, the launcher's first fragment. */
	public static GridView booksGrid(MainSherkLockActivity activity) {
		// Assumes the Books fragment is the first one the manager holds.
		return ((PullToRefreshGridView) activity.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.grvBook)).getRefreshableView();
	}

	/** The texts of the shown TextViews below the view, in layout order. */
	public static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not collected.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
