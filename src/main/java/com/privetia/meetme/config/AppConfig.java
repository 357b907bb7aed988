/*
 * Holds the app key and token, plus the query fragments that name them in request URLs.
 */
package com.privetia.meetme.config;

public class AppConfig {

	public static final String APP_KEY = "0";
	
	public static final String APP_TOKEN = "YOUR_APP_TOKEN";
	
	public static final String APPKEY = "appkey=";
	
	public static final String TOKEN = "&token=";
	
	public static final String LANG = "&lang=";
}
