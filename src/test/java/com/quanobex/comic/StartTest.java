/*
 * Starts the launcher against the web service started in backend, waits until its Books grid holds
 * four books, then measures and lays out the whole window at 480 by 800. It checks that the
 * visible texts include the Books menu title and a book title, prints them, and draws the window
 * into a PNG file.
 */
package com.quanobex.comic;

import static com.quanobex.comic.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quanobex.comic.activity.MainSherkLockActivity;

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
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher opens on the Books screen filled from the web service. Run alone
 * (README) it is the app's start: it prints what the screen shows and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@BeforeClass
	public static void backend() {
		TestSupport.startBackend();
	}

	@Before
	public void reset() {
		TestSupport.resetState();
	}

	@Test
	public void startShowsBooksScreenFilledFromWebService() throws Exception {
		// setup carries the launcher through create, start and resume, which begins loading the
		// books.
		final MainSherkLockActivity activity = Robolectric.buildActivity(MainSherkLockActivity.class).setup().get();
		assertTrue(waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Four is the number of books the web service returns; an earlier check would see
				// a partly filled grid.
				return TestSupport.booksGrid(activity).getAdapter().getCount() == 4;
			}
		}));

		View screen = activity.getWindow().getDecorView();
		// The window has no size until it is measured and laid out, and both the text walk and the
		// drawing need that layout.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		List<String> texts = TestSupport.shownTexts(screen);
		System.out.println("Screen shows: " + texts);
		assertTrue(texts.contains(activity.getString(R.string.menuBook)));
		assertTrue(texts.contains("The Lighthouse Keeper"));

		// The bitmap matches the 480 by 800 layout, so the whole window fits.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the test run.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
