/*
 * Exercises the data layer under Robolectric: the SQLite helpers in DatabaseUtility and
 * PrepareStatement, the Volley calls in HttpGet and ModelManager, the parser and error helpers
 * that take their answers, and a few small utilities. The backend is started once per class, and
 * every test begins with TestSupport.resetState. Network answers come back on callbacks, so each
 * network test stores the callback's value in an AtomicReference and polls it with waitUntil
 * before asserting anything.
 */
package com.quanobex.comic;

import static com.quanobex.comic.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.quanobex.comic.database.DatabaseUtility;
import com.quanobex.comic.database.PrepareStatement;
import com.quanobex.comic.modelmanager.ErrorNetworkHandler;
import com.quanobex.comic.modelmanager.ModelManager;
import com.quanobex.comic.modelmanager.ModelManagerListener;
import com.quanobex.comic.modelmanager.ParameterFactory;
import com.quanobex.comic.modelmanager.ParserUtility;
import com.quanobex.comic.object.Book;
import com.quanobex.comic.object.BookMark;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.util.AES;
import com.quanobex.comic.util.IntegerUtils;
import com.quanobex.comic.util.Utilities;
import com.quanobex.comic.volleynetwork.HttpError;
import com.quanobex.comic.volleynetwork.HttpGet;
import com.quanobex.comic.volleynetwork.HttpListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The local database, the network layer into the parser, error paths and the helper calls. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	@BeforeClass
	public static void backend() {
		// Runs in @BeforeClass, so the backend is up before any test in the class sends a request.
		TestSupport.startBackend();
	}

	/**
	 * The Robolectric application context; every DatabaseUtility call takes it to reach the
	 * database.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Runs before each test; the history test's first assertion expects book 3 to be absent,
		// which relies on earlier rows not being carried over.
		TestSupport.resetState();
	}

	@Test
	public void historyKeepsDescriptionInsertsOnceAndClears() {
		Book book = new Book();
		book.setId("3");
		book.setTitle("The Silent Clock");
		book.setAuthor("Clara Voss");
		book.setPublisher("Nightshade Publishing");
		book.setImage("cover3.png");
		book.setDesc("A stopped clock hides the answer to a village riddle.");

		// insertHistory returns true the first time and false for the same book id, so history
		// holds one row per book id rather than one per call.
		assertFalse(DatabaseUtility.checkExistsBook(context, "3"));
		assertTrue(DatabaseUtility.insertHistory(context, book));
		assertFalse(DatabaseUtility.insertHistory(context, book));
		assertTrue(DatabaseUtility.checkExistsBook(context, "3"));
		List<Book> history = DatabaseUtility.getListHistory(context);
		assertEquals(1, history.size());
		assertEquals("The Silent Clock", history.get(0).getTitle());
		// The history rows read back must carry the description as well as the title.
		assertEquals("A stopped clock hides the answer to a village riddle.", history.get(0).getDesc());

		// After clearHistory the list is empty and checkExistsBook for the same id turns false
		// again.
		assertTrue(DatabaseUtility.clearHistory(context));
		assertTrue(DatabaseUtility.getListHistory(context).isEmpty());
		assertFalse(DatabaseUtility.checkExistsBook(context, "3"));
	}

	@Test
	public void bookmarksNewestFirstSkipNoChapterAndRemove() {
		// The fourth argument is the chapter id that checkChapterisBookMark and removeBookMark
		// take later; the second call uses chapter id "0".
		assertTrue(DatabaseUtility.addBookMark(context, "1", 0, "1", "2", "The Lighthouse Keeper",
				"Part 1 - Lamps at Dusk", "cover1.png"));
		assertTrue(DatabaseUtility.addBookMark(context, "1", 0, "0", "0", "The Lighthouse Keeper",
				"no chapter", "cover1.png"));
		assertTrue(DatabaseUtility.addBookMark(context, "1", 2, "28", "1", "The Lighthouse Keeper",
				"Part 4 - The Broken Window", "cover1.png"));

		// The list comes back newest first and leaves out the entry with chapter id "0", so three
		// inserts give two rows with chapter 28's title first.
		List<BookMark> marks = DatabaseUtility.getListBookMarkChapters(context);
		assertEquals(Arrays.asList("Part 4 - The Broken Window", "Part 1 - Lamps at Dusk"),
				Arrays.asList(marks.get(0).getChapterTitle(), marks.get(1).getChapterTitle()));
		assertEquals(2, marks.size());

		// The lookup needs both ids to match: chapter 28 under book "2" is not a bookmark.
		assertTrue(DatabaseUtility.checkChapterisBookMark(context, "1", "28"));
		assertFalse(DatabaseUtility.checkChapterisBookMark(context, "2", "28"));
		// Removing book 1, chapter 28 leaves only the chapter 1 mark.
		assertTrue(DatabaseUtility.removeBookMark(context, "1", "28"));
		assertFalse(DatabaseUtility.checkChapterisBookMark(context, "1", "28"));
		assertEquals(1, DatabaseUtility.getListBookMarkChapters(context).size());
	}

	@Test
	public void chapterSearchKeyWithQuoteCharacterFindsTitle() {
		// The chapter row goes in through bound parameters, so the apostrophe in the title is
		// stored as plain data.
		assertTrue(new PrepareStatement(context).query(
				"insert into tblChapter(id,bookId,title,offlineview) values(?,?,?,?)",
				new Object[] { 99, 1, "The Keeper's Lamp", 0 }));
		// the quote stays inside the key's one literal
		assertEquals(Arrays.asList("99"), ids(DatabaseUtility.searchChapterByTitleAndContent(context, "Keeper's")));
	}

	@Test
	public void serverDownReachesHttpErrorAndProcessErrorToasts() {
		// Holds the error the HttpError callback receives, so the polling loop can see when the
		// request has finished.
		final AtomicReference<VolleyError> failure = new AtomicReference<VolleyError>();
		// Nothing listens on port 1 of localhost, so the request is expected to fail with a
		// connection error and never give an answer.
		new HttpGet(context, "http://localhost:1/", null, false, new HttpListener() {
			@Override
			public void onHttpRespones(Object data) {
				throw new AssertionError("answer from a closed port");
			}
		}, new HttpError() {
			@Override
			public void onHttpError(VolleyError error) {
				failure.set(error);
			}
		});
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return failure.get() != null;
			}
		}));
		// A refused connection reaches the callback as NoConnectionError, and processError turns
		// that into the no-network toast.
		assertTrue(failure.get() instanceof NoConnectionError);

		ErrorNetworkHandler.processError(context, failure.get());
		String noNetwork = ShadowToast.getTextOfLatestToast();
		assertTrue(noNetwork, noNetwork.contains("network connection"));

		// A null error still produces a toast, and its text differs from the no-network message.
		ErrorNetworkHandler.processError(context, null);
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNotEquals(noNetwork, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void errorStatusIsSeenByParsers() {
		// Either the success body or the error lands here; the cast to String below means a
		// VolleyError arriving instead fails the test.
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		// For book id 999 the backend's answer is expected to be a body containing ERROR,
		// delivered through onSuccess.
		ModelManager.getCountViewBook(context, "999", false, listener(answer));
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer.get() != null;
			}
		}));

		String body = (String) answer.get();
		assertTrue(body, body.contains("ERROR"));
		// Each parser must read that body as a failure: isSuccessStatus is false, the book list is
		// empty and the page total is 0.
		assertFalse(ParserUtility.isSuccessStatus(body));
		assertTrue(ParserUtility.parseListBooks(body).isEmpty());
		assertEquals(0, ParserUtility.getTotalBookPage(body));
	}

	@Test
	public void helperCalls() {
		// A 16-byte key, the size AES-128 takes; the two-byte iv is passed to AES.encrypt as it
		// is.
		byte[] key = "0123456789abcdef".getBytes();
		byte[] iv = "iv".getBytes();
		byte[] secret = AES.encrypt("chapter text".getBytes(), key, iv);
		assertFalse(Arrays.equals("chapter text".getBytes(), secret));
		assertEquals("chapter text", new String(AES.decrypt(secret, key, iv)));
		// Decrypting with a different 16-byte key returns null rather than throwing.
		assertNull(AES.decrypt(secret, "fedcba9876543210".getBytes(), iv));

		ArrayList<Chapter> chapters = new ArrayList<Chapter>();
		for (String id : new String[] { "5", "7", "9" }) {
			Chapter chapter = new Chapter();
			chapter.setId(id);
			chapters.add(chapter);
		}
		// getPosition gives the ids of the chapters on either side of the given id: for 7 in [5,
		// 7, 9] it returns {5, 9}.
		assertArrayEquals(new int[] { 5, 9 }, IntegerUtils.getPosition(chapters, 7));
		// At the ends the missing neighbour is the chapter itself (5 gives {5, 7}, 9 gives {7,
		// 9}), an id not in the list gives {0, 0}, and a one-chapter list gives {9, 9}.
		assertArrayEquals(new int[] { 5, 7 }, IntegerUtils.getPosition(chapters, 5));
		assertArrayEquals(new int[] { 7, 9 }, IntegerUtils.getPosition(chapters, 9));
		assertArrayEquals(new int[] { 0, 0 }, IntegerUtils.getPosition(chapters, 8));
		assertArrayEquals(new int[] { 9, 9 }, IntegerUtils.getPosition(new ArrayList<Chapter>(chapters.subList(2, 3)), 9));

		// The parameters come in a fixed order (app, device_id, registration_id, app_version),
		// with the given id third and the version "1.0".
		List<NameValuePair> params = ParameterFactory.createRegistrationIdParams(context, "reg-1");
		assertEquals(Arrays.asList("app", "device_id", "registration_id", "app_version"),
				Arrays.asList(params.get(0).getName(), params.get(1).getName(), params.get(2).getName(),
						params.get(3).getName()));
		assertEquals("reg-1", params.get(2).getValue());
		assertEquals("1.0", params.get(3).getValue());

		Utilities utilities = new Utilities();
		// 3725000 ms is 3725 s, or 1 h 2 min 5 s, shown as 1:02:05 with minutes and seconds padded
		// to two digits.
		assertEquals("1:02:05", utilities.milliSecondsToTimer(3725000));
		// 30000 of 120000 ms is a quarter, so 25 percent.
		assertEquals(25, utilities.getProgressPercentage(30000, 120000));
		// The expected 1000 fits whole-number steps: 3999 ms becomes 3 s, half of that becomes 1
		// s, and that is returned as 1000 ms.
		assertEquals(1000, utilities.progressToTimer(50, 3999));
	}

	/**
	 * Sends both callbacks into one reference: success stores the answer, and error stores the
	 * VolleyError or the text "null error", so even a null error ends the wait.
	 */
	private static ModelManagerListener listener(final AtomicReference<Object> answer) {
		return new ModelManagerListener() {
			@Override
			public void onSuccess(Object object) {
				answer.set(object);
			}

			@Override
			public void onError(VolleyError error) {
				answer.set(error == null ? "null error" : error);
			}
		};
	}

	/**
	 * Collects chapter ids in list order, so a search result can be compared with a plain list.
	 */
	private static List<String> ids(List<Chapter> chapters) {
		List<String> ids = new ArrayList<String>();
		for (Chapter chapter : chapters) {
			ids.add(chapter.getId());
		}
		return ids;
	}
}
