/*
 * Holds one book as fields that are set one by one. Nothing is checked and there are no defaults,
 * so an unset String stays null and an unset int stays 0. The book's own id is text, while the ids
 * and indexes of the chapter fields are ints.
 */
package com.quanobex.comic.object;

/**
 * A book from the web service or the history table; the chapter fields describe its latest
 * chapter when the new books service sends one.
 */
public class Book {
	/**
	 * The book id as text. Callers match it with equals against other string ids, as in
	 * getId().equals(bookId).
	 */
	private String id;
	private String title;
	private String author;
	private String publisher;
	private String image;
	private String desc;
	private String chapLast;
	// last chapter
	private int chapterId;
	/**
	 * A separate int id. This class does not keep it in step with id above: each is set on its
	 * own, so they agree only if the caller sets both.
	 */
	private int bookId;
	private String titleChapter;
	private int bookMark;
	private String attachment;
	private int typeChapter;
	private String time;
	private int chapterIndex;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setChapLast(String chapLast) {
		this.chapLast = chapLast;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getTitleChapter() {
		return titleChapter;
	}

	public void setTitleChapter(String titleChapter) {
		this.titleChapter = titleChapter;
	}

	public void setBookMark(int bookMark) {
		this.bookMark = bookMark;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setTypeChapter(int typeChapter) {
		this.typeChapter = typeChapter;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}
}
