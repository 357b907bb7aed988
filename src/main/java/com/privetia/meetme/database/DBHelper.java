/*
 * Creates and versions the SQLite file behind three tables: schedule notes, schedule collections
 * and exhibitor collections. The first getWritableDatabase call on a missing file runs onCreate,
 * which builds all three tables. Opening an existing file whose stored version is below the
 * requested one runs onUpgrade. The data access classes each build their own instance through the
 * one- or two-argument constructors, so they share the file name but may pass different versions.
 */
package com.privetia.meetme.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "PriveTia.db";
	private static final int VERSION = 1;
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,int version) {
		super(context, name, factory, version);
	}
	
	public DBHelper(Context context) {
		this(context,DB_NAME,null,VERSION);
	}
	
	/**
	 * Asking for a version above the stored one calls onUpgrade on open; asking for a lower one
	 * goes to SQLiteOpenHelper's onDowngrade, which is not overridden here.
	 */
	public DBHelper(Context context,int version) {
		this(context,DB_NAME,null,version);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce varchar lengths, so mid varchar(5) still stores a longer text;
		// the sizes limit nothing.
		String mCreateNoteTable = "create table mySchedulesNote(" +
					"id integer primary key autoincrement,"+
					"mid varchar(5)," +
					"scheduleId varchar(10),"+
					"scheduleTitle varchar(50),"+
					"scheduleTime varchar(20),"+
					"scheduleMap varchar(50),"+
					"scheduleAddr varchar(50),"+
					"scheduleNote varchar(500),"+
					"scheduleCalendar varchar(50))";
		db.execSQL(mCreateNoteTable);
		
		String mCreateCollectTable = "create table mySchedulesCollect(" +
				"id integer primary key autoincrement,"+
				"mid varchar(5)," +
				"scheduleId varchar(10),"+
				"scheduleTitle varchar(50),"+
				"scheduleTime varchar(20),"+
				"scheduleMap varchar(50),"+
				"scheduleAddr varchar(50),"+
				"scheduleMapFile varchar(50),"+
				"scheduleCalendar varchar(200),"+
				"typeName varchar(100),"+
				"type varchar(100))";
		db.execSQL(mCreateCollectTable);
		
		String mCreateExhibitorTable = "create table myExhibitorCollect(" +
				"id integer primary key autoincrement,"+
				"mid varchar(5)," +
				"eid varchar(5),"+
				"eNum varchar(10),"+
				"name varchar(50),"+
				"content varchar(50),"+
				"logo varchar(60))";
		db.execSQL(mCreateExhibitorTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The birthday column came with version 2, so it is added only to a file older than that.
		// A freshly created file has no birthday column, because onCreate does not add it.
		if (oldVersion < 2) {
			String sql = "alter table mySchedulesNote add column birthday date";
			db.execSQL(sql);
		}
	}
}
