/*
 * Tests the chapter reader. Each case opens book 1's chapter list, taps a row and starts
 * DetailBookActivity with the intent that tap produced, so the reader gets the same extras and
 * global chapter state a user's tap would give. Depending on the chapter, the reader shows a
 * ContentFragment with text quotes, a PDFViewFragment or an EpubViewFragment, and the tests poll
 * with waitUntil or drain the main looper with idle until content appears. Before each test the
 * GlobalValue state is reset and the cache and offline folders are emptied, so files from one case
 * cannot satisfy another. Other cases cover page buttons, full screen, offline saving and
 * comments, where the http helper calls the backend directly to set up or check data.
 */
package com.quanobex.comic;

import static com.quanobex.comic.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanobex.comic.activity.CommentActivity;
import com.quanobex.comic.activity.DetailBookActivity;
import com.quanobex.comic.activity.ListChapterActivity;
import com.quanobex.comic.config.GlobalValue;
import com.quanobex.comic.fragment.ContentFragment;
import com.quanobex.comic.fragment.EpubViewFragment;
import com.quanobex.comic.fragment.PDFViewFragment;
import com.quanobex.comic.util.DownloadFileAsync;
import com.quanobex.comic.widget.ZoomView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The reader opened from book 1's chapter list, and the chapter's comments. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Book 1's title; it is sent with the chapter list intent and expected back in the comment
	 * screen's extras.
	 */
	private static final String BOOK = "The Lighthouse Keeper";
	/**
	 * Application context, set again in reset before each test.
	 */
	private Context app;

	@BeforeClass
	public static void backend() {
		TestSupport.startBackend();
	}

	@Before
	public void reset() {
		app = RuntimeEnvironment.getApplication();
		TestSupport.resetState();
		// Runs after resetState and before the folder paths, preferences and cover below are used.
		GlobalValue.constructor(app);
		// The cover that a book screen sets for the screens after it.
		GlobalValue.imagebook = app.getString(R.string.server_backend_link) + "files/cover1.png";
		// Deletes the files in both folders; listFiles returns null for a missing folder, which
		// the loop condition handles.
		for (String folder : new String[] { GlobalValue.CACHE_FOLDER, GlobalValue.OFFLINE_FOLDER }) {
			File[] files = new File(folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	@Test
	public void textChapterShowsTitleAndQuotesAndSendsViewCount() throws Exception {
		// Book 1's view count is read before the reader opens, so the last wait can see it rise.
		final int views = views();
		// With screen-on enabled in preferences, the reader window must carry FLAG_KEEP_SCREEN_ON.
		GlobalValue.preferences.setScreenOn(true);
		DetailBookActivity reader = openReader(0).get();
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ContentFragment content = (ContentFragment) shown(reader);
		final ZoomView quotes = (ZoomView) content.getView().findViewById(R.id.lsvQuote);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return quotes.getAdapter().getCount() == 3;
			}
		}));
		// Quote rows only become child views after a measure and layout pass, so the texts are
		// collected from a laid-out screen.
		List<String> texts = layOut(reader);
		assertTrue(texts.contains("Part 1 - Lamps at Dusk"));
		assertTrue(texts.contains("The lamp must never go dark, said the old keeper."));
		assertTrue(texts.contains("Far out at sea, a small boat answered with three flashes."));
		// Opening a text chapter sends a view-count request, so the count top_view reports must
		// grow past the earlier value.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return views() > views;
			}
		}));
	}

	@Test
	public void pdfChapterIsDownloadedAndShowsItsPages() {
		// Row 1 is a PDF chapter; pages are added to pdflayout once the file is in CACHE_FOLDER as
		// sample.pdf.
		DetailBookActivity reader = openReader(1).get();
		PDFViewFragment pdf = (PDFViewFragment) shown(reader);
		final ViewGroup layout = (ViewGroup) pdf.getView().findViewById(R.id.pdflayout);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return layout.getChildCount() > 0;
			}
		}));
		assertTrue(new File(GlobalValue.CACHE_FOLDER + "sample.pdf").isFile());
	}

	@Test
	public void pdfDownloadEndingAfterTheReaderClosedIsLeftUnshown() {
		final List<Runnable> downloads = new ArrayList<Runnable>();
		// Replaces the AsyncTask executor with one that only collects tasks, so the download is
		// held until after the reader is gone.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable download) {
				downloads.add(download);
			}
		});
		// The reader is paused, stopped and destroyed with exactly one download queued.
		openReader(1).pause().stop().destroy();
		assertEquals(1, downloads.size());
		// Running the held download after destroy must still write the file, and idle delivers its
		// completion to the closed reader without an exception.
		downloads.get(0).run();
		idle();
		assertTrue(new File(GlobalValue.CACHE_FOLDER + "sample.pdf").isFile());
	}

	@Test
	public void downloadOfAnAnswerWithoutLengthSucceeds() throws Exception {
		final byte[] body = Files.readAllBytes(new File("stubs/backend/files/sample.pdf").toPath());
		// A local server on a free loopback port that answers every path with the sample PDF.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 0); // chunked, with no Content-Length
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		try {
			final AtomicReference<String> result = new AtomicReference<String>();
			String url = "http://localhost:" + server.getAddress().getPort() + "/files/sample.pdf";
			// A plain Activity built through setup is passed to the download as its activity.
			new DownloadFileAsync(Robolectric.buildActivity(Activity.class).setup().get(), url, GlobalValue.CACHE_FOLDER,
					new DownloadFileAsync.DownloadListener() {
						@Override
						public void onSuccess() {
							result.set("success");
						}

						@Override
						public void onError() {
							result.set("error");
						}
					}).execute();
			assertTrue(waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return result.get() != null;
				}
			}));
			// The written file must match the served body byte for byte, even though the answer
			// gave no length up front.
			assertEquals("success", result.get());
			assertArrayEquals(body, Files.readAllBytes(new File(GlobalValue.CACHE_FOLDER + "sample.pdf").toPath()));
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void epubChapterShowsFirstSectionInOnePanelAndKeepsState() {
		// Row 2 is an EPUB chapter; the controller is kept so the test can pause and resume the
		// reader.
		ActivityController<DetailBookActivity> controller = openReader(2);
		EpubViewFragment epub = (EpubViewFragment) shown(controller.get());
		final ViewGroup main = (ViewGroup) epub.getView().findViewById(R.id.MainLayout);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.getChildCount() > 0;
			}
		}));
		// Only one section is shown at a time, in a WebView inside MainLayout's single child;
		// shownSection asserts that there is one child.
		assertTrue(shownSection(epub).contains("The first section of the sample chapter."));

		// Pausing stores the EPUB file path in the activity's private preferences under
		// epubBookPath0.
		controller.pause();
		assertEquals(GlobalValue.CACHE_FOLDER + "sample.epub",
				controller.get().getPreferences(Context.MODE_PRIVATE).getString("epubBookPath0", null));
		// After resume and a looper drain, the HTML loaded into the panel must contain Section
		// One.
		controller.resume();
		idle();
		assertTrue(shownSection(epub).contains("Section One"));
	}

	@Test
	public void pageButtonsMoveThroughChaptersWithLabel() {
		// Starts at chapter 4 of 5, where all four page buttons are visible.
		DetailBookActivity reader = openReader(3).get();
		assertPage(reader, "4/5", true, true, "Part 4 - The Broken Window");
		reader.findViewById(R.id.btnNextPage).performClick();
		// On the last chapter next and last turn invisible, and another press on next leaves the
		// page unchanged.
		assertPage(reader, "5/5", true, false, "Part 5 - The Stranger");
		reader.findViewById(R.id.btnNextPage).performClick();
		assertPage(reader, "5/5", true, false, "Part 5 - The Stranger");
		// First page jumps to chapter 1 and hides first and previous; pressing previous there
		// changes nothing.
		reader.findViewById(R.id.btnFirstPage).performClick();
		assertPage(reader, "1/5", false, true, "Part 1 - Lamps at Dusk");
		reader.findViewById(R.id.btnPrevious).performClick();
		assertPage(reader, "1/5", false, true, "Part 1 - Lamps at Dusk");
		// Last page jumps straight to 5/5, and previous then steps back one chapter to 4/5.
		reader.findViewById(R.id.btnLastPage).performClick();
		assertPage(reader, "5/5", true, false, "Part 5 - The Stranger");
		reader.findViewById(R.id.btnPrevious).performClick();
		assertPage(reader, "4/5", true, true, "Part 4 - The Broken Window");
	}

	@Test
	public void fullScreenHidesBarsAndBackRestoresThem() {
		ActivityController<DetailBookActivity> controller = openReader(0);
		DetailBookActivity reader = controller.get();
		// Full screen hides the header, footer and ad banner, and back then brings them back
		// instead of closing the reader.
		reader.findViewById(R.id.btnFullScreen).performClick();
		assertBars(reader, View.GONE);
		reader.onBackPressed();
		assertBars(reader, View.VISIBLE);
		assertFalse(reader.isFinishing());

		// Turning to landscape is expected to enter full screen without a button press, including
		// the window's FLAG_FULLSCREEN flag.
		Configuration land = new Configuration(reader.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(land);
		assertBars(reader, View.GONE);
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The first back leaves full screen; only the second back, with the bars already shown,
		// finishes the activity.
		reader.onBackPressed();
		assertBars(reader, View.VISIBLE);
		assertFalse(reader.isFinishing());
		reader.onBackPressed();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void offlineDownloadSavesShownChaptersPdfAndCoverOnlyWhenAllowed() throws Exception {
		// Opens the PDF chapter, then moves on to the next chapter, the EPUB one, and waits for
		// its panel.
		DetailBookActivity reader = openReader(1).get();
		final View download = reader.findViewById(R.id.btnBookMark);
		reader.findViewById(R.id.btnNextPage).performClick();
		final ViewGroup epub = (ViewGroup) shown(reader).getView().findViewById(R.id.MainLayout);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return epub.getChildCount() > 0;
			}
		}));
		// On the EPUB chapter the download button only toasts no_download and keeps the inactive
		// icon.
		download.performClick();
		assertEquals(app.getString(R.string.no_download), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_download, icon(download));

		// Back on the PDF chapter the same button asks for confirmation, and the positive button
		// starts the save.
		reader.findViewById(R.id.btnPrevious).performClick();
		download.performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The icon changes to ic_download_active once the save completes.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return icon(download) == R.drawable.ic_download_active;
			}
		}));
		// Saved files are named after the chapter title in OFFLINE_FOLDER, with .pdf for the
		// chapter and .jpg for the cover.
		File pdf = new File(GlobalValue.OFFLINE_FOLDER + "Part 2 - The Storm Rolls In.pdf");
		final File cover = new File(GlobalValue.OFFLINE_FOLDER + "Part 2 - The Storm Rolls In.jpg");
		// The saved PDF must match the backend's sample file byte for byte; the cover arrives
		// separately, so the test waits until it is non-empty.
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/sample.pdf").toPath()), Files.readAllBytes(pdf.toPath()));
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cover.length() > 0;
			}
		}));
		// A second press on a saved chapter only toasts book_saved.
		download.performClick();
		assertEquals(app.getString(R.string.book_saved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentsAreListedAddedAndEmptyOnesRefused() throws Exception {
		// A nanosecond stamp makes the comment texts unique, so comments left on the backend by
		// earlier runs cannot match.
		final String stamp = String.valueOf(System.nanoTime());
		// Posts a comment through the backend route first, so the list has an entry when the
		// screen opens.
		http("addcomment?chapterId=1&bookId=1&status=1&name=Ann&content=" + URLEncoder.encode("Earlier " + stamp, "UTF-8"));
		DetailBookActivity reader = openReader(0).get();
		// The comment button starts CommentActivity with the chapter id, book id and book title as
		// extras.
		reader.findViewById(R.id.btnComment).performClick();
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("chapterId"));
		assertEquals("1", next.getStringExtra("bookId"));
		assertEquals(BOOK, next.getStringExtra("bookTitle"));
		final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, next).setup().get();
		final ListView list = (ListView) comments.findViewById(R.id.lsvComment);
		// The list fills asynchronously; every poll lays the screen out again so new rows become
		// views.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return layOut(comments).contains("Earlier " + stamp);
			}
		}));

		EditText name = (EditText) comments.findViewById(R.id.txtName);
		EditText text = (EditText) comments.findViewById(R.id.txtContent);
		View send = comments.findViewById(R.id.btnSendComment);
		name.setText("Bob");
		text.setText("New " + stamp);
		send.performClick();
		// After sending, the new comment must show up; each poll lays the screen out before
		// reading the list's rows.
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				layOut(comments);
				return TestSupport.shownTexts(list).contains("New " + stamp);
			}
		}));
		// The newest comment is the list's first child: its first text is the name, and one of its
		// texts is the just_now label.
		List<String> top = TestSupport.shownTexts(list.getChildAt(0));
		assertEquals("Bob", top.get(0));
		assertTrue(top.contains(app.getString(R.string.just_now)));

		// A name holding only a space is refused with the comment_name_empty toast.
		name.setText(" ");
		text.setText("Nameless " + stamp);
		send.performClick();
		assertEquals(app.getString(R.string.comment_name_empty), ShadowToast.getTextOfLatestToast());
		name.setText("Bob");
		// An empty comment text is refused with the comment_content_empty toast.
		text.setText("");
		send.performClick();
		assertEquals(app.getString(R.string.comment_content_empty), ShadowToast.getTextOfLatestToast());
		// After the looper drains, the backend's comment list must not hold the nameless comment,
		// so the refused send stored nothing.
		idle();
		assertFalse(http("comment?chapterId=1&page=0").contains("Nameless " + stamp));
	}

	/** Opens book 1's chapter list, taps the row and starts the reader with the intent it sent. */
	private ActivityController<DetailBookActivity> openReader(int position) {
		// The chapter list is started with bookId and title extras; the reader is then built from
		// whatever intent the tapped row sends.
		Intent intent = new Intent(app, ListChapterActivity.class).putExtra("bookId", "1").putExtra("title", BOOK);
		ListChapterActivity chapters = Robolectric.buildActivity(ListChapterActivity.class, intent).setup().get();
		final ListView list = (ListView) chapters.findViewById(R.id.lsvChapter);
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Book 1's list is expected to hold five chapters before a row is tapped.
				return list.getAdapter().getCount() == 5;
			}
		}));
		// Clicks the row through the shadow, so the list's item click listener runs with that
		// position.
		shadowOf(list).performItemClick(position);
		Intent next = shadowOf(chapters).getNextStartedActivity();
		assertEquals(DetailBookActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<DetailBookActivity> reader = Robolectric.buildActivity(DetailBookActivity.class, next).setup();
		// Drains the main looper so fragments committed during setup are attached before the
		// caller looks for them.
		idle();
		return reader;
	}

	private static void idle() {
		// Runs the tasks that are due now on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(DetailBookActivity reader) {
		idle();
		// Idles first so any pending fragment transaction for the content area has run.
		return reader.getSupportFragmentManager().findFragmentById(R.id.showContent);
	}

	private static List<String> layOut(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		// Measures the whole window at exactly 480 by 1600 pixels and lays it out, so list views
		// create their rows.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 1600);
		return TestSupport.shownTexts(screen);
	}

	private static void assertPage(DetailBookActivity reader, String label, boolean back, boolean forward, String title) {
		Fragment content = shown(reader);
		assertEquals(label, ((TextView) reader.findViewById(R.id.lblPageNumber)).getText().toString());
		// Hidden page buttons are expected as INVISIBLE, not GONE, with the back pair and the
		// forward pair each changing together.
		int b = back ? View.VISIBLE : View.INVISIBLE;
		int f = forward ? View.VISIBLE : View.INVISIBLE;
		assertEquals(b, reader.findViewById(R.id.btnFirstPage).getVisibility());
		assertEquals(b, reader.findViewById(R.id.btnPrevious).getVisibility());
		assertEquals(f, reader.findViewById(R.id.btnNextPage).getVisibility());
		assertEquals(f, reader.findViewById(R.id.btnLastPage).getVisibility());
		assertEquals(title, ((TextView) content.getView().findViewById(R.id.lblTitle)).getText().toString());
	}

	private static void assertBars(DetailBookActivity reader, int visibility) {
		assertEquals(visibility, reader.findViewById(R.id.llHeader).getVisibility());
		assertEquals(visibility, reader.findViewById(R.id.layoutFooter).getVisibility());
		assertEquals(visibility, reader.findViewById(R.id.layoutAdmobBanner).getVisibility());
	}

	private static String shownSection(EpubViewFragment epub) {
		ViewGroup main = (ViewGroup) epub.getView().findViewById(R.id.MainLayout);
		assertEquals(1, main.getChildCount());
		// The WebView is the first child of MainLayout's single panel, and the shadow returns the
		// HTML last loaded into it.
		WebView web = (WebView) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static int icon(View view) {
		// The resource id the background drawable was built from, which tells ic_download and
		// ic_download_active apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private String http(String route) throws Exception {
		// Opens the route under the backend base URL and reads the whole body as one token,
		// because the \A delimiter matches only at the start of input.
		Scanner in = new Scanner(new URL(app.getString(R.string.server_backend_link) + route).openStream(), "UTF-8");
		try {
			return in.useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Book 1's view count as the stand-in's top_view reports it. */
	private int views() throws Exception {
		// Matches book 1's entry in the top_view JSON and its views number; no opening brace may
		// come between id and views, so the match stays within that one object.
		Matcher m = Pattern.compile("\"id\":\"1\",[^{]*?\"views\":(\\d+)").matcher(http("top_view?page=0"));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}
}
