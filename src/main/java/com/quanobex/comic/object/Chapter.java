package com.quanobex.comic.object;

import com.quanobex.comic.config.GlobalValue;

import java.io.File;

/**
 * A chapter of a book. type: 0 = text, 1 = pdf, 2 = epub; offline 1 allows an offline copy.
 */
public class Chapter {
	private String id;
	private String bookId;
	private String title;
	private int offline;
	private String currentBookMarkIndex;
	private int type;
	private String attachedFile;
	// search results only
	private String image;
	private String titleBook;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOffline() {
		return offline;
	}

	public void setOffline(int offline) {
		this.offline = offline;
	}

	public String getCurrentBookMarkIndex() {
		return currentBookMarkIndex;
	}

	public void setCurrentBookMarkIndex(String currentBookMarkIndex) {
		this.currentBookMarkIndex = currentBookMarkIndex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAttachedFile() {
		return attachedFile;
	}

	public void setAttachedFile(String attachedFile) {
		this.attachedFile = attachedFile;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitleBook() {
		return titleBook;
	}

	public void setTitleBook(String titleBook) {
		this.titleBook = titleBook;
	}

	/**
	 * The offline copy is saved as OFFLINE_FOLDER + title + ".pdf".
	 */
	public boolean isOfflineAttachedFile() {
		// The name comes from the title, so chapters with the same title share one file, and a '/'
		// in it points into a subfolder.
		return new File(GlobalValue.OFFLINE_FOLDER + title + ".pdf").exists();
	}

	/**
	 * Where DownloadFileAsync saves the attachment in the cache folder: the folder plus the part
	 * of the URL after its last '/'. A chapter without attachment gives the folder itself.
	 */
	public String getCacheAttachedFileUrl() {
		// Example: "x/files/a.pdf" gives CACHE_FOLDER + "a.pdf"; with no '/', lastIndexOf gives -1
		// and the whole text is used.
		String url = attachedFile == null ? "" : attachedFile;
		return GlobalValue.CACHE_FOLDER + url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * isFile, so the bare folder path given for a chapter without attachment counts as not cached.
	 */
	public boolean isCacheAttachedFile() {
		return new File(getCacheAttachedFileUrl()).isFile();
	}
}
