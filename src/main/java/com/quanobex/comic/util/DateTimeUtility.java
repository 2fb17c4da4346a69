package com.quanobex.comic.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date parsing, formatting and differences.
 */
public class DateTimeUtility {

	/**
	 * Parses text with the pattern; null when it is missing or does not match.
	 */
	public static Date getDateValueFromString(String pattern, String text) {
		if (text == null) {
			return null;
		}
		try {
			// A new formatter each call, as SimpleDateFormat is not thread-safe; parse may stop
			// early, so text after a match is ignored.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * later - earlier in the unit, rounded down; 0 when a date is missing.
	 */
	public static long getDateDiff(Date later, Date earlier, TimeUnit timeUnit) {
		if (later == null || earlier == null) {
			return 0;
		}
		// Truncates toward zero: 90 minutes in HOURS is 1, and -90 minutes is -1.
		return timeUnit.convert(later.getTime() - earlier.getTime(),
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Rewrites text from one pattern to another, e.g. "2015-03-01 10:00:00" to
	 * "Sun, 01 Mar 2015"; text that does not match comes back unchanged.
	 */
	public static String convertStringToDate(String text, String fromPattern,
			String toPattern) {
		Date date = getDateValueFromString(fromPattern, text);
		if (date == null) {
			return text;
		}
		return new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
	}
}
