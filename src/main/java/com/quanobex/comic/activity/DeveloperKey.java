/*
 * Holds a single public developer key string constant.
 */
package com.quanobex.comic.activity;

public class DeveloperKey {

    public static final String DEVELOPER_KEY = "YOUR_API_KEY";

}
