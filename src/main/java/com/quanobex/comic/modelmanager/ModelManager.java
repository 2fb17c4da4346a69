/*
 * Wraps each backend call in the same pattern: the method builds a String-to-String parameter map
 * and uses the context to pick an endpoint from WebServiceConfig. It then constructs an HttpGet
 * with the caller's showDialog flag and two callbacks. The success callback passes the response's
 * toString() to ModelManagerListener.onSuccess, or calls onError(null) when the response is null.
 * The error callback passes the VolleyError on unchanged. No state is kept between calls, so the
 * methods can be called in any order, and the caller learns every outcome only through the
 * listener.
 */
package com.quanobex.comic.modelmanager;

import android.content.Context;

import com.android.volley.VolleyError;
import com.quanobex.comic.config.WebServiceConfig;
import com.quanobex.comic.object.CommentObj;
import com.quanobex.comic.volleynetwork.HttpError;
import com.quanobex.comic.volleynetwork.HttpGet;
import com.quanobex.comic.volleynetwork.HttpListener;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {

	/**
	 * Requests one page of the book list from GET_BOOK. getBookById uses the same endpoint but
	 * sends an "id" parameter instead of "page".
	 */
	public static void getBooks(final Context context, final int page, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Appending "" turns the int into its decimal text, so page 3 is sent as "3". No range
		// check is made, so 0 or a negative page goes out as given.
		params.put("page", page + "");
		new HttpGet(context, WebServiceConfig.GET_BOOK(context), params,
				showDialog, new HttpListener() {
					@Override
					public void onHttpRespones(Object data) {
						// A null response is reported as onError(null), so every listener must
						// handle a null error as well as a real VolleyError.
						if (data != null){
							// toString() hands the listener a String even though onSuccess accepts
							// Object, which fits the String parameter of ParserUtility's parsers.
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {
					@Override
					public void onHttpError(VolleyError error) {
						// Network and server failures arrive here and are passed on without
						// change.
						listener.onError(error);
					}
				});
	}

	/**
	 * Same paging request as getBooks, sent to GET_BOOK_NEW_UPDATE.
	 */
	public static void getNewBooks(final Context context, final int page, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		new HttpGet(context, WebServiceConfig.GET_BOOK_NEW_UPDATE(context), params,
				showDialog, new HttpListener() {
					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {
					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * Same paging request, sent to GET_TOP_VIEW.
	 */
	public static void getTopViewed(final Context context, final int page, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		new HttpGet(context, WebServiceConfig.GET_TOP_VIEW(context), params,
				showDialog, new HttpListener() {
					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {
					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * Same paging request, sent to GET_LATS_CHAPTER_BY_BOOK. Only the page is sent, with no book
	 * id.
	 */
	public static void getLastChaptersBook(final Context context, final int page, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		new HttpGet(context, WebServiceConfig.GET_LATS_CHAPTER_BY_BOOK(context), params,
				showDialog, new HttpListener() {
					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {
					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	/**
	 * Sends only the book id to GET_VIEW_BOOK and returns the raw response text. No count is read
	 * from the response here.
	 */
	public static void getCountViewBook(Context context, String sBookId, final boolean showDialog, final ModelManagerListener listener){
		Map<String, String> params = new HashMap<String, String>();
		// Concatenating with "" also accepts null: a null sBookId is sent as the text "null"
		// rather than being left out.
		params.put("id", sBookId + "");
		
		new HttpGet(context, WebServiceConfig.GET_VIEW_BOOK(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	/**
	 * Asks GET_BOOK for a single book by sending "id". No page is included.
	 */
	public static void getBookById(Context context, String sBookId, final boolean showDialog, final ModelManagerListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", sBookId + "");
		
		new HttpGet(context, WebServiceConfig.GET_BOOK(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}

	public static void getCategory(Context context, final boolean showDialog,
			final ModelManagerListener listener) {
		// The map stays empty, so the category request carries no parameters.
		HashMap<String, String> params = new HashMap<String, String>();
		new HttpGet(context, WebServiceConfig.GET_CATEGORY(context), params,
				showDialog, new HttpListener() {
					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {
					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});

	}

	/**
	 * Filters books by category, sending both page and categoryId. A null sCategoryId becomes the
	 * text "null", as in getCountViewBook.
	 */
	public static void getBookByCategory(Context context, final int page, String sCategoryId, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("categoryId", sCategoryId + "");
		
		new HttpGet(context, WebServiceConfig.GET_BOOK_BY_CATEGORY(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null){
							listener.onSuccess(data.toString());
						}else{							
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	public static void addComment(Context context, CommentObj commentObj, final boolean showDialog,
			final ModelManagerListener listener) {
		// Every comment field comes from ParameterFactory.addCommentParams, so a field added to
		// CommentObj must also be added there to reach the server.
		Map<String, String> params = ParameterFactory.addCommentParams(commentObj);
		new HttpGet(context, WebServiceConfig.GET_ADD_COMMENT(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	/**
	 * Pages through the comments of one chapter, sending page and chapterId.
	 */
	public static void getCommentByChapter(Context context, String sChapterId, int nPage, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", nPage + "");
		params.put("chapterId", sChapterId + "");
		new HttpGet(context, WebServiceConfig.GET_COMMENT(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	/**
	 * Lists the chapters of one book through GET_SEARCH_CHAPTER, sending page and bookId.
	 */
	public static void getListChapterByBookId(Context context, String sBookId, int nPage, final boolean showDialog,
			final ModelManagerListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", nPage + "");
		params.put("bookId", sBookId + "");
		new HttpGet(context, WebServiceConfig.GET_SEARCH_CHAPTER(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	public static void searchBooksByKey(Context context, String sSearchKey, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// The key is sent as given, with no trimming or empty check, so an empty key goes out as
		// an empty value.
		params.put("searchKey", sSearchKey + "");
		new HttpGet(context, WebServiceConfig.GET_SEARCH_BOOK(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	/**
	 * Same single-parameter search as searchBooksByKey, sent to GET_SEARCHCHAPTER.
	 */
	public static void getChaptersBySearchKey(Context context, String sSearchKey, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("searchKey", sSearchKey + "");
		
		new HttpGet(context, WebServiceConfig.GET_SEARCHCHAPTER(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * Requests one page of quotes for a chapter from GET_SEARCH_QUOTE.
	 */
	public static void getListQuotesByChapterId(Context context, String sChapterId, int nPage, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("chapterId", sChapterId + "");
		params.put("page", nPage + "");
		
		new HttpGet(context, WebServiceConfig.GET_SEARCH_QUOTE(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
	
	public static void sendFeedback(Context context, String name, String email, String subject, String content, final boolean showDialog,
			final ModelManagerListener listener) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the other methods, these values are put without + "", so a null argument stays
		// null in the map instead of becoming the text "null".
		params.put("name", name);
		params.put("email", email);
		params.put("subject", subject);
		params.put("content", content);
		
		// The four feedback fields go to GET_FEEDBACK through the same HttpGet path and callback
		// handling as every other method.
		new HttpGet(context, WebServiceConfig.GET_FEEDBACK(context), params, showDialog,
				new HttpListener() {

					@Override
					public void onHttpRespones(Object data) {
						if (data != null) {
							listener.onSuccess(data.toString());
						} else {
							listener.onError(null);
						}
					}
				}, new HttpError() {

					@Override
					public void onHttpError(VolleyError error) {
						listener.onError(error);
					}
				});
	}
}
