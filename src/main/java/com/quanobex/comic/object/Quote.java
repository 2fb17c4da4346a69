/*
 * Holds one paragraph of a chapter as fields that are set one by one, with its ids and index kept
 * as text. Only content and image can be read back.
 */
package com.quanobex.comic.object;

/**
 * One paragraph of a text chapter, with an optional image URL.
 */
public class Quote {
	private String id;
	/**
	 * A string, so it must be parsed before it can be ordered as a number.
	 */
	private String quoteIndex;
	private String content;
	private String chapterId;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public void setQuoteIndex(String quoteIndex) {
		this.quoteIndex = quoteIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
