/*
 * Builds a Book from the cursor's current row by reading each string column by name through
 * CursorParseUtility, and never moves the cursor itself.
 */
package com.quanobex.comic.database.mapper;

import android.database.Cursor;

import com.quanobex.comic.database.CursorParseUtility;
import com.quanobex.comic.database.IRowMapper;
import com.quanobex.comic.object.Book;

public class BookMapper implements IRowMapper<Book> {
    @Override
    public Book mapRow(Cursor cursor, int rowNum) {
        Book b = new Book();
        // The id is read from the bookId column, not from a column named id.
        b.setId(CursorParseUtility.getString(cursor, "bookId"));
        b.setTitle(CursorParseUtility.getString(cursor, "title"));
        b.setAuthor(CursorParseUtility.getString(cursor, "author"));
        b.setPublisher(CursorParseUtility.getString(cursor, "publisher"));
        b.setImage(CursorParseUtility.getString(cursor, "image"));
        b.setDesc(CursorParseUtility.getString(cursor, "description"));
        // The last-chapter value comes from a column whose name contains a space, and it must
        // match the schema exactly.
        b.setChapLast(CursorParseUtility.getString(cursor, "last chapter"));
        return b;
    }
}
