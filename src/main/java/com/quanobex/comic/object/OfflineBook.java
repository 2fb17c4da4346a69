package com.quanobex.comic.object;

/**
 * A saved .pdf in the offline folder: its file name and full path.
 */
public class OfflineBook {
	public String offbook_name;
	public String offbook_file;

	/**
	 * The adapter calls string methods on both, so neither may be null.
	 */
	public OfflineBook(String offbook_name, String offbook_file) {
		this.offbook_name = offbook_name;
		this.offbook_file = offbook_file;
	}
}
