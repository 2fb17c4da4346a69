package com.quanobex.comic.object;

/**
 * A row of the side menu: its title, a drawable resource id for the icon and whether it is the
 * selected row.
 */
public class MenuObj {
	private String title;
	private int image;
	private boolean isSelect;

	/**
	 * image must be a drawable resource id of this app, not a bitmap.
	 */
	public MenuObj(String title, int image) {
		this.title = title;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public int getImage() {
		return image;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
