/*
 * Holds one comment as fields that are set one by one, tied to its chapter and book by int ids.
 * Nothing is checked, so unset text stays null and unset numbers stay 0.
 */
package com.quanobex.comic.object;

/**
 * A reader's comment on a chapter; datetime is "yyyy-MM-dd HH:mm:ss".
 */
public class CommentObj {
	private int id;
	private int chapterId;
	private int bookId;
	private String name;
	private String content;
	/**
	 * Kept as text. Passing it with the pattern above to DateTimeUtility.getDateValueFromString
	 * gives null when the text is missing or in another form.
	 */
	private String datetime;
	private int status;

	public void setId(int id) {
		this.id = id;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
