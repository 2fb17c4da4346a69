/*
 * Builds backend endpoint URLs by appending a fixed path to the server address held in the app's
 * string resources. Each method needs a Context only to read that resource. Nothing is inserted
 * between the two parts, so the resource value has to supply its own trailing slash.
 */
package com.quanobex.comic.config;

import android.content.Context;

import com.quanobex.comic.R;

public final class WebServiceConfig {

	public static String GET_BOOK(Context c) {
		return c.getString(R.string.server_backend_link) +"book";
	}
	
	public static String GET_BOOK_NEW_UPDATE(Context c) {
		return c.getString(R.string.server_backend_link) +"book_new_update";
	}
	
	public static String GET_TOP_VIEW(Context c) {
		return c.getString(R.string.server_backend_link) + "top_view";
	}
	
	public static String GET_LATS_CHAPTER_BY_BOOK(Context c) {
		return c.getString(R.string.server_backend_link) + "last_chapter_by_book";
	}
	
	public static String GET_VIEW_BOOK(Context c) {
		return c.getString(R.string.server_backend_link) + "view_book";
	}
	
	public static String GET_CATEGORY(Context c) {
		return c.getString(R.string.server_backend_link) + "category";
	}
	
	public static String GET_BOOK_BY_CATEGORY(Context c) {
		return c.getString(R.string.server_backend_link) + "book_by_category";
	}
	
	public static String GET_ADD_COMMENT(Context c) {
		return c.getString(R.string.server_backend_link) + "addcomment";
	}
	
	public static String GET_COMMENT(Context c) {
		return c.getString(R.string.server_backend_link) + "comment";
	}
	
	/**
	 * This method and the next two return three different search paths, "search_chapter",
	 * "searchbook" and "searchchapter"; the two chapter paths differ only by the underscore, so
	 * use whichever one the server serves.
	 */
	public static String GET_SEARCH_CHAPTER(Context c){
		 return c.getString(R.string.server_backend_link) + "search_chapter";
	}
	public static String GET_SEARCH_BOOK(Context c){
		 return c.getString(R.string.server_backend_link) + "searchbook";
	}
	
	public static String GET_SEARCHCHAPTER(Context c){
		 return c.getString(R.string.server_backend_link) + "searchchapter";
	}

	public static String GET_SEARCH_QUOTE(Context c) {
		return c.getString(R.string.server_backend_link) + "search_quote";
	}
	
	public static String GET_FEEDBACK(Context c) {
		return c.getString(R.string.server_backend_link) + "feedback";
	}
	
	
	
}
