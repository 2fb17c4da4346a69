/*
 * Carries one bookmark as fields that are set separately, with no checks. The ids and chapterIndex
 * are text, quoteIndex is an int, and any field left unset stays null or 0.
 */
package com.quanobex.comic.object;

/**
 * A row of the bookmark table.
 */
public class BookMark {
	private String id;
	private String bookId;
	private String chapterId;
	/**
	 * Kept as text, so it must be parsed before it can be ordered as a number. As strings, "10"
	 * sorts before "9".
	 */
	private String chapterIndex;
	private int quoteIndex;
	private String bookTitle;
	private String chapterTitle;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(String chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setQuoteIndex(int quoteIndex) {
		this.quoteIndex = quoteIndex;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
