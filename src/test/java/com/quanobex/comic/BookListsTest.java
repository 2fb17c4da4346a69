/*
 * Drives the book screens end to end under Robolectric against a local stub web service. The stub
 * is started once for the class, and shared state is reset before each test. Screens are reached
 * by clicking rows of the side menu, and lists are paged with simulated finger drags through
 * PullToRefreshBase. Each tap that should open a book is checked by assertOpensChapters. Answers
 * arrive asynchronously, so every count or dialog check goes through waitUntil instead of
 * asserting at once.
 */
package com.quanobex.comic;

import static com.quanobex.comic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanobex.comic.activity.BookByCategoryActivity;
import com.quanobex.comic.activity.DetailBookActivity;
import com.quanobex.comic.activity.ListChapterActivity;
import com.quanobex.comic.activity.MainSherkLockActivity;
import com.quanobex.comic.activity.SearchActivity;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.fragment.BookFragment;
import com.quanobex.comic.fragment.CategoryFragment;
import com.quanobex.comic.fragment.MostViewedFragment;
import com.quanobex.comic.fragment.NewBookFragment;
import com.quanobex.comic.fragment.UpdatedBookFragment;
import com.quanobex.comic.object.Book;
import com.quanobex.comic.pulltorefresh.library.PullToRefreshBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import webservice.WebServiceStub;

/** The book screens, categories, book search and the chapter list. */
@RunWith(RobolectricTestRunner.class)
public class BookListsTest {

	@BeforeClass
	public static void backend() {
		// One backend serves every test in the class. State it keeps between requests, such as
		// view counts, can carry over from one test to the next.
		TestSupport.startBackend();
	}

	@Before
	public void reset() {
		// Runs before each test so that each one starts from the same app state.
		TestSupport.resetState();
	}

	@Test
	public void booksPageSwitchPullAndTap() throws Exception {
		MainSherkLockActivity main = main();
		View v = screen(main, 0, BookFragment.class).getView();
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) v.findViewById(R.id.grvBook);
		PullToRefreshBase<?> list = (PullToRefreshBase<?>) v.findViewById(R.id.lsvBook);
		final AdapterView<?> grv = (AdapterView<?>) grid.getRefreshableView();
		final ListView lsv = (ListView) list.getRefreshableView();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four books is the first page in this data. The grid adds no header row, so
				// counts are plain.
				return grv.getCount() == 4;
			}
		}));
		assertEquals("The Lighthouse Keeper", title(grv, 0));

		v.findViewById(R.id.btnChange).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		// A pull up on the list, which is at its bottom, asks for the next page.
		pull(list, false);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The 1 is the list's header row and the 8 is two pages of books.
				return lsv.getCount() == 1 + 8;
			}
		}));
		// The third page brings only one more book, so the data ends at nine books.
		pull(list, false);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lsv.getCount() == 1 + 9;
			}
		}));
		// A pull past the last page must only show the more_data toast and leave the nine rows as
		// they are.
		pull(list, false);
		assertEquals(main.getString(R.string.more_data), ShadowToast.getTextOfLatestToast());
		assertEquals(1 + 9, lsv.getCount());
		// A pull down reloads from the start, so the list must shrink back to one page.
		pull(list, true);
		View row = lsv.getChildAt(2); // touched before the answer arrives
		long t = SystemClock.uptimeMillis();
		// A DOWN and then a CANCEL on a row while the refresh is still pending. The only
		// requirement that follows is that the list still ends at 1 + 4 rows.
		lsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 1, row.getTop() + 1, 0));
		lsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, row.getLeft() + 1, row.getTop() + 1, 0));
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lsv.getCount() == 1 + 4;
			}
		}));

		// Read from the service before the two taps below. Each tap should raise the count, hence
		// the check for at least 2 more at the end.
		int before = book("The Lighthouse Keeper").getInt("views");
		// Position 1 because of the header row; the grid tap below uses 0 for the same book.
		lsv.performItemClick(null, 1, 1);
		// Opening the same book twice still leaves exactly one history row, which
		// assertOpensChapters checks each time.
		assertOpensChapters(main, "1", "The Lighthouse Keeper");
		v.findViewById(R.id.btnChange).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		grv.performItemClick(null, 0, 0);
		assertOpensChapters(main, "1", "The Lighthouse Keeper");
		assertTrue(book("The Lighthouse Keeper").getInt("views") >= before + 2);
	}

	@Test
	public void booksPageThatFailedLoadsOnTheNextPullUp() throws Exception {
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) screen(main(), 0, BookFragment.class).getView().findViewById(R.id.grvBook);
		final AdapterView<?> grv = (AdapterView<?>) grid.getRefreshableView();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 4;
			}
		}));
		// Takes the stub's HttpServer through reflection and removes its context. Requests then
		// fail with an HTTP error, which ErrorNetworkHandler reports with its general server
		// message.
		Field field = WebServiceStub.class.getDeclaredField("server");
		field.setAccessible(true);
		HttpServer server = (HttpServer) field.get(null);
		server.removeContext(WebServiceStub.CONTEXT);
		try {
			pull(grid, false);
			assertTrue(waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("The server returned an error");
				}
			}));
		} finally {
			// Put back in finally so that a failed assert here does not leave the backend broken
			// for later tests.
			server.createContext(WebServiceStub.CONTEXT, new WebServiceStub());
		}
		// The page that failed must be asked for again. It reaches 8 rows, not 12, so the failed
		// attempt was not counted as loaded.
		pull(grid, false);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 8;
			}
		}));
	}

	@Test
	public void newBooksNewestFirstAndTap() {
		MainSherkLockActivity main = main();
		View v = screen(main, 1, NewBookFragment.class).getView();
		final AdapterView<?> grv = grid(v);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 4;
			}
		}));
		// Newest first, so the newest book, with id 9, leads the grid.
		assertEquals("Island of Kites", title(grv, 0));
		assertSwitchesToList(v);
		grv.performItemClick(null, 0, 0);
		assertOpensChapters(main, "9", "Island of Kites");
	}

	@Test
	public void updatedBooksByLatestChapterPagedToTheEnd() throws Exception {
		// Kept as a controller so that the activity can be destroyed at the end.
		ActivityController<MainSherkLockActivity> controller = Robolectric.buildActivity(MainSherkLockActivity.class).setup();
		MainSherkLockActivity main = controller.get();
		View v = screen(main, 2, UpdatedBookFragment.class).getView();
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) v.findViewById(R.id.grvBook);
		final AdapterView<?> grv = grid(v);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 4;
			}
		}));
		assertEquals("The Lighthouse Keeper", title(grv, 0));
		// The no-data label must stay hidden once books are shown.
		assertEquals(View.GONE, v.findViewById(R.id.lblNoChappers).getVisibility());
		pull(grid, false);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 8;
			}
		}));
		pull(grid, false);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 9;
			}
		}));
		pull(grid, false);
		// Advances the main looper clock by more than a second before checking for the toast.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		assertEquals(main.getString(R.string.more_data), ShadowToast.getTextOfLatestToast());
		// Row 8 is the ninth and last book. Its id is fetched from the service by title, not fixed
		// in the test.
		String last = title(grv, 8);
		grv.performItemClick(null, 8, 8);
		assertOpensChapters(main, book(last).getString("id"), last);
		pull(grid, false); // and the screen is left within the second
		// Destroys the screen right after the last pull, then lets the looper run past the second.
		// Anything still posted by that pull runs after destroy and must not throw.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void mostViewedTapSearchButtonAndSwitch() throws Exception {
		MainSherkLockActivity main = main();
		View v = screen(main, 3, MostViewedFragment.class).getView();
		final AdapterView<?> grv = grid(v);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 4;
			}
		}));
		// The leading title is read from the screen and its id from the service, so the test does
		// not fix which book has the most views.
		String top = title(grv, 0);
		grv.performItemClick(null, 0, 0);
		assertOpensChapters(main, book(top).getString("id"), top);
		v.findViewById(R.id.btnTopRight).performClick();
		// The top right button must start the search screen.
		assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());
		assertSwitchesToList(v);
	}

	/**
	 * Valid only while the grid is showing: one click on btnChange flips the screen to the list.
	 */
	private static void assertSwitchesToList(View screen) {
		screen.findViewById(R.id.btnChange).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lsvBook).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.grvBook).getVisibility());
	}

	@Test
	public void categoryOpensItsBooksPagedAndTapOpensChapters() {
		MainSherkLockActivity main = main();
		final AdapterView<?> cats = (AdapterView<?>) screen(main, 4, CategoryFragment.class).getView().findViewById(R.id.grvCategory);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Three categories in the stub data. The first, "Adventure" with id "1", is the
				// one tapped below.
				return cats.getCount() == 3;
			}
		}));
		cats.performItemClick(null, 0, 0);
		Intent intent = next(main);
		assertEquals(BookByCategoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("categoryId"));
		assertEquals("Adventure", intent.getStringExtra("cateTitle"));

		// The activity is built from the exact intent the category tap started, so the extras
		// checked above are the ones it reads.
		Activity byCat = Robolectric.buildActivity(BookByCategoryActivity.class, intent).setup().get();
		assertEquals("Adventure", ((TextView) byCat.findViewById(R.id.lblTopTitle)).getText().toString());
		PullToRefreshBase<?> grid = (PullToRefreshBase<?>) byCat.findViewById(R.id.grvBook);
		final AdapterView<?> grv = (AdapterView<?>) grid.getRefreshableView();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grv.getCount() == 4;
			}
		}));
		pull(grid, false);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// This category has five books, so the second page brings only one more.
				return grv.getCount() == 5;
			}
		}));
		pull(grid, false);
		assertEquals(byCat.getString(R.string.more_data), ShadowToast.getTextOfLatestToast());
		// The fifth book of the category, at grid position 4, is the one with id 9.
		assertEquals("Island of Kites", title(grv, 4));
		grv.performItemClick(null, 4, 4);
		assertOpensChapters(byCat, "9", "Island of Kites");
	}

	@Test
	public void bookSearchRefusesEmptyKeyAndOpensResult() {
		// GlobalValue is set up before the search screen is built on its own, without the main
		// screen.
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		final ListView results = (ListView) search.findViewById(R.id.lsvSearch);
		View go = search.findViewById(R.id.btnSearhNormal);
		go.performClick();
		// An empty key must show the input_key_search toast and load nothing.
		assertEquals(search.getString(R.string.input_key_search), ShadowToast.getTextOfLatestToast());
		assertEquals(0, results.getCount());

		((EditText) search.findViewById(R.id.txtSearch)).setText("snow");
		go.performClick();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// "snow" matches one book in the stub data, and the error label must then stay
				// hidden.
				return results.getCount() == 1;
			}
		}));
		assertEquals(View.GONE, search.findViewById(R.id.lblError).getVisibility());
		results.performItemClick(null, 0, 0);
		assertOpensChapters(search, "4", "Footprints in the Snow");
	}

	@Test
	public void chapterListOpensReaderAndMarksChapterReadLast() {
		GlobalValue.constructor(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListChapterActivity.class)
				.putExtra("bookId", "1").putExtra("title", "The Lighthouse Keeper");
		// Kept as a controller so that the chapter screen can later be paused, restarted and
		// resumed around the other screens.
		ActivityController<ListChapterActivity> controller = Robolectric.buildActivity(ListChapterActivity.class, intent).setup();
		ListChapterActivity chapters = controller.get();
		final ListView lsv = (ListView) chapters.findViewById(R.id.lsvChapter);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Book 1 has five chapters and this list has no header row, so position 3 below is
				// the fourth chapter.
				return lsv.getCount() == 5;
			}
		}));
		assertEquals(View.GONE, chapters.findViewById(R.id.lblNoData).getVisibility());

		lsv.performItemClick(null, 3, 3);
		Intent reader = next(chapters);
		assertEquals(DetailBookActivity.class.getName(), reader.getComponent().getClassName());
		// pageIndex is passed as text and equals the tapped position.
		assertEquals("3", reader.getStringExtra("pageIndex"));
		// The tapped chapter is also stored in the shared GlobalValue.currentChapter.
		assertEquals("Part 4 - The Broken Window", GlobalValue.currentChapter.getTitle());

		controller.pause().stop();
		Activity detail = Robolectric.buildActivity(DetailBookActivity.class, reader).setup().get();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until no dialog is showing, so the reader has finished loading before it
				// is closed.
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		}));
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
		// Back on the chapter screen, only row 3 may have the chapterSelection colour. Every other
		// row must not.
		controller.restart().start().resume();
		int mark = Color.parseColor(chapters.getString(R.color.chapterSelection));
		for (int i = 0; i < 5; i++) {
			// Each row is built fresh through getView with a null view, so all five can be checked
			// whether or not they are on screen.
			View row = lsv.getAdapter().getView(i, null, lsv).findViewById(R.id.layoutRowChapter);
			int color = ((ColorDrawable) row.getBackground()).getColor();
			assertEquals("row " + i, i == 3, color == mark);
		}

		// a second chapter screen, e.g. from search, leaves the first one its own book's chapters
		controller.pause().stop();
		final ListChapterActivity other = Robolectric.buildActivity(ListChapterActivity.class,
				new Intent(intent).putExtra("bookId", "4")).setup().get();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Book 4 has three chapters, which replace the shared GlobalValue chapter list
				// while this screen is open.
				return ((ListView) other.findViewById(R.id.lsvChapter)).getCount() == 3;
			}
		}));
		other.onBackPressed();
		controller.restart().start().resume();
		// The first screen must still show book 1's five chapters after the other screen closes.
		assertEquals(5, lsv.getCount());
		assertEquals(View.GONE, chapters.findViewById(R.id.lblNoData).getVisibility());
		lsv.performItemClick(null, 1, 1);
		assertEquals("1", next(chapters).getStringExtra("pageIndex"));
		assertEquals("Part 2 - The Storm Rolls In", GlobalValue.currentChapter.getTitle());
		// After the tap, the shared GlobalValue.arrChapter must hold book 1's five chapters again,
		// not book 4's three.
		assertEquals(5, GlobalValue.arrChapter.size());

		chapters.findViewById(R.id.btnTopRight).performClick();
		assertEquals(SearchActivity.class.getName(), next(chapters).getComponent().getClassName());
	}

	private static MainSherkLockActivity main() {
		return Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
	}

	/**
	 * Opens a screen by clicking a row of the side menu, then returns the visible fragment of the
	 * given type. Rows 0 to 4 are books, new books, updated books, most viewed and categories. A
	 * fresh row view is passed as the clicked view. If no such fragment is visible, an
	 * AssertionError ends the test.
	 */
	private static <T extends Fragment> T screen(MainSherkLockActivity main, int row, Class<T> type) {
		ListView menu = (ListView) main.findViewById(R.id.lsvMenu);
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		// Lets the fragment change finish before the fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.isVisible()) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private static AdapterView<?> grid(View screen) {
		// Unwraps the grid inside the screen's grvBook widget.
		return (AdapterView<?>) ((PullToRefreshBase<?>) screen.findViewById(R.id.grvBook)).getRefreshableView();
	}

	/** A finger drag through the widget: down at the top of the list, up at its bottom. */
	private static void pull(PullToRefreshBase<?> widget, boolean down) {
		AbsListView inner = (AbsListView) widget.getRefreshableView();
		int dir = down ? -1 : 1; // first scrolled to the edge it is pulled past
		// The scrolling stops after 30 steps of 100 pixels, or earlier once the edge is reached.
		for (int i = 0; i < 30 && inner.canScrollList(dir); i++) {
			inner.scrollListBy(dir * 100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		float density = widget.getResources().getDisplayMetrics().density;
		// x is the middle of the width. y is the middle of the height, with a floor of 200dp so
		// that a widget with no size still leaves room for the drag.
		float x = Math.max(widget.getWidth(), 2) / 2f, y = Math.max(widget.getHeight(), 400 * density) / 2f;
		// The first move of 20dp passes the touch slop and starts the drag. The release at 150dp
		// passes the 60dp refresh threshold of PullToRefreshBase.
		float step = (down ? 1 : -1) * 20 * density, far = (down ? 1 : -1) * 150 * density;
		long t = SystemClock.uptimeMillis();
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + step, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + far, 0));
		widget.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + far, 0));
	}

	private static Intent next(Activity from) {
		// Each call takes the next started activity off the queue, so two calls check two
		// different starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", intent != null);
		return intent;
	}

	private static void assertOpensChapters(Activity from, String bookId, String title) {
		// Takes the next started activity, so it must be the chapter list of that book, with its
		// id and title as extras.
		Intent intent = next(from);
		assertEquals(ListChapterActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(bookId, intent.getStringExtra("bookId"));
		assertEquals(title, intent.getStringExtra("title"));
		final Dialog loading = ShadowDialog.getLatestDialog(); // view_book's, until its answer arrives
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !loading.isShowing();
			}
		}));
		// Counts this book's rows in the history table. The count must be exactly 1, even when the
		// same book was opened before in the same test.
		int inHistory = 0;
		for (Book book : DatabaseUtility.getListHistory(from)) {
			if (book.getId().equals(bookId)) {
				inHistory++;
			}
		}
		assertEquals(1, inHistory);
	}

	/** The title shown in row i. */
	private static String title(AdapterView<?> view, int i) {
		// getView with a null view builds a fresh row, so rows off screen can be read too. The
		// title is the first text the row shows.
		return TestSupport.shownTexts(view.getAdapter().getView(i, null, view)).get(0);
	}

	/** The book with that title as the web service holds it now (id, views). */
	private static JSONObject book(String title) throws Exception {
		String base = RuntimeEnvironment.getApplication().getString(R.string.server_backend_link);
		// Asks the searchbook service with the title as key and takes the first match. The title
		// must therefore be unique enough to come first.
		InputStream in = new URL(base + "searchbook?searchKey=" + URLEncoder.encode(title, "UTF-8")).openStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			return new JSONObject(body.toString("UTF-8")).getJSONArray("data").getJSONObject(0);
		} finally {
			// Closed in finally so that a JSON error does not leave the connection stream open.
			in.close();
		}
	}
}
