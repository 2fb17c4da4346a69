/*
 * Builds request parameters in two forms: a list of name/value pairs for registering a device, and
 * a string map of a CommentObj's fields for ModelManager.addComment.
 */
package com.quanobex.comic.modelmanager;

import android.content.Context;

import com.quanobex.comic.PacketUtility;
import com.quanobex.comic.object.CommentObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ParameterFactory {

	/**
	 * Pairs keep a fixed order: app, device_id, registration_id, app_version. PacketUtility
	 * supplies the device id and version name.
	 */
	public static List<NameValuePair> createRegistrationIdParams(Context context, String registrationId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app", "baptimas_class"));
		params.add(new BasicNameValuePair("device_id", PacketUtility.getImei(context)));
		params.add(new BasicNameValuePair("registration_id", registrationId));
		params.add(new BasicNameValuePair("app_version", PacketUtility.getVersionName(context)));
		return params;
	}
	
	public static HashMap<String, String> addCommentParams(CommentObj comment){
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("name", comment.getName());
		map.put("content", comment.getContent());
		// Appending "" turns these values into text, so chapter id 12 becomes "12". Name, content
		// and date are put as returned, so a null stays null.
		map.put("chapterId", comment.getChapterId() + "");
		map.put("bookId",comment.getBookId() + "");
		map.put("date", comment.getDatetime());
		map.put("status", comment.getStatus() + "");
		
		return map;
	}
}
