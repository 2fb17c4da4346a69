/*
 * Builds a Quote from the cursor's current row by copying five columns by name through
 * CursorParseUtility, without moving the cursor.
 */
package com.quanobex.comic.database.mapper;

import android.database.Cursor;

import com.quanobex.comic.database.CursorParseUtility;
import com.quanobex.comic.database.IRowMapper;
import com.quanobex.comic.object.Quote;

public class QuoteMapper implements IRowMapper<Quote> {
    @Override
    public Quote mapRow(Cursor cursor, int rowNum) {
        Quote quote = new Quote();
        quote.setId(CursorParseUtility.getString(cursor, "id"));
        quote.setChapterId(CursorParseUtility.getString(cursor, "chapterId"));
        // The quote index is kept as a string here, whereas BookMarkMapper reads its quote
        // position as an int.
        quote.setQuoteIndex(CursorParseUtility.getString(cursor, "quoteIndex"));
        quote.setContent(CursorParseUtility.getString(cursor, "content"));
        quote.setImage(CursorParseUtility.getString(cursor, "image"));
        return quote;
    }
}
