/*
 * Contract for building one object of type E from a Cursor and an index.
 */
package com.quanobex.comic.database;

import android.database.Cursor;

public interface IRowMapper<E> {
    E mapRow(Cursor c, int index);
}
