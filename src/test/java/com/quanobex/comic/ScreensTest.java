/*
 * Drives the side-menu screens end to end under Robolectric, starting from the launcher activity
 * held in main and building each next activity from the intent the previous one started. The web
 * service is started once per class in backend, and reset clears the app's static state before
 * each test. open, click, row and idle are the shared steps: a menu or list click is followed by
 * running the paused main looper, so posted work and fragment changes have finished before
 * anything is checked. JUnit makes a new instance for each test, so main starts null in every
 * test, and open builds the launcher when a test has not done so.
 */
package com.quanobex.comic;

import static com.quanobex.comic.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quanobex.comic.activity.DetailBookActivity;
import com.quanobex.comic.activity.ListChapterActivity;
import com.quanobex.comic.activity.MainSherkLockActivity;
import com.quanobex.comic.activity.OfflineActivity;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.fragment.PDFViewFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The side menu's screens: bookmarks, history, offline books, settings, feedback and about. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The launcher under test; tests that begin with open leave it to open to create.
	 */
	private MainSherkLockActivity main;

	@BeforeClass
	public static void backend() {
		// Runs once before any test of the class, so every test talks to the same running service.
		TestSupport.startBackend();
	}

	@Before
	public void reset() {
		// Without this, statics such as GlobalValue.book from an earlier test would carry over
		// into the next one.
		TestSupport.resetState();
	}

	@Test
	public void longPressInReaderBookmarksPdfChapterThatOpensAtItAfterRestartAndLongPressAgainRemovesIt() {
		main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
		tapFirstBook();
		// The intent comes from the tap on the first book, so the chapter screen opens for that
		// book.
		Activity chapters = Robolectric.buildActivity(ListChapterActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		final ListView chapterList = chapters.findViewById(R.id.lsvChapter);
		// Polls until the five chapters from the web service have arrived; checking right away
		// would see an empty adapter.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return chapterList.getAdapter().getCount() == 5;
			}
		}));
		// Position 1 is the second chapter, which later shows up as "Part 2 - The Storm Rolls In"
		// and as pageIndex "1".
		click(chapterList, 1);
		DetailBookActivity reader = Robolectric.buildActivity(DetailBookActivity.class, shadowOf(chapters).getNextStartedActivity())
				.setup().get();
		reader.findViewById(R.id.btnBookMark).performLongClick();
		assertEquals(main.getString(R.string.message_success_add_bookmark), ShadowToast.getTextOfLatestToast());

		// a new process: every static of the app starts unset
		TestSupport.resetState();
		// The controller is kept so the launcher can be paused and resumed at the end, which makes
		// the Bookmarks screen reload.
		ActivityController<MainSherkLockActivity> launcher = Robolectric.buildActivity(MainSherkLockActivity.class).setup();
		main = launcher.get();
		View screen = open(6);
		ListView list = screen.findViewById(R.id.lsvBookMark);
		// All statics were cleared just before this, so the single bookmark must have been read
		// back from storage that outlives them.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(TestSupport.shownTexts(row(list, 0)).contains("Part 2 - The Storm Rolls In"));
		click(list, 0);
		// Polls because the start of the activity may come only after work that the click queued.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(main).peekNextStartedActivity() != null;
			}
		}));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailBookActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("bookId"));
		// pageIndex is zero-based: "1" opens the second of five chapters, which the reader shows
		// as "2/5" below.
		assertEquals("1", next.getStringExtra("pageIndex"));
		reader = Robolectric.buildActivity(DetailBookActivity.class, next).setup().get();
		// Lets the reader's pending fragment work run before its page label and content fragment
		// are checked.
		idle();
		assertEquals("2/5", ((TextView) reader.findViewById(R.id.lblPageNumber)).getText().toString());
		assertTrue(reader.getSupportFragmentManager().findFragmentById(R.id.showContent) instanceof PDFViewFragment);
		// Save there keeps the chapter with the bookmark's cover
		final File cover = new File(GlobalValue.OFFLINE_FOLDER + "Part 2 - The Storm Rolls In.jpg");
		// Both files are deleted first, so the wait below can only succeed on a cover written by
		// this save.
		cover.delete();
		new File(GlobalValue.OFFLINE_FOLDER + "Part 2 - The Storm Rolls In.pdf").delete();
		reader.findViewById(R.id.btnBookMark).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Polls for a non-empty cover because the file appears only after work started by the
		// positive button.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cover.length() > 0;
			}
		}));

		reader.findViewById(R.id.btnBookMark).performLongClick();
		assertEquals(main.getString(R.string.message_success_delete_bookmark), ShadowToast.getTextOfLatestToast());
		// back on the launcher, the Bookmarks screen reloads
		launcher.pause().resume();
		// The same list object is checked, so resuming the launcher must refresh the existing
		// adapter in place.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lblNoBookmarks).getVisibility());
	}

	/** Waits for the Books screen's grid and taps its first book. */
	private void tapFirstBook() {
		final GridView books = TestSupport.booksGrid(main);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return books.getAdapter().getCount() > 0;
			}
		}));
		// Besides starting the chapter screen, the tap sets GlobalValue.book, which the history
		// test reads.
		click(books, 0);
	}

	@Test
	public void historyListsOpenedBookAndClearsAfterConfirmation() {
		main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
		tapFirstBook();
		String title = GlobalValue.book.getTitle();
		// Takes the chapter-screen intent off the queue, so the next getNextStartedActivity
		// returns the one from the history click.
		shadowOf(main).getNextStartedActivity();

		View screen = open(7);
		ListView list = screen.findViewById(R.id.lsvHistory);
		// Opening the book once leaves exactly one history row.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(TestSupport.shownTexts(row(list, 0)).contains(title));
		click(list, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ListChapterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(GlobalValue.book.getId(), next.getStringExtra("bookId"));

		View clear = screen.findViewById(R.id.btnClear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.message_histories), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirmation before the list, database and button are
		// checked.
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DatabaseUtility.getListHistory(main).size());
		assertEquals(View.GONE, clear.getVisibility());
		assertEquals(main.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void offlineListsSavedPdfOpensItAndDeletesItWithCover() throws Exception {
		File folder = new File(GlobalValue.OFFLINE_FOLDER);
		folder.mkdirs();
		// Empties the folder so the screen lists only the files written below.
		for (File f : folder.listFiles()) {
			f.delete();
		}
		// The three bytes are not a real PDF; the screen only needs a file of this name.
		File pdf = write(new File(folder, "Part 2 - The Storm Rolls In.pdf"));
		File jpg = new File(folder, "Part 2 - The Storm Rolls In.jpg");
		FileOutputStream out = new FileOutputStream(jpg);
		// Native graphics mode makes this a real 8 by 8 JPEG, so the cover can be decoded when the
		// row is built.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// Row 8 starts OfflineActivity rather than showing a fragment, so the view that open
		// returns is not used.
		open(8);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(OfflineActivity.class.getName(), start.getComponent().getClassName());
		OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, start).setup().get();
		ListView list = offline.findViewById(R.id.offlineListView);
		// The PDF and its same-named JPEG make a single row; the JPEG is not listed as a book of
		// its own.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(TestSupport.shownTexts(row(list, 0)).contains("Part 2 - The Storm Rolls In"));

		// no PDF viewer installed: a warning instead of an intent
		click(list, 0);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("No system PDF viewer"));
		assertEquals(null, shadowOf(offline).getNextStartedActivity());

		// Registers an activity for ACTION_VIEW with type application/pdf, so the second click
		// finds a viewer and sends an intent.
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "pdf.viewer";
		viewer.activityInfo.name = "pdf.viewer.View";
		shadowOf(offline.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setType("application/pdf"), viewer);
		click(list, 0);
		Intent view = shadowOf(offline).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(pdf), view.getData());
		assertEquals("application/pdf", view.getType());

		// The long-click listener is called directly, with the row built by row as its view.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is deleted until a button of the dialog is chosen.
		assertTrue(pdf.exists());
		// In this dialog the negative button is the one that deletes the book and its cover.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(pdf.exists());
		assertFalse(jpg.exists());
		assertEquals(0, list.getAdapter().getCount());
		// the folder is now empty: the rescan warns that there are no offline books
		assertEquals(offline.getString(R.string.error_offline),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsApplyStoresAndAppliesThemAndCacheIsCleared() throws Exception {
		main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
		// Stores a font that the spinner does not offer, so Apply has to write the entry that is
		// selected instead.
		GlobalValue.preferences.putFont("fonts/Gone.ttf");
		View screen = open(9);
		Spinner fonts = screen.findViewById(R.id.spnFont);
		assertEquals(1, fonts.getAdapter().getCount());
		assertEquals("Roboto-Light", fonts.getAdapter().getItem(0));

		((SeekBar) screen.findViewById(R.id.seekBarFont)).setProgress(40);
		// Moving the bar to 40 sets the sample text to size 29, the same value Apply later stores.
		assertEquals(29f, ((TextView) screen.findViewById(R.id.lblSample)).getTextSize(), 0.01f);
		((Switch) screen.findViewById(R.id.chkScreenOn)).setChecked(true);
		((Switch) screen.findViewById(R.id.sw_cache)).setChecked(true);
		// The keep-screen-on flag is still unset before Apply, so the switches alone change
		// nothing on the window.
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		screen.findViewById(R.id.btnApply).performClick();
		assertEquals(29f, GlobalValue.preferences.getFontSize(), 0.01f);
		assertEquals("fonts/Roboto-Light.ttf", GlobalValue.preferences.getFont());
		assertTrue(GlobalValue.preferences.isScreenOn());
		assertTrue(GlobalValue.preferences.isSaveCache());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(main.getString(R.string.update_font), ShadowToast.getTextOfLatestToast());

		// A file in the cache folder that shows whether clearing really removes files.
		File cached = write(new File(GlobalValue.CACHE_FOLDER, "chapter.pdf"));
		screen.findViewById(R.id.btnClearCache).performClick();
		// The clear-cache dialog is a custom layout, so it is read as the latest Dialog and its
		// buttons are found by id.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btnCancel).performClick();
		// Cancel has to leave the cache untouched.
		assertTrue(cached.exists());
		screen.findViewById(R.id.btnClearCache).performClick();
		ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btnOK).performClick();
		assertFalse(cached.exists());
		assertFalse(ask.isShowing());
		assertEquals(main.getString(R.string.delete_all), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackChecksFieldsInOrderThenSendsAndClearsForm() {
		View screen = open(10);
		int[] fields = { R.id.txtName, R.id.txtEmail, R.id.txtEmail, R.id.txtSubject, R.id.txtContent };
		String[] values = { "Ann", "ann", "ann@example.com", "Hello", "Nice app" };
		int[] messages = { R.string.message_name_empty, R.string.message_email_empty, R.string.message_email_wrong_format,
				R.string.message_subject_empty, R.string.message_content_empty };
		View send = screen.findViewById(R.id.btnSendFeedBack);
		for (int i = 0; i < fields.length; i++) {
			send.performClick();
			assertEquals(main.getString(messages[i]), ShadowToast.getTextOfLatestToast());
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		}
		// With every field valid, this press sends the feedback.
		send.performClick();
		// A ProgressDialog is also an AlertDialog and may be the latest while sending, so only a
		// shown non-progress dialog counts as the result.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && !(d instanceof ProgressDialog) && d.isShowing();
			}
		}));
		assertEquals(main.getString(R.string.message_send_feedback_successfully),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After success all four fields are emptied.
		for (int id : new int[] { R.id.txtName, R.id.txtEmail, R.id.txtSubject, R.id.txtContent }) {
			assertEquals("", ((EditText) screen.findViewById(id)).getText().toString());
		}
	}

	@Test
	public void aboutLinksOpenTheirAddressesInAViewer() {
		View screen = open(11);
		// Each pair is a link view and the string resource holding the address it has to open.
		int[][] links = { { R.id.lblLinkHome, R.string.about_link }, { R.id.lblLinkHomeWSP, R.string.about_link_WSP } };
		for (int[] link : links) {
			screen.findViewById(link[0]).performClick();
			// Each click has to start an ACTION_VIEW intent for that link's address.
			Intent view = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse(main.getString(link[1])), view.getData());
		}
	}

	/** Starts the launcher if needed, chooses the menu row and returns the screen it shows. */
	private View open(int row) {
		if (main == null) {
			main = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
		}
		// The row is chosen through the menu list, just as a tap on the side menu would choose it.
		click((ListView) main.findViewById(R.id.lsvMenu), row);
		idle();
		List<Fragment> shown = main.getSupportFragmentManager().getFragments();
		// The last fragment in the manager's list is taken as the screen the row just showed.
		return shown.get(shown.size() - 1).getView();
	}

	private static void click(AdapterView<?> list, int position) {
		// Uses the position as the row id as well.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a new row view from the adapter with no recycled view, rather than reading a
		// child that is on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static File write(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Any non-empty content will do; the tests only check that the file exists or is gone.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		return file;
	}

	private static void idle() {
		// Runs every task queued on Robolectric's paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
