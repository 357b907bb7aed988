/*
 * Stores and reads JSON strings in a SQLite table keyed by CACHE_ID through DBOpenHelper, and can
 * empty that table or rows of download tables. Each operation gets its own database handle from
 * the helper, keeps it in db and closes it before returning, so the calls do not depend on one
 * another or on a call order.
 */
package com.privetia.meetme.network.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CacheJsonDao {
	// 定义好一个数据对象，调用数据库帮助类
	private DBOpenHelper dbhelper;
	private SQLiteDatabase db;
	private static final String TABLENAME = "JSONCACHE_TB"; // 表名
	
	public CacheJsonDao(Context context) {
		Log.d("tag", "CacheJsonDao context:"+context);
		// Only the helper is created here; each operation opens the database through it when it
		// runs.
		dbhelper = new DBOpenHelper(context);
		
	}
	public CacheJsonDao(Context context,String path){

		db = context.openOrCreateDatabase(path, 
			     Context.MODE_PRIVATE, null);

	}
	public void insertCacheData(String url,String content){
		
		Log.d("tag", "\ufffd\ufffd\ufffd\ufffddbhelper=="+dbhelper);
		db = dbhelper.getWritableDatabase();
		Log.d("tag", "\ufffd\ufffd\ufffd\ufffdurl=="+db+" content="+db);
		// INSERT OR REPLACE overwrites a row that conflicts on a unique key instead of failing, so
		// caching the same URL again can replace its stored content.
		String sql = "INSERT OR REPLACE INTO "+TABLENAME +" (CACHE_ID,JSON_CONTENT) values (?,?)";
		Object bindArgs[]={url,content};
		
		Log.d("tag", "\ufffd\ufffd\ufffd\ufffdurl=="+url +" content="+content);
		
		db.execSQL(sql,bindArgs);
	
		db.close();
	
	
	}
	/**
	 * 取得缓存数据
	 * @param url
	 * @return
	 */
	public String getCacheData(String url){
		String content = null;
		db = dbhelper.getReadableDatabase();		
			Cursor c = db.rawQuery("select * from "+TABLENAME+" where CACHE_ID = ?",
					new String[] { String.valueOf(url) });
			 if (c != null && c.getCount() > 0) {
	                // If several rows match, the loop keeps the last one's JSON_CONTENT; with no
	                // match, content stays null and null is returned.
	                while (c.moveToNext()) {
	                	content = c.getString(c.getColumnIndex("JSON_CONTENT"));	                	
	                }
			 }
			 c.close();
			 db.close();	
			 return content;
			 
	}
	
	/**
	 * 清空缓存
	 */
	public void clearCacheData(){
		db = dbhelper.getWritableDatabase();
		String sql = "delete from  "+TABLENAME ;
		
		db.execSQL(sql);
	
		db.close();
	
	}
    /**
     * 关闭
     */
	public void closeDb() {
		dbhelper.close();
	}

	/**
	 * 通过url删除数据
	 * 
	 * @param url
	 */
	public void delete(String url) {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		// Acts on the download_info table by its url column, not on the cache table.
		db.delete("download_info", "url=?", new String[] { url });
		db.close();
	}


	/**
	 * 执行SQL语句
	 */
	public void execSql() {
		SQLiteDatabase db = dbhelper.getReadableDatabase();
		db.execSQL("delete from ar_download_item");
		db.execSQL("delete from download_info");
		Log.i("info", "------\u027e\ufffd\ufffd\ufffd\ufffd\u0773\u0279\ufffd!");
		db.close();
	}

}
