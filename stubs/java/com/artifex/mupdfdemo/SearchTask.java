/*
 * Stand-in for MuPDF's SearchTask (com.artifex.mupdfdemo), the text search of the native PDF
 * renderer, which cannot be had here. The stand-in renders no text, so no search is ever running
 * and stop() has nothing to cancel.
 */
package com.artifex.mupdfdemo;

public abstract class SearchTask {

	public void stop() {
	}
}
