/*
 * Static helpers for the local SQLite data: chapters, quotes, bookmarks and reading history. Each
 * method creates a new PrepareStatement and builds its condition or SQL from the DatabaseConfig
 * table names. It passes a mapper to select or a binder to insert. Lookups return a list, the
 * first match or null, or a boolean for whether any row exists. Writes return PrepareStatement's
 * boolean.
 */
package com.quanobex.comic.database;

import static com.quanobex.comic.config.DatabaseConfig.TABLE_BOOK_MARK;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_CHAPTER;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_HISTORY;
import static com.quanobex.comic.config.DatabaseConfig.TABLE_QUOTE;

import android.content.Context;
import android.database.DatabaseUtils;

import com.quanobex.comic.database.binder.BookBinder;
import com.quanobex.comic.database.mapper.BookMapper;
import com.quanobex.comic.database.mapper.BookMarkMapper;
import com.quanobex.comic.database.mapper.ChapterMapper;
import com.quanobex.comic.database.mapper.QuoteMapper;
import com.quanobex.comic.object.Book;
import com.quanobex.comic.object.BookMark;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.object.Quote;

import java.util.ArrayList;

public final class DatabaseUtility {
	/**
	 * Makes a quoted SQL literal for string-built conditions: sqlEscapeString wraps the value in
	 * single quotes and doubles any inner ones, so it's becomes 'it''s'; null becomes the keyword
	 * NULL.
	 */
	private static String literal(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

	public static ArrayList<Chapter> getListChaptersbyBook(Context context,
			String bookId) {
		PrepareStatement statement = new PrepareStatement(context);
		// The ordering is carried in the condition text after the bookId test.
		return (ArrayList) statement.select(TABLE_CHAPTER, "*", "bookId="
				+ literal(bookId) + " order by id", new ChapterMapper());
	}

	public static ArrayList<BookMark> getListBookMarkChapters(Context context) {
		PrepareStatement statement = new PrepareStatement(context);
		// Lists only bookmarks that point at a chapter (chapterId above 0), newest id first.
		return (ArrayList) statement.select(TABLE_BOOK_MARK, "*",
				"chapterId>0 order by id DESC", new BookMarkMapper());
	}

	public static ArrayList<Chapter> searchChapterByTitleAndContent(
			Context context, String keyword) {
		PrepareStatement statement = new PrepareStatement(context);
		// Quotes are doubled so the keyword stays inside the SQL string literal
		String escapedKeyword = keyword == null ? null : keyword.replace("'", "''");
		// A chapter matches if its title contains the keyword or if any of its quotes does; the
		// sub-select gathers the chapterIds of the matching quotes.
		return (ArrayList<Chapter>) statement
				.select(TABLE_CHAPTER,
						"*",
						"title like '%"
								+ escapedKeyword
								+ "%' or id in (select chapterId from tblQuote where content like'%"
								+ escapedKeyword + "%')", new ChapterMapper());
	}

	public static Chapter getChapterById(Context context, String chapterId) {
		PrepareStatement statement = new PrepareStatement(context);
		ArrayList<Chapter> list = (ArrayList<Chapter>) statement.select(
				TABLE_CHAPTER, "*", "id=" + literal(chapterId), new ChapterMapper());
		// If several rows share the id, only the first is used.
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public static ArrayList<Quote> getListQuotesByChapter(Context context,
			String chapterId) {
		PrepareStatement statement = new PrepareStatement(context);
		return (ArrayList<Quote>) statement.select(TABLE_QUOTE, "*",
				"chapterId=" + literal(chapterId), new QuoteMapper());
	}

	public static boolean addBookMark(Context context, String bookId,
			int chapterIndex, String chapterId, String quotePosition,
			String bookTitle, String chapterTitle, String image) {
		PrepareStatement statement = new PrepareStatement(context);
		// Values go through ? placeholders in the same order as the column list, so they need no
		// quoting; chapterIndex is boxed to Integer.
		return statement
				.query("insert into "
						+ TABLE_BOOK_MARK
						+ "(bookId,chapterIndex,chapterID,quotePosition,bookTitle,chapterTitle,image) values(?,?,?,?,?,?,?)",
						new Object[] { bookId, chapterIndex, chapterId,
								quotePosition, bookTitle, chapterTitle, image });
	}

	public static boolean checkExitsBookMarkinBook(Context context, String bookId) {
		PrepareStatement statement = new PrepareStatement(context);
		ArrayList<BookMark> list = (ArrayList<BookMark>) statement
				.select(TABLE_BOOK_MARK, "*", "bookId=" + literal(bookId),
						new BookMarkMapper());
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkChapterisBookMark(Context context, String bookId,
			String chapterId) {
		PrepareStatement statement = new PrepareStatement(context);
		ArrayList<BookMark> list = (ArrayList<BookMark>) statement.select(
				TABLE_BOOK_MARK, "*", "bookId=" + literal(bookId) + " and chapterId="
						+ literal(chapterId), new BookMarkMapper());
		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public static BookMark getBookmarkById(Context context, String bookId,
			String chapterId) {
		PrepareStatement statement = new PrepareStatement(context);
		ArrayList<BookMark> list = (ArrayList<BookMark>) statement.select(
				TABLE_BOOK_MARK, "*", "bookId=" + literal(bookId) + " and chapterId="
						+ literal(chapterId), new BookMarkMapper());
		if (list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	public static boolean removeBookMark(Context context, String bookId,
			String chapterId) {
		PrepareStatement statement = new PrepareStatement(context);
		// SQLite compares column names without regard to case, so bookID refers to the same column
		// as bookId.
		return statement.query("delete from " + TABLE_BOOK_MARK
				+ " where bookID=? and chapterId=?", new Object[] { bookId,
				chapterId });
	}

	public static boolean updateCurrentBookMarkIndex(Context context,
			String chapterId, String bookMarkIndex) {
		PrepareStatement statement = new PrepareStatement(context);
		// The index is stored as a quoted text literal in the chapter row with the given id.
		return statement.update(TABLE_CHAPTER, "bookMarkIndex="
				+ literal(bookMarkIndex), "id=" + literal(chapterId));
	}

	/**
	 * BookBinder must fill all eight placeholders in the table's column order. With OR IGNORE, a
	 * row that would break a uniqueness constraint is skipped rather than raising an error.
	 */
	private static String STRING_SQL_INSERT_INTO_HISTORY = "INSERT OR IGNORE INTO "
			+ TABLE_HISTORY + " VALUES(?,?,?,?,?,?,?,?)";

	public static boolean insertHistory(Context context, Book book) {
		PrepareStatement statement = new PrepareStatement(context);
		return statement.insert(STRING_SQL_INSERT_INTO_HISTORY, book,
				new BookBinder());
	}

	public static boolean checkExistsBook(Context context, String bookID) {
		PrepareStatement statement = new PrepareStatement(context);
		ArrayList<Book> list = (ArrayList<Book>) statement
				.select(TABLE_HISTORY, "*", "bookId =" + literal(bookID),
						new BookMapper());

		if (list.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	public static ArrayList<Book> getListHistory(Context context) {
		PrepareStatement statement = new PrepareStatement(context);
		// An empty condition asks for every history row.
		return (ArrayList<Book>) statement
				.select(TABLE_HISTORY, "*", "", new BookMapper());
	}

	public static boolean clearHistory(Context context) {
		try {
			PrepareStatement statement = new PrepareStatement(context);
			String sqlString = "Delete from " + TABLE_HISTORY;
			// Null arguments mean the delete binds no parameters; any exception is rethrown
			// wrapped in a RuntimeException.
			return statement.query(sqlString, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
