/*
 * Turns JSON response strings from the server into model objects. Each list parser parses the text
 * and goes on only when the top-level "status" equals "SUCCESS", ignoring case. It then walks the
 * "data" array and builds one object per element using strict getters. Any exception is caught and
 * logged, and the method returns the list built so far. A failed status or bad JSON therefore
 * gives an empty list, and a malformed later element gives a shortened one. isSuccessStatus and
 * getTotalBookPage read the same envelope, and the remaining helpers read or test single values
 * without throwing.
 */
package com.quanobex.comic.modelmanager;

import android.util.Log;

import com.quanobex.comic.object.Book;
import com.quanobex.comic.object.CatagoryObj;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.object.CommentObj;
import com.quanobex.comic.object.Quote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtility {
	// =================================================================
	// List all key
	// =================================================================
	private static final String KEY_STATUS = "status";
	private static final String KEY_TITLE = "title";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_PUBLISHER = "publisher";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_ID = "id";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_OFFLINE_VIEW = "offlineview";
	// chapter
	private static final String KEY_CHAPTER_ID = "chapter_id";
	private static final String KEY_BOOK_ID = "bookId";
	private static final String KEY_TITLE_CHAPTER = "title_chapter";
	private static final String KEY_BOOK_MARK_INDEX = "bookMarkIndex";
	private static final String KEY_CHAPTER_INDEX = "chapterIndex";
	private static final String KEY_ATTACHMENT = "attachment";
	private static final String KEY_TYPE_CHAPTER = "type_chapter";
	private static final String KEY_TIME = "time";

	/**
	 * Always compared with equalsIgnoreCase, so "success" or "Success" also pass.
	 */
	private static final String KEY_SUCCESS = "SUCCESS";
	private static final String KEY_ERROR = "ERROR";
	private static final String KEY_DATA = "data";
	/**
	 * The key contains a space and must match the server's field name exactly.
	 */
	private static final String KEY_LAST_CHAPTER = "last chapter";

	// cat
	private static final String KEY_ORDER = "order";
	private static final String KEY_NAME = "name";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_CHAPTERID = "chapterId";
	private static final String KEY_DATE_TIME = "datetime";

	/**
	 * Total page count at the top level of the envelope, read by getTotalBookPage.
	 */
	private static final String ALL_PAGE = "allpage";
	
	//quote
	private static final String QUOTE_INDEX = "quoteIndex";
	
	//search
	private static final String KEY_IMAGE_BOOK = "imageBook";
	private static final String KEY_TITLE_BOOK = "titleBook";
	
	//type chapter
	private static final String KEY_TYPE = "type";


	/**
	 * Returns false for malformed JSON, a missing status or any other status value. For example,
	 * {"status":"success"} gives true and {"status":"ERROR"} gives false.
	 */
	public static boolean isSuccessStatus(String response) {
		boolean isSuccess = false;
		try {
			JSONObject jsonObjectData = new JSONObject(response);
			isSuccess = jsonObjectData.getString(KEY_STATUS).equalsIgnoreCase(
					KEY_SUCCESS);
		} catch (JSONException e) {
			return false;
		}
		return isSuccess;
	}
	
	/**
	 * Every field is required. If the third element lacks "author", getString throws, the catch
	 * ends the loop, and the two books already added are returned.
	 */
	public static ArrayList<Book> parseListBooks(String data){
		ArrayList<Book> books = new ArrayList<Book>();
		try {
			JSONObject jsonObjectData = new JSONObject(data);
			
			if (KEY_SUCCESS
					.equalsIgnoreCase(jsonObjectData.getString(KEY_STATUS))) {
				JSONArray jData = jsonObjectData.getJSONArray(KEY_DATA);
				JSONObject jItem;
				// An empty "data" array skips the loop and yields an empty list, just as a failed
				// status does.
				for (int i = 0; i < jData.length(); i++) {
					jItem = jData.getJSONObject(i);
					
					Book book = new Book();
					book.setId(jItem.getString(KEY_ID));
					book.setTitle(jItem.getString(KEY_TITLE));
					book.setAuthor(jItem.getString(KEY_AUTHOR));
					book.setPublisher(jItem.getString(KEY_PUBLISHER));
					book.setImage(jItem.getString(KEY_IMAGE));
					book.setDesc(jItem.getString(KEY_DESCRIPTION));
						
					books.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return books;
	}
	
	/**
	 * Like parseListBooks, but each element must also hold a nested "last chapter" object whose
	 * fields are copied onto the same Book. An element without that object stops parsing there.
	 */
	public static ArrayList<Book> parseListNewBooks(String data){
		ArrayList<Book> books = new ArrayList<Book>();
		try {
			JSONObject jsonObjectData = new JSONObject(data);
			
			if (KEY_SUCCESS
					.equalsIgnoreCase(jsonObjectData.getString(KEY_STATUS))) {
				JSONArray jData = jsonObjectData.getJSONArray(KEY_DATA);
				JSONObject jItem;
				JSONObject jlastChapter;
				for (int i = 0; i < jData.length(); i++) {
					jItem = jData.getJSONObject(i);
					
					Book book = new Book();
					book.setId(jItem.getString(KEY_ID));
					book.setTitle(jItem.getString(KEY_TITLE));
					book.setAuthor(jItem.getString(KEY_AUTHOR));
					book.setPublisher(jItem.getString(KEY_PUBLISHER));
					book.setImage(jItem.getString(KEY_IMAGE));
					book.setDesc(jItem.getString(KEY_DESCRIPTION));
					
					jlastChapter = jItem.getJSONObject(KEY_LAST_CHAPTER);
					book.setChapterId(jlastChapter.getInt(KEY_CHAPTER_ID));
					book.setBookId(jlastChapter.getInt(KEY_BOOK_ID));
					book.setTitleChapter(jlastChapter.getString(KEY_TITLE_CHAPTER));
					book.setBookMark(jlastChapter.getInt(KEY_BOOK_MARK_INDEX));
					book.setAttachment(jlastChapter.getString(KEY_ATTACHMENT));
					book.setTypeChapter(jlastChapter.getInt(KEY_TYPE_CHAPTER));
					book.setTime(jlastChapter.getString(KEY_TIME));
					book.setChapterIndex(jlastChapter.getInt(KEY_CHAPTER_INDEX));
						
					books.add(book);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return books;
	}
	
	/**
	 * id, order and status are read as ints, so a non-numeric value throws and ends the list at
	 * that element.
	 */
	public static ArrayList<CatagoryObj> parseListCategory(String data){
		ArrayList<CatagoryObj> listCatagoryObjs = new ArrayList<CatagoryObj>();
		
		try {
			JSONObject jsonObjectData = new JSONObject(data);
			
			if (KEY_SUCCESS
					.equalsIgnoreCase(jsonObjectData.getString(KEY_STATUS))) {
				JSONArray jData = jsonObjectData.getJSONArray(KEY_DATA);
				JSONObject jItem;
				for (int i = 0; i < jData.length(); i++) {
					jItem = jData.getJSONObject(i);
					
					CatagoryObj catagoryObj = new CatagoryObj();
					catagoryObj.setId(jItem.getInt(KEY_ID));
					catagoryObj.setTitle(jItem.getString(KEY_TITLE));
					catagoryObj.setOrder(jItem.getInt(KEY_ORDER));
					catagoryObj.setStatus(jItem.getInt(KEY_STATUS));
						
					listCatagoryObjs.add(catagoryObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listCatagoryObjs;
	}
	
	/**
	 * Each item's "status" is read as an int, separately from the envelope status string checked
	 * before the loop.
	 */
	public static ArrayList<CommentObj> parseListComment(String data){
		ArrayList<CommentObj> listCommentObjs = new ArrayList<CommentObj>();
		
		try {
			JSONObject jsonObjectData = new JSONObject(data);
			
			if (KEY_SUCCESS
					.equalsIgnoreCase(jsonObjectData.getString(KEY_STATUS))) {
				JSONArray jData = jsonObjectData.getJSONArray(KEY_DATA);
				JSONObject jItem;
				for (int i = 0; i < jData.length(); i++) {
					jItem = jData.getJSONObject(i);
					
					CommentObj commentObj = new CommentObj();
					commentObj.setId(jItem.getInt(KEY_ID));
					commentObj.setChapterId(jItem.getInt(KEY_CHAPTERID));
					commentObj.setBookId(jItem.getInt(KEY_BOOK_ID));
					commentObj.setName(jItem.getString(KEY_NAME));
					commentObj.setContent(jItem.getString(KEY_CONTENT));
					commentObj.setDatetime(jItem.getString(KEY_DATE_TIME));
					commentObj.setStatus(jItem.getInt(KEY_STATUS));
						
					listCommentObjs.add(commentObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listCommentObjs;
	}
	
	/**
	 * Returns 0 when the status isn't SUCCESS, allpage is missing or the text isn't JSON, so a
	 * caller cannot tell zero pages from a failure.
	 */
	public static int getTotalBookPage(String data){
		int nTotalPage = 0;
		try {
			JSONObject jsonObjectData = new JSONObject(data);
			if (KEY_SUCCESS
					.equalsIgnoreCase(jsonObjectData.getString(KEY_STATUS))) {
				nTotalPage = jsonObjectData.getInt(ALL_PAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nTotalPage;
	}
	
	/**
	 * Failures are logged with Log.e under the "parser" tag instead of printing a stack trace. The
	 * partial-list result is the same as in the other parsers.
	 */
	public static ArrayList<Chapter> parseListChapters(String data){
		ArrayList<Chapter> listChapters = new ArrayList<Chapter>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			if (KEY_SUCCESS.equalsIgnoreCase(jsonObject.getString(KEY_STATUS))) {
				JSONArray jData = jsonObject.getJSONArray(KEY_DATA);
				JSONObject item;
				for (int i = 0; i < jData.length(); i++) {
					item = jData.getJSONObject(i);
					
					Chapter chapter = new Chapter();
					chapter.setId(item.getString(KEY_ID));
					chapter.setBookId(item.getString(KEY_BOOK_ID));
					chapter.setTitle(item.getString(KEY_TITLE));
					chapter.setOffline(item.getInt(KEY_OFFLINE_VIEW));
					chapter.setCurrentBookMarkIndex(item.getString(KEY_BOOK_MARK_INDEX));
					chapter.setType(item.getInt(KEY_TYPE));
					chapter.setAttachedFile(item.getString(KEY_ATTACHMENT));
					
					listChapters.add(chapter);
				}
			}
		} catch (Exception e) {
			Log.e("parser", e.toString());
		}

		return listChapters;
	}
	
	/**
	 * Search results add the book's image and title to each chapter, read from imageBook and
	 * titleBook. The chapter type is not read here.
	 */
	public static ArrayList<Chapter> parseListChaptersSearch(String data){
		ArrayList<Chapter> listChapters = new ArrayList<Chapter>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			if (KEY_SUCCESS.equalsIgnoreCase(jsonObject.getString(KEY_STATUS))) {
				JSONArray jData = jsonObject.getJSONArray(KEY_DATA);
				JSONObject item;
				for (int i = 0; i < jData.length(); i++) {
					item = jData.getJSONObject(i);
					
					Chapter chapter = new Chapter();
					chapter.setId(item.getString(KEY_ID));
					chapter.setBookId(item.getString(KEY_BOOK_ID));
					chapter.setTitle(item.getString(KEY_TITLE));
					chapter.setOffline(item.getInt(KEY_OFFLINE_VIEW));
					chapter.setCurrentBookMarkIndex(item.getString(KEY_BOOK_MARK_INDEX));
					chapter.setImage(item.getString(KEY_IMAGE_BOOK));
					chapter.setTitleBook(item.getString(KEY_TITLE_BOOK));
					chapter.setAttachedFile(item.getString(KEY_ATTACHMENT));
					
					listChapters.add(chapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listChapters;
	}
	
	/**
	 * Logs a failure both ways. Every quote field, including id and index, is read as a string.
	 */
	public static ArrayList<Quote> parseListQuotes(String data){
		ArrayList<Quote> listQuotes = new ArrayList<Quote>();
		try {
			JSONObject jsonObject = new JSONObject(data);
			
			if (KEY_SUCCESS.equalsIgnoreCase(jsonObject.getString(KEY_STATUS))) {
				JSONArray jData = jsonObject.getJSONArray(KEY_DATA);
				JSONObject item;
				for (int i = 0; i < jData.length(); i++) {
					item = jData.getJSONObject(i);
					
					Quote quote = new Quote();
					quote.setId(item.getString(KEY_ID));
					quote.setQuoteIndex(item.getString(QUOTE_INDEX));
					quote.setContent(item.getString(KEY_CONTENT));
					quote.setChapterId(item.getString(KEY_CHAPTERID));
					quote.setImage(item.getString(KEY_IMAGE));
					
					listQuotes.add(quote);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("parser", e.toString());
		}

		return listQuotes;
	}
	
	/**
	 * Returns false when the key is missing or its value can't be read as a boolean; no exception
	 * escapes.
	 */
	private static boolean getBooleanValue(JSONObject json, String key) {
		boolean value = false;
		try {
			value = json.getBoolean(key);
		} catch (Exception e) {
		}

		return value;
	}

	/**
	 * isNull is true both for a missing key and for an explicit JSON null, so either case gives an
	 * empty string instead of an exception.
	 */
	private static String getStringValue(JSONObject json, String key) {
		String value = "";

		try {
			boolean isNull = json.isNull(key);
			if (isNull)
				value = "";
			else
				value = json.getString(key);

		} catch (JSONException e) {
		}

		return value;
	}

	/**
	 * Same null handling as getStringValue, defaulting to 0. A present but non-numeric value
	 * throws inside getLong and also leaves 0.
	 */
	private static long getLongValue(JSONObject json, String key) {
		long value = 0;
		try {
			boolean isNull = json.isNull(key);
			if (isNull)
				value = 0;
			else
				value = json.getLong(key);

		} catch (JSONException e) {
		}

		return value;
	}

	/**
	 * Same handling as getLongValue, for an int.
	 */
	private static int getIntValue(JSONObject json, String key) {
		int value = 0;
		try {
			boolean isNull = json.isNull(key);
			if (isNull)
				value = 0;
			else
				value = json.getInt(key);
		} catch (JSONException e) {
		}

		return value;
	}

	/**
	 * Returns a boxed Double that defaults to 0.0.
	 */
	private static Double getDoubleValue(JSONObject json, String key) {
		Double value = 0.0;
		try {
			boolean isNull = json.isNull(key);
			if (isNull)
				value = 0.0;
			else
				value = json.getDouble(key);

		} catch (JSONException e) {
		}

		return value;
	}

	/**
	 * Accepts only text that Integer.parseInt takes: "42" and "-7" give true, while "4.2", " 42"
	 * and "2147483648" (above Integer.MAX_VALUE) give false.
	 */
	public static boolean isInteger(String input) {
		try {
			Integer.parseInt(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * True only when the value under the key is a JSON object. A missing key, an array or a string
	 * all give false.
	 */
	public static boolean isJsonObject(JSONObject json, String key) {
		try {
			json.getJSONObject(key);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Double.parseDouble is more lenient than parseInt: "4.2", "1e3" and " 42" all give true, so a
	 * string can pass isDouble but fail isInteger.
	 */
	public static boolean isDouble(String input) {
		try {
			Double.parseDouble(input);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
