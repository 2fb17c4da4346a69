/*
 * Drives the main activity's side menu and the chapter search screen under Robolectric, then
 * follows a search hit into the reader. Each test resets shared state, builds a fresh
 * MainSherkLockActivity and uses the menu ListView by clicking rows as a user would. The tests
 * expect menu clicks to hide and show fragments, not replace them. visibleFragment checks that
 * exactly one added fragment is shown, and selectedRow reads each row's background colour to find
 * the highlighted entry. Every click or drawer toggle is followed by settle, which advances the
 * main looper and draws frames so the drawer reaches its final place.
 */
package com.quanobex.comic;

import static com.quanobex.comic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.quanobex.comic.activity.DetailBookActivity;
import com.quanobex.comic.activity.MainSherkLockActivity;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.fragment.BookFragment;
import com.quanobex.comic.fragment.ContentFragment;
import com.quanobex.comic.fragment.HistoryFragment;
import com.quanobex.comic.fragment.SearchFragment;
import com.quanobex.comic.object.Chapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The side menu switches screens, and the chapter search opens the reader. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Rebuilt before every test, so each one starts on the book screen with row 0 selected.
	 */
	private MainSherkLockActivity activity;

	@BeforeClass
	public static void backend() {
		TestSupport.startBackend();
	}

	@Before
	public void start() {
		TestSupport.resetState();
		// setup takes the activity through create, start, resume and visible, so the menu views
		// and the first fragment exist when a test begins.
		activity = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
	}

	@Test
	public void menuListsTwelveScreensAndSwitchesThem() {
		ListView menu = (ListView) activity.findViewById(R.id.lsvMenu);
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
		int[] titles = { R.string.menuBook, R.string.menu_new_books, R.string.menu_updated_books,
				R.string.menu_most_viewed, R.string.menu_categories, R.string.menuSearch,
				R.string.menu_bookmarks, R.string.menu_history, R.string.menu_offline, R.string.menuSetting,
				R.string.menuFeedback, R.string.menuAbout };
		// Twelve rows in the same order as the titles array; the loop checks each row's label
		// against its string resource.
		assertEquals(12, menu.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			assertEquals(activity.getString(titles[i]), ((TextView) row(menu, i).findViewById(R.id.lblNameMenu)).getText().toString());
		}
		// Right after start the fragment manager holds the book screen at index 0.
		Fragment books = activity.getSupportFragmentManager().getFragments().get(0);
		assertTrue(books instanceof BookFragment);
		assertEquals(0, selectedRow(menu));

		// The drawer is opened through the home item first, so the test can see that choosing a
		// row closes it.
		toggleDrawer(drawer, menu, true);
		// Row 7 is history: choosing it closes the drawer, shows a HistoryFragment and hides the
		// book screen rather than removing it.
		choose(menu, 7);
		assertFalse(drawer.isDrawerOpen(menu));
		Fragment history = visibleFragment();
		assertTrue(history instanceof HistoryFragment);
		assertTrue(books.isHidden());
		assertEquals(7, selectedRow(menu));

		// Going back to row 0 shows the same BookFragment instance and the fragment count stays at
		// 2, so fragments already added are reused.
		choose(menu, 0);
		assertSame(books, visibleFragment());
		assertTrue(history.isHidden());
		assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
		assertEquals(0, selectedRow(menu));

		// Two home presses in a row: the first opens the drawer and the second closes it.
		toggleDrawer(drawer, menu, true);
		toggleDrawer(drawer, menu, false);

		// The banner layout is expected to hold exactly one child, an AdView.
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.layoutAdmobBanner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);
	}

	@Test
	public void chapterSearchRules() {
		// Row 5 opens the search screen, and the test then works with its views directly.
		SearchFragment search = openSearch();
		View root = search.getView();
		ListView results = (ListView) root.findViewById(R.id.lsvSearch);
		View error = root.findViewById(R.id.lblError);

		// "thimble" gives one match, and the error label stays hidden while there are results.
		searchFor(root, "thimble");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Part 1 - The Thimble", title(results, 0));
		assertEquals(View.GONE, error.getVisibility());

		// With no match the list empties and the error label shows.
		searchFor(root, "zebra");
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, error.getVisibility());

		// After a successful search, an empty key clears the old results, shows the error label
		// and toasts the prompt to enter a key.
		searchFor(root, "thimble");
		searchFor(root, "");
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(activity.getString(R.string.input_key_search), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quoteWordFindsChapterAndOpensItInReader() {
		// The same stale chapter is put in the shared list twice before searching; opening a hit
		// must leave only that hit in the list, not append to it.
		Chapter stale = new Chapter();
		stale.setTitle("stale");
		GlobalValue.arrChapter.add(stale);
		GlobalValue.arrChapter.add(stale);
		SearchFragment search = openSearch();
		View root = search.getView();
		ListView results = (ListView) root.findViewById(R.id.lsvSearch);

		searchFor(root, "atlas");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Part 1 - The Missing Room", title(results, 0));
		// Clicking the hit starts the reader with the key as the searchKey extra and makes chapter
		// 13 the current chapter and the list's only entry.
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailBookActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("atlas", next.getStringExtra("searchKey"));
		assertEquals("13", GlobalValue.currentChapter.getId());
		assertEquals(1, GlobalValue.arrChapter.size());
		assertSame(GlobalValue.currentChapter, GlobalValue.arrChapter.get(0));

		// The reader is built from the intent the click produced; with one chapter in the list its
		// page label reads 1/1.
		final DetailBookActivity reader = Robolectric.buildActivity(DetailBookActivity.class, next).setup().get();
		assertEquals("1/1", ((TextView) reader.findViewById(R.id.lblPageNumber)).getText().toString());
		final ContentFragment content = (ContentFragment) reader.getSupportFragmentManager().findFragmentById(R.id.showContent);
		final ListView quotes = (ListView) content.getView().findViewById(R.id.lsvQuote);
		// The quotes load asynchronously, so the test waits until all three are in the adapter.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quotes.getAdapter().getCount() == 3;
			}
		}));
		assertEquals("Part 1 - The Missing Room", ((TextView) content.getView().findViewById(R.id.lblTitle)).getText().toString());
		// The search key is highlighted in the quote.
		Spanned first = (Spanned) ((TextView) quotes.getAdapter().getView(0, null, quotes).findViewById(R.id.lblContent)).getText();
		assertEquals("Behind the atlas shelf there was a door with no handle.", first.toString());
		// The first span's start and end must cut out exactly "atlas", so the colour covers only
		// the matching characters.
		ForegroundColorSpan[] spans = first.getSpans(0, first.length(), ForegroundColorSpan.class);
		assertTrue(spans.length > 0);
		assertEquals("atlas", first.subSequence(first.getSpanStart(spans[0]), first.getSpanEnd(spans[0])).toString());
	}

	/**
	 * Chooses row 5 and returns the fragment then on screen, cast to SearchFragment.
	 */
	private SearchFragment openSearch() {
		ListView menu = (ListView) activity.findViewById(R.id.lsvMenu);
		choose(menu, 5);
		return (SearchFragment) visibleFragment();
	}

	/**
	 * Sets the text field and clicks the search button, so the fragment reads the key from the
	 * field as it would after a real tap.
	 */
	private static void searchFor(View root, String key) {
		((TextView) root.findViewById(R.id.txtSearch)).setText(key);
		root.findViewById(R.id.btnSearhNormal).performClick();
	}

	/**
	 * Builds a fresh row view from the adapter and reads its chapter title label.
	 */
	private static String title(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.lblChapterTitle)).getText().toString();
	}

	/**
	 * Clicks with the row's view, its position and the position again as id, then lets the drawer
	 * finish moving.
	 */
	private void choose(ListView menu, int position) {
		menu.performItemClick(row(menu, position), position, position);
		settle();
	}

	/**
	 * A new view built from the adapter with no recycled view, so it shows the adapter's data at
	 * call time rather than what is on screen.
	 */
	private static View row(ListView menu, int position) {
		return menu.getAdapter().getView(position, null, menu);
	}

	/** The one row drawn with the selected colour (MenuObj.isSelect), -1 if not exactly one. */
	private int selectedRow(ListView menu) {
		// Each row's background is compared with the menu's selected colour; the cast below
		// expects every row background to be a ColorDrawable.
		int selectedColor = activity.getResources().getColor(R.color.item_sliMenu);
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View layout = row(menu, i).findViewById(R.id.layoutMenuRow);
			if (((ColorDrawable) layout.getBackground()).getColor() == selectedColor) {
				selected.add(i);
			}
		}
		// Returns -1 when no row or more than one row has that colour, so a menu with two
		// highlights also fails the checks.
		return selected.size() == 1 ? selected.get(0) : -1;
	}

	/**
	 * Fails if no added, unhidden fragment exists or if two do at once; null entries in the
	 * fragment list are skipped.
	 */
	private Fragment visibleFragment() {
		Fragment shown = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isAdded() && !f.isHidden()) {
				assertTrue("more than one screen shown", shown == null);
				shown = f;
			}
		}
		assertNotNull(shown);
		return shown;
	}

	private void toggleDrawer(DrawerLayout drawer, ListView menu, boolean expectOpen) {
		// The activity must handle the home item (return true), which toggles the drawer.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		settle();
		assertEquals(expectOpen, drawer.isDrawerOpen(menu));
		// An open drawer has its left edge at 0, and a closed one sits one menu width past the
		// left side.
		assertEquals(expectOpen ? 0 : -menu.getWidth(), menu.getLeft());
	}

	/** The drawer slides in computeScroll, which only drawing calls: draw frames as time passes. */
	private void settle() {
		// A bitmap the size of the decor view is the drawing target for each frame.
		View decor = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Twenty frames 50 ms apart cover one second of looper time; a drawer animation longer
		// than that would fail the position checks in toggleDrawer.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			decor.draw(new Canvas(frame));
		}
	}
}
