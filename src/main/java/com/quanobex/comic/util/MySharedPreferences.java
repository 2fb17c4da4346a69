/*
 * Keeps the app's settings in one private SharedPreferences file. Typed helpers read a value with
 * a fixed default or write one and commit it, and named accessors pair each setting with its key.
 * checkNewVersion compares the version name PacketUtility reports with the one putVersionName last
 * stored, so it stays true until putVersionName runs. Each call reopens the preferences from the
 * held Context, so the object caches no values.
 */
package com.quanobex.comic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanobex.comic.PacketUtility;

public class MySharedPreferences {

	/**
	 * Name of the preferences file that every get and put here opens.
	 */
	private final String BAPTISMAL_CLASS_PREFERENCES = "BAPTISMAL_CLASS_PREFERENCES";
	private final String VERSION_NAME = "VERSION_NAME";
	private final String LANGUAGE = "LANGUAGE";
	private final String FONT_SIZE = "FONT_SIZE";
	private final String FONT = "FONT";
	private final String REGISTRATION_ID = "REGISTRATION_ID";
	private final String ATTACHMENT = "ATTACHMENT";

	private Context context;

	public MySharedPreferences(Context context) {
		this.context = context;
	}

	public void putVersionName() {
		putStringValue(VERSION_NAME, PacketUtility.getVersionName(context));
	}

	private String getVersionName() {
		return getStringValue(VERSION_NAME);
	}

	/**
	 * Nothing is written here; callers must call putVersionName afterwards, or the check keeps
	 * returning true.
	 */
	public boolean checkNewVersion() {
		return !PacketUtility.getVersionName(context).equals(getVersionName());
	}

	public void putLanguage(int value) {
		putIntValue(LANGUAGE, value);
	}

	public int getLanguage() {
		return getIntValue(LANGUAGE);
	}

	public void putFontSize(float value) {
		putFloatValue(FONT_SIZE, value);
	}

	/**
	 * Returns 0 until putFontSize has run, so callers need their own fallback size.
	 */
	public float getFontSize() {
		return getFloatValue(FONT_SIZE);
	}

	public void putFont(String value) {
		putStringValue(FONT, value);
	}

	public String getFont() {
		return getStringValue(FONT);
	}

	/**
	 * The SCREEN_ON and SAVE_CACHE keys are inline literals rather than fields; both read false
	 * until set.
	 */
	public boolean isScreenOn() {
		return getBooleanValue("SCREEN_ON");
	}

	public void setScreenOn(boolean value) {
		putBooleanValue("SCREEN_ON", value);
	}

	public boolean isSaveCache() {
		return getBooleanValue("SAVE_CACHE");
	}

	public void setSaveCache(boolean value) {
		putBooleanValue("SAVE_CACHE", value);
	}
	
	public void putRegistrationId(String value)
	{
		putStringValue(REGISTRATION_ID, value);
	}
	
	public String getRegistrationId()
	{
		return getStringValue(REGISTRATION_ID);
	}

	public void setAttachment(String value) {
		putStringValue(ATTACHMENT, value);
	}

	public String getAttachment() {
		return getStringValue(ATTACHMENT);
	}
	
	public void putLongValue(String key, long longValue)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, longValue);
		// commit writes synchronously on the calling thread before returning, as in every put
		// method below.
		editor.commit();
	}

	public long getLongValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES, Context.MODE_PRIVATE);
		return settings.getLong(key, 0);
	}
	
	public void putIntValue(String key, int intValue)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, intValue);
		editor.commit();
	}

	public int getIntValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public void putStringValue(String key, String stringValue)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, stringValue);
		editor.commit();
	}

	public String getStringValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		// A missing key yields an empty string; the overload below lets the caller choose the
		// default.
		return settings.getString(key, "");
	}
	
	public String getStringValue(String key, String defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}

	/**
	 * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
	 */
	public void putBooleanValue(String key, Boolean boolValue)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, boolValue);
		editor.commit();
	}

	public boolean getBooleanValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		return settings.getBoolean(key, false);
	}

	public void putFloatValue(String key, float floatValue)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, floatValue);
		editor.commit();
	}

	public float getFloatValue(String key)
	{
		SharedPreferences settings = context.getSharedPreferences(BAPTISMAL_CLASS_PREFERENCES,
				Context.MODE_PRIVATE);
		// Defaults to 0f when the key is missing. Reading a key stored with another type throws
		// ClassCastException, as with every typed getter here.
		return settings.getFloat(key, 0);
	}

}
