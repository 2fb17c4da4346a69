/*
 * Reads typed column values from a Cursor by column name and falls back to a default instead of
 * throwing. Each getter first checks that the cursor and name are present, that the name is not
 * empty and that the column exists; if any check fails it logs the name through Logger and returns
 * "", false or 0.
 */
package com.quanobex.comic.database;

import android.database.Cursor;

import com.quanobex.comic.util.Logger;

public class CursorParseUtility {
    private static String TAG = "CursorParseUtility";

    

    public static String getString(Cursor c, String ColumnName) {
        if (c != null && ColumnName != null && !ColumnName.equalsIgnoreCase("") &&
                c.getColumnIndex(ColumnName) != -1) {
            // A SQL NULL comes back as "", so this method never returns null.
            return ((c.getString(c.getColumnIndex(ColumnName)) != null) ? c.getString(c
                    .getColumnIndex(ColumnName)) : "");
        } else {
            Logger.d(TAG, "No ColumnName found :" + ColumnName);
        }
        return "";
    }

    public static boolean getBoolean(Cursor c, String ColumnName) {
        if (c != null && ColumnName != null && !ColumnName.equalsIgnoreCase("") &&
                c.getColumnIndex(ColumnName) != -1) {
            // Only the text "1" (compared ignoring case) gives true; "0", "true", an empty value
            // or NULL all give false.
            return ((c.getString(c.getColumnIndex(ColumnName)) != null) ? c.getString(
                    c.getColumnIndex(ColumnName)).equalsIgnoreCase("1") : false);
        } else {
            Logger.d(TAG, "No ColumnName found :" + ColumnName);
        }
        return false;
    }

    public static double getDouble(Cursor c, String ColumnName) {
        if (c != null && ColumnName != null && !ColumnName.equalsIgnoreCase("") &&
                c.getColumnIndex(ColumnName) != -1) {
            return ((c.getColumnIndex(ColumnName) != -1) ? c.getDouble(c
                    .getColumnIndex(ColumnName)) : 0);
        } else {
            Logger.d(TAG, "No ColumnName found :" + ColumnName);
        }
        return 0;
    }

    public static int getInt(Cursor c, String ColumnName) {
        if (c != null && ColumnName != null && !ColumnName.equalsIgnoreCase("") &&
                c.getColumnIndex(ColumnName) != -1) {
            // Values are read at the cursor's current row, so the caller must move it onto a row
            // first.
            return ((c.getColumnIndex(ColumnName) != -1) ? c.getInt(c
                    .getColumnIndex(ColumnName)) : 0);
        } else {
            Logger.d(TAG, "No ColumnName found :" + ColumnName);
        }
        return 0;
    }

}
