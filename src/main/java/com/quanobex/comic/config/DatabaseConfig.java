/*
 * Fixed settings for the on-device SQLite file (folder, name, version) plus the table names used
 * in queries; the getters are instance methods, so callers need an instance.
 */
package com.quanobex.comic.config;

import android.annotation.SuppressLint;

public final class DatabaseConfig {
	private final int DB_VERSION = 3;
	private final String DB_NAME = "BookAppDb.sqlite";

	@SuppressLint("SdCardPath")
	public String getDatabasePath() {
		return "/data/data/com.biblecomicsonline.android/databases/";
	}

	public String getDatabaseName() {
		return DB_NAME;
	}

	public String getDatabaseFullPath() {
		// The folder path already ends with a slash, so the name is appended directly.
		return getDatabasePath() + DB_NAME;
	}

	public int getDatabaseVersion() {
		return DB_VERSION;
	}

	public static String TABLE_BOOK = "tblBook";
	public static String TABLE_CHAPTER = "tblChapter";
	public static String TABLE_HISTORY = "tblHistory";
	public static String TABLE_BOOK_MARK = "tblBookMark";
	public static String TABLE_QUOTE = "tblQuote";


}
