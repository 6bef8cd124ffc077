/*
 * Holds static constants shared across the app: picture paging sizes, the grid column count, a
 * message delay, search keyword limits and default, a handler message code, and string identifiers
 * used elsewhere in the app.
 */
package com.valvato.app.sammydress.util;

/**
 * 常量.
 */
public class Constants {

	/**
	 * 每次加载的图片数量.
	 */
	public static final int PICTURE_COUNT_PER_LOAD=30;
	
	/**
	 * 总共数量.
	 */
	public static final int PICTURE_TOTAL_COUNT=10000;
	
	/**
	 * 加载页面的列数.
	 */
	public static final int COLUMN_COUNT=2;
	
	public static final int MESSAGE_DELAY = 200;
	
	public static final String UPLOAD_PLAYLIST = "";
	
	public static final int MAX_KEYWORD_LENGTH = 30;
	
	public static final String DEFAULT_KEYWORD = "sammydress";
	
	/**
	 * Used as a Handler message code; any handler that checks it must compare against this same
	 * value.
	 */
	public static final int HANDLER_WHAT = 0x01;
	
	public static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	public static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";
	public static final String TAPJOY_PPE_ACTION_ID = "YOUR_TAPJOY_PPE_ACTION_ID";
	public static final String TAPJOY_RECONNECT_PPE_ACTION_ID = "YOUR_TAPJOY_RECONNECT_PPE_ACTION_ID";
	
	public static final String APP_NAME = "sammydress";
	
}
