/*
 * Process-wide state held in static fields: current book and chapter, chapter list, screen size,
 * storage folders and font settings. constructor(context) has to run before the text-styling
 * helpers, because it creates the preferences and the shared typeface that they read.
 */
package com.quanobex.comic.config;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.TextView;

import com.quanobex.comic.PacketUtility;
import com.quanobex.comic.object.Book;
import com.quanobex.comic.object.Chapter;
import com.quanobex.comic.util.MySharedPreferences;

import java.util.ArrayList;

public final class GlobalValue {
	public static Book book;
	public static MySharedPreferences preferences;
	public static Chapter currentChapter;
	private static Typeface typeface;
	public static ArrayList<Chapter> arrChapter = new ArrayList<Chapter>(); 
	public static int screenWidth;
	public static int screenHeight;
	public static String imagebook;
	public static int check;
	/**
	 * Computed once when the class loads, as the external storage root, a slash, the package name
	 * and "/cache/".
	 */
	public static String CACHE_FOLDER = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ PacketUtility.getPacketName() + "/cache/";

	public static String OFFLINE_FOLDER = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ PacketUtility.getPacketName() + "/offline/";


	
	public static void constructor(Context context) {
		if (preferences == null) {
			preferences = new MySharedPreferences(context);
		}
		// Defaults are written only when nothing is stored: an empty font path becomes the Roboto
		// Light asset and a size of 0 becomes 20.
		if (preferences.getFont().length() == 0) {
			preferences.putFont("fonts/Roboto-Light.ttf");
		}
		if (preferences.getFontSize() == 0) {
			preferences.putFontSize(20f);
		}
		createTypeFace(context);
	}
	/**
	 * Call this again after the stored font changes; otherwise the shared typeface stays the old
	 * one.
	 */
	public static void createTypeFace(Context context){
		typeface = Typeface.createFromAsset(context.getAssets(),
				preferences.getFont());
	}
	
	public static void setTypeFace(TextView... textViews) {
		for (TextView t : textViews) {
			t.setTextSize(preferences.getFontSize());
			t.setTypeface(typeface);
		}
	}

	public static void setTypeFont(TextView... textViews) {
		for (TextView t : textViews) {
			t.setTypeface(typeface);
		}
	}

	public static void setTypeFaceBold(TextView... textViews) {
		float fontSize = preferences.getFontSize();
		for (TextView t : textViews) {
			t.setTextSize(fontSize);
			t.setTypeface(typeface, Typeface.BOLD);
		}
	}

	/**
	 * Creates a fresh typeface from the given asset on each call and leaves the shared one
	 * unchanged.
	 */
	public static void setTypeFace(Context context, String font, float fontSize,
			TextView... textViews) {
		Typeface typeface = Typeface.createFromAsset(context.getAssets(), font);
		for (TextView t : textViews) {
			t.setTextSize(fontSize);
			t.setTypeface(typeface);
		}
	}

}
