/*
 * Contract for binding one object's values onto a compiled SQLiteStatement's parameters.
 */
package com.quanobex.comic.database;

import android.database.sqlite.SQLiteStatement;

public  interface ParameterBinder{
    public void bind(SQLiteStatement statement, Object object);
}
