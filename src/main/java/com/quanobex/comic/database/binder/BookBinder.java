/*
 * Fills the eight positional parameters of a prepared SQLite statement from a Book, which arrives
 * as a plain Object and is cast before any value is bound.
 */
package com.quanobex.comic.database.binder;

import android.database.sqlite.SQLiteStatement;

import com.quanobex.comic.database.ParameterBinder;
import com.quanobex.comic.object.Book;

public class BookBinder implements ParameterBinder {

    @Override
    public void bind(SQLiteStatement statement, Object object) {
        Book book = (Book) object;
        statement.bindString(1, book.getId());
        statement.bindString(2, book.getTitle());
        statement.bindString(3, book.getAuthor());
        statement.bindString(4, book.getPublisher());
        statement.bindString(5, book.getImage());
        statement.bindString(6, book.getDesc());
        // Parameters 7 and 8 are always bound to empty strings rather than to any Book field, so
        // all eight placeholders are filled.
        statement.bindString(7, "");
        statement.bindString(8, "");
    }
}
