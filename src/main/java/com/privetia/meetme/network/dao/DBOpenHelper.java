/*
 * SQLite helper for the JsonCache.db database that holds one table of cached JSON responses keyed
 * by CACHE_ID.
 */
package com.privetia.meetme.network.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 接口 JSON 缓存库：JSONCACHE_TB 按 CACHE_ID (请求 url) 保存 JSON_CONTENT
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "JsonCache.db";
	/**
	 * Raising this runs onUpgrade on existing installs, which drops every cached row.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CACHE_ID 唯一，INSERT OR REPLACE 时替换旧行
		db.execSQL("create table JSONCACHE_TB(" +
				"ID integer primary key autoincrement," +
				"CACHE_ID text unique," +
				"JSON_CONTENT text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cache is rebuilt from scratch instead of migrated, so all stored JSON is lost.
		db.execSQL("drop table if exists JSONCACHE_TB");
		onCreate(db);
	}
}
