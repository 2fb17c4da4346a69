/*
 * Turns the cursor's current row into a BookMark by reading each column by name through
 * CursorParseUtility, without moving the cursor, so the caller decides which row is read.
 */
package com.quanobex.comic.database.mapper;

import android.database.Cursor;

import com.quanobex.comic.database.CursorParseUtility;
import com.quanobex.comic.database.IRowMapper;
import com.quanobex.comic.object.BookMark;

public class BookMarkMapper implements IRowMapper<BookMark> {
    @Override
    public BookMark mapRow(Cursor cursor, int rowNum) {
        BookMark bookMark = new BookMark();
        bookMark.setId(CursorParseUtility.getString(cursor,"id"));
        bookMark.setBookId(CursorParseUtility.getString(cursor,"bookId"));
        bookMark.setChapterId(CursorParseUtility.getString(cursor, "chapterId"));
        bookMark.setChapterIndex(CursorParseUtility.getString(cursor, "chapterIndex"));
        // This is the only integer column here: quotePosition is read with getInt and stored as
        // the quote index, while chapterIndex above stays a string.
        bookMark.setQuoteIndex(CursorParseUtility.getInt(cursor, "quotePosition"));
        bookMark.setBookTitle(CursorParseUtility.getString(cursor, "bookTitle"));
        bookMark.setChapterTitle(CursorParseUtility.getString(cursor, "chapterTitle"));
        bookMark.setImage(CursorParseUtility.getString(cursor, "image"));
        return bookMark;
    }
}
