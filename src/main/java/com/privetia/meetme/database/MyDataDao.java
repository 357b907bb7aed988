/*
 * Stores and reads each user's schedule notes and schedule collections in the mySchedulesNote and
 * mySchedulesCollect tables, keyed by a mid plus scheduleId pair. Each write gets the writable
 * database from its helper, runs one statement and closes it. Reads run a raw query and copy each
 * row into a model through its setters. Nothing makes the mid and scheduleId pair unique, so a
 * second insert adds another row, delete removes every match, and the Existed methods return the
 * first match or null.
 */
package com.privetia.meetme.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privetia.meetme.entity.MyScheduleCollectModel;
import com.privetia.meetme.entity.MyScheduleNoteModel;

import java.util.ArrayList;
import java.util.List;

public class MyDataDao {
	
	/**
	 * Created in each constructor, so each MyDataDao holds its own helper on the same database
	 * file.
	 */
	private DBHelper helper;
	
	/**********************我的数据**********/
	public MyDataDao(Context context) {
		helper = new DBHelper(context);
	}
	
	public MyDataDao(Context ctx, int version) {
		// Passing a version above the file's stored version makes the next open run
		// DBHelper.onUpgrade.
		helper = new DBHelper(ctx, version);
	}
	/**
	 * 添加日程笔记
	 * @param mMSM
	 */
	public void insertScheduleNote(MyScheduleNoteModel mMSM){
		// The id column is left out of the insert so SQLite assigns it through autoincrement;
		// binding by ? keeps quotes in titles or notes from breaking the statement.
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "insert into mySchedulesNote(mid,scheduleId,scheduleTitle,scheduleTime,scheduleMap,scheduleAddr,scheduleNote,scheduleCalendar) values(?,?,?,?,?,?,?,?)";
		db.execSQL(sql,new Object[]{
				mMSM.getmMId(),
				mMSM.getmScheduleId(),
				mMSM.getmScheduleTitle(),
				mMSM.getmScheduleTime(),
				mMSM.getmScheduleMap(),
				mMSM.getmScheduleAddr(),
				mMSM.getmScheduleNote(),
				mMSM.getScheduleCalendar()});
		db.close();
	}
 
	  /** 
     * 删除日程笔记记录 
     * @param mMSM
     */
    public void deleteNoteRecorde(MyScheduleNoteModel mMSM){
		SQLiteDatabase db = helper.getWritableDatabase();
		// If a getter returns null, String.valueOf gives the text null, so the row must hold that
		// text to match; SQL NULL values are never matched.
		db.delete("mySchedulesNote", "mid=? and scheduleId=?",
				new String[]{String.valueOf(mMSM.getmMId()), String.valueOf(mMSM.getmScheduleId())});
		db.close();
	}
    
	/**
	 * 查询所有日程笔记记录
	 * @param mid
	 * @return List<MyScheduleNoteModel>
	 */
	public List<MyScheduleNoteModel> findAllScheduleNotes(String mid) {
		List<MyScheduleNoteModel> list = new ArrayList<MyScheduleNoteModel>();
		// scheduleCalendar is text, so rows sort by character, not by number or date: values 10
		// and 9 come out as 10 then 9, because 1 sorts before 9.
		String sql = "select * from mySchedulesNote where mid=? Order by scheduleCalendar";
		// An empty result gives an empty list, not null.
		Cursor cur = helper.getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(mid)});
		while (cur.moveToNext()) {
			MyScheduleNoteModel mMSM = new MyScheduleNoteModel();
			mMSM.setmMId(cur.getString(cur.getColumnIndex("mid")));
			mMSM.setmScheduleId(cur.getString(cur.getColumnIndex("scheduleId")));
			mMSM.setmScheduleTitle(cur.getString(cur.getColumnIndex("scheduleTitle")));
			mMSM.setmScheduleTime(cur.getString(cur.getColumnIndex("scheduleTime")));
			mMSM.setmScheduleMap(cur.getString(cur.getColumnIndex("scheduleMap")));
			mMSM.setmScheduleAddr(cur.getString(cur.getColumnIndex("scheduleAddr")));
			mMSM.setmScheduleNote(cur.getString(cur.getColumnIndex("scheduleNote")));
			mMSM.setScheduleCalendar(cur.getString(cur.getColumnIndex("scheduleCalendar")));
			list.add(mMSM);
		}
		cur.close();
		return list;
	}
	
	/**
     * 根据scheduleId 是否存在笔记
     * @param mid
     * @param scheduleId
     * @return
     */
    public MyScheduleNoteModel scheduleNoteExisted(String mid, String scheduleId) {
		String sql = "select * from mySchedulesNote where mid=? and scheduleId=?";
		Cursor cur = helper.getWritableDatabase().rawQuery(sql,
				new String[]{String.valueOf(mid), String.valueOf(scheduleId)});
		List<MyScheduleNoteModel> list = new ArrayList<MyScheduleNoteModel>();
		MyScheduleNoteModel mMSM = null;
		// The loop builds a model for every matching row, but only the first row is returned
		// below, or null when the query matched nothing.
		while (cur.moveToNext()) {
			mMSM = new MyScheduleNoteModel();
			mMSM.setmMId(cur.getString(cur.getColumnIndex("mid")));
			mMSM.setmScheduleId(cur.getString(cur.getColumnIndex("scheduleId")));
			mMSM.setmScheduleTitle(cur.getString(cur.getColumnIndex("scheduleTitle")));
			mMSM.setmScheduleTime(cur.getString(cur.getColumnIndex("scheduleTime")));
			mMSM.setmScheduleMap(cur.getString(cur.getColumnIndex("scheduleMap")));
			mMSM.setmScheduleAddr(cur.getString(cur.getColumnIndex("scheduleAddr")));
			mMSM.setmScheduleNote(cur.getString(cur.getColumnIndex("scheduleNote")));
			mMSM.setScheduleCalendar(cur.getString(cur.getColumnIndex("scheduleCalendar")));
			// The table has no separate column for this field, so it gets the same scheduleMap
			// value as setmScheduleMap.
			mMSM.setmScheduleMapEn(cur.getString(cur.getColumnIndex("scheduleMap")));
			list.add(mMSM);
		}
		cur.close();
		
		if (list != null && list.size() > 0) {
			mMSM = list.get(0);
		}
		return mMSM;
	}
    
    /**根据 mid 和 scheduleId 修改 备注信息**/
	public void saveScheduleNote(MyScheduleNoteModel mMSM) {
		
		SQLiteDatabase db = helper.getWritableDatabase();
		 // values 存放要更改的字段和内容
        ContentValues mValues = new ContentValues();
        // Only scheduleNote changes and the other columns keep their stored values; when no row
        // matches mid and scheduleId, the update changes nothing and adds no row.
        mValues.put("scheduleNote",mMSM.getmScheduleNote());
        /* where语句中的？都与最后的数组中的元素一一对应 */
        String mWhereStr = "mid=? and scheduleId =?";
        /* where语句中有几个？，数组中必须有对应个数 */
        db.update("mySchedulesNote", mValues, mWhereStr,
        		new String[]{mMSM.getmMId(),mMSM.getmScheduleId()});
		db.close();
	}
    
    /**
	 * 添加日程收藏
	 * @param model
	 */
	public void insertScheduleCollect(MyScheduleCollectModel model) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Columns are named in the same order as the ten values bound below; changing one list
		// without the other stores values in the wrong columns.
		String sql = "insert into mySchedulesCollect(mid,scheduleId,scheduleTitle,scheduleTime,scheduleMap,scheduleAddr,scheduleMapFile,scheduleCalendar,typeName,type) values(?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql,new Object[]{
				model.getmMId(),
				model.getmScheduleId(),
				model.getmScheduleTitle(),
				model.getmScheduleTime(),
				model.getmScheduleMap(),
				model.getmScheduleAddr(),
				model.getmScheduleMapFile(),
				model.getScheduleCalendar(),
				model.getTypeName(),
				model.getType()});
		db.close();
	}
	
	/** 
     * 删除日程收藏记录 
     * @param model
     */
    public void deleteCollectRecorde(MyScheduleCollectModel model){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes every row for the pair, so duplicates created by repeated inserts go away
		// together.
		db.delete("mySchedulesCollect", "mid=? and scheduleId=?",
				new String[]{String.valueOf(model.getmMId()), String.valueOf(model.getmScheduleId())});
		db.close();
	}
    
    
	/**
	 * 查询所有日程收藏记录
	 * @param mid
	 * @return List<MyScheduleCollectModel>
	 */
	public List<MyScheduleCollectModel> findAllScheduleCollect(String mid) {
		List<MyScheduleCollectModel> list = new ArrayList<MyScheduleCollectModel>();
		// Uses the same text ordering on scheduleCalendar as findAllScheduleNotes; an empty result
		// gives an empty list.
		String sql = "select * from mySchedulesCollect where mid=? order by scheduleCalendar";
		Cursor cur = helper.getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(mid)});
		while (cur.moveToNext()) {
			MyScheduleCollectModel mMSM = new MyScheduleCollectModel();
			mMSM.setmMId(cur.getString(cur.getColumnIndex("mid")));
			mMSM.setmScheduleId(cur.getString(cur.getColumnIndex("scheduleId")));
			mMSM.setmScheduleTitle(cur.getString(cur.getColumnIndex("scheduleTitle")));
			mMSM.setmScheduleTime(cur.getString(cur.getColumnIndex("scheduleTime")));
			mMSM.setmScheduleMap(cur.getString(cur.getColumnIndex("scheduleMap")));
			mMSM.setmScheduleAddr(cur.getString(cur.getColumnIndex("scheduleAddr")));
			mMSM.setmScheduleMapFile(cur.getString(cur.getColumnIndex("scheduleMapFile")));
			mMSM.setScheduleCalendar(cur.getString(cur.getColumnIndex("scheduleCalendar")));
			mMSM.setTypeName(cur.getString(cur.getColumnIndex("typeName")));
			mMSM.setType(cur.getString(cur.getColumnIndex("type")));
			list.add(mMSM);
		}
		cur.close();
		return list;
	}
	
	/**
     * 根据scheduleId 是否存在收藏
     * @param mid
     * @param scheduleId
     * @return
     */
    public MyScheduleCollectModel scheduleCollectExisted(String mid, String scheduleId) {
		String sql = "select * from mySchedulesCollect where mid=? and scheduleId=?";
		Cursor cur = helper.getWritableDatabase().rawQuery(sql,
				new String[]{String.valueOf(mid), String.valueOf(scheduleId)});
		List<MyScheduleCollectModel> list = new ArrayList<MyScheduleCollectModel>();
		MyScheduleCollectModel mMSM = null;
		while (cur.moveToNext()) {
			mMSM = new MyScheduleCollectModel();
			mMSM.setmMId(cur.getString(cur.getColumnIndex("mid")));
			mMSM.setmScheduleId(cur.getString(cur.getColumnIndex("scheduleId")));
			mMSM.setmScheduleTitle(cur.getString(cur.getColumnIndex("scheduleTitle")));
			mMSM.setmScheduleTime(cur.getString(cur.getColumnIndex("scheduleTime")));
			mMSM.setmScheduleMap(cur.getString(cur.getColumnIndex("scheduleMap")));
			mMSM.setmScheduleAddr(cur.getString(cur.getColumnIndex("scheduleAddr")));
			mMSM.setmScheduleMapFile(cur.getString(cur.getColumnIndex("scheduleMapFile")));
			mMSM.setScheduleCalendar(cur.getString(cur.getColumnIndex("scheduleCalendar")));
			mMSM.setTypeName(cur.getString(cur.getColumnIndex("typeName")));
			mMSM.setType(cur.getString(cur.getColumnIndex("type")));
			list.add(mMSM);
		}
		cur.close();
		// list is never null here, so only the size check decides: the first matching row is
		// returned, or null from the initial value when nothing matched.
		if (list != null && list.size() > 0) {
			mMSM = list.get(0);
		}
		return mMSM;
	}
    
}
