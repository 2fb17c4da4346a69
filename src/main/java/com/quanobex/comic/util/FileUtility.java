package com.quanobex.comic.util;

import java.io.File;

/**
 * Deletes cached files.
 */
public class FileUtility {

	/**
	 * Deletes the file at path; returns whether it was deleted.
	 */
	public static boolean deleteFileCache(String path) {
		File file = new File(path);
		// False for a folder or a missing path.
		return file.isFile() && file.delete();
	}

	/**
	 * Deletes the folder with everything in it; returns whether it is gone (true when it did not
	 * exist).
	 */
	public static boolean deleteDirectory(File path) {
		if (!path.exists()) {
			return true;
		}
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					// Inner results are ignored; anything left makes the final delete of path
					// return false.
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return path.delete();
	}
}
