/*
 * Holds one category's id, title, order and status exactly as set, with nothing checked; only id
 * and title can be read back.
 */
package com.quanobex.comic.object;

/**
 * A book category.
 */
public class CatagoryObj {
	private int id;
	private String title;
	private int order;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
