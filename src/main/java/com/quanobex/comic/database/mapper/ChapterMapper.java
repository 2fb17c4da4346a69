/*
 * Maps the cursor's current row to a Chapter by reading columns by name through
 * CursorParseUtility, and fills in a default bookmark position when none is stored.
 */
package com.quanobex.comic.database.mapper;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.quanobex.comic.database.CursorParseUtility;
import com.quanobex.comic.database.IRowMapper;
import com.quanobex.comic.object.Chapter;

/**
 * Suppresses lint's newer-API warnings for the whole class.
 */
@SuppressLint("NewApi")
public class ChapterMapper implements IRowMapper<Chapter> {
    @Override
    public Chapter mapRow(Cursor cursor, int rowNum) {
        Chapter chapter = new Chapter();
        chapter.setId(CursorParseUtility.getString(cursor, "id"));
        chapter.setBookId(CursorParseUtility.getString(cursor, "bookId"));
        chapter.setTitle(CursorParseUtility.getString(cursor, "title"));
        chapter.setOffline(CursorParseUtility.getInt(cursor, "offlineview"));
        String bookMarkIndex = CursorParseUtility.getString(cursor, "bookMarkIndex");
        // An empty stored index becomes "0,0", so a chapter with no saved bookmark starts at that
        // position.
        chapter.setCurrentBookMarkIndex(bookMarkIndex.isEmpty() ? "0,0" : bookMarkIndex);
        return chapter;
    }
}
