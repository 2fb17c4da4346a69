package com.quanobex.comic.epub;

import android.content.SharedPreferences;

import com.quanobex.comic.R;
import com.quanobex.comic.fragment.EpubViewFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * Keeps which book and section each panel of an EpubViewFragment shows, and puts one SplitPanel
 * per open book into the fragment.
 */
public class EpubNavigator {

	private static final String KEY_PATH = "epubBookPath";
	private static final String KEY_SECTION = "epubBookSection";

	private EpubViewFragment fragment;
	private String[] paths;
	private int[] sections;
	private SplitPanel[] views;

	/**
	 * Sized once; every panel index passed in must lie from 0 to numberOfBooks - 1.
	 */
	public EpubNavigator(int numberOfBooks, EpubViewFragment fragment) {
		this.fragment = fragment;
		paths = new String[numberOfBooks];
		sections = new int[numberOfBooks];
		views = new SplitPanel[numberOfBooks];
	}

	/**
	 * Shows the book at path in panel index. The same book again keeps its section; another book
	 * starts at its first section. A panel already showing replaces its content.
	 */
	public boolean openBook(String path, int index) {
		// path must not be null; an empty slot holds null, so a first open always starts at
		// section 0.
		if (!path.equals(paths[index])) {
			sections[index] = 0;
		}
		paths[index] = path;
		return showSection(index);
	}

	private boolean showSection(int index) {
		String data;
		try {
			data = readSection(paths[index], sections[index]);
		} catch (IOException e) {
			fragment.errorMessage(fragment.getString(R.string.error_LoadPage));
			return false;
		}
		// A panel is created only after its first section is read, so a failed first read leaves
		// the slot without a panel.
		if (views[index] == null) {
			views[index] = new SplitPanel();
			// The section is handed over before the panel is added, so onCreateView finds it
			// ready.
			views[index].showSection(data);
			fragment.addPanel(views[index]);
		} else {
			views[index].showSection(data);
		}
		return true;
	}

	/**
	 * The XHTML of a section in reading order (the spine, else the book's contents); an index past
	 * the end gives the last section.
	 */
	private static String readSection(String path, int section) throws IOException {
		// The whole book is parsed again each time a section is read.
		InputStream in = new FileInputStream(path);
		Book book;
		try {
			book = new EpubReader().readEpub(in);
		} finally {
			in.close();
		}
		Resource resource = null;
		if (book.getSpine().size() > 0) {
			// Example: with 5 spine entries, section 7 reads entry 4, the last one.
			resource = book.getSpine().getResource(Math.min(section, book.getSpine().size() - 1));
		} else {
			List<Resource> contents = book.getContents();
			if (contents.size() > 0) {
				resource = contents.get(Math.min(section, contents.size() - 1));
			}
		}
		if (resource == null) {
			throw new IOException("The book has no sections: " + path);
		}
		// Text is decoded as UTF-8 when the resource names no encoding.
		String encoding = resource.getInputEncoding() != null ? resource.getInputEncoding() : "UTF-8";
		return new String(resource.getData(), encoding);
	}

	public void saveState(SharedPreferences.Editor editor) {
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null) {
				editor.putString(KEY_PATH + i, paths[i]);
				editor.putInt(KEY_SECTION + i, sections[i]);
			} else {
				// Removing the keys stops an empty panel from coming back with values saved
				// earlier.
				editor.remove(KEY_PATH + i);
				editor.remove(KEY_SECTION + i);
			}
		}
	}

	/**
	 * Reads the saved book and section of each panel. Returns false when a saved book file is gone,
	 * for example after the cache was cleared; that panel is then left empty.
	 */
	public boolean loadState(SharedPreferences preferences) {
		boolean ok = true;
		for (int i = 0; i < paths.length; i++) {
			String path = preferences.getString(KEY_PATH + i, null);
			if (path != null && !new File(path).isFile()) {
				path = null;
				ok = false;
			}
			paths[i] = path;
			// An empty panel always restores at section 0.
			sections[i] = path != null ? preferences.getInt(KEY_SECTION + i, 0) : 0;
		}
		return ok;
	}

	/**
	 * Restores the saved state and shows a panel for every book in it.
	 */
	public void loadViews(SharedPreferences preferences) {
		// A false result is not acted on here; panels whose file is gone are simply not shown.
		loadState(preferences);
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null) {
				// A failed read has already shown its error message through the fragment.
				showSection(i);
			}
		}
	}
}
