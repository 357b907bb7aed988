/*
 * Adds, removes and lists a user's collected exhibitors, with each row keyed by mid and eid.
 * Writes open the writable database, run one statement and close it; reads copy each row into a
 * MyExhibitorModel through its setters. Repeated inserts of the same pair add rows, delete clears
 * them all, and exhibitorCollectExisted returns the first match or null.
 */
package com.privetia.meetme.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privetia.meetme.entity.MyExhibitorModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes myExhibitorCollect, which DBHelper creates. This class keeps its own helper but
 * opens the same PriveTia.db file.
 */
public class MyExhibitorData {

	private DBHelper helper;
	
	/**********************我的数据--展商**********/
	public MyExhibitorData(Context context) {
		helper = new DBHelper(context);
	}
	
	public MyExhibitorData(Context ctx, int version) {
		// A version above the stored one makes the next open run DBHelper.onUpgrade, which adds a
		// column to mySchedulesNote, not to this table.
		helper = new DBHelper(ctx, version);
	}
	
	 /**
	 * 添加展商收藏
	 * @param model
	 */
	public void insertExhibitorCollect(MyExhibitorModel model) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// id is left out so SQLite assigns it; the six columns line up in order with the six
		// values bound below.
		String sql = "insert into myExhibitorCollect(mid,eid,eNum,name,content,logo) values(?,?,?,?,?,?)";
		db.execSQL(sql,new Object[]{
				model.getmMid(),
				model.getmExhibitorEID(),
				model.getmExhibitorNum(),
				model.getmExhibitorName(),
				model.getmExhibitorContent(),
				model.getmExhibitorLogo()});
		db.close();
	}
	
	 /** 
     * 删除我的展商收藏记录 
     * @param model
     */
    public void deleteExhibitorCollectRecorde(MyExhibitorModel model){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Both keys go through String.valueOf, so a null getter result is matched as the text
		// null.
		db.delete("myExhibitorCollect", "mid=? and eid=?",
				new String[]{String.valueOf(model.getmMid()), String.valueOf(model.getmExhibitorEID())});
		db.close();
	}
    
    /**
	 * 查询所有我的展商收藏记录
	 * @param mid
	 * @return List<MyExhibitorModel>
	 */
	public List<MyExhibitorModel> findAllExhibitorCollect(String mid) {
		List<MyExhibitorModel> list = new ArrayList<MyExhibitorModel>();
		// name is text, so rows sort by character codes: uppercase names come before lowercase
		// ones, for example B before a.
		String sql = "select * from myExhibitorCollect where mid=? order by name";
		Cursor cur = helper.getWritableDatabase().rawQuery(sql, new String[]{String.valueOf(mid)});
		while (cur.moveToNext()) {
			MyExhibitorModel mExhibitor = new MyExhibitorModel();
			mExhibitor.setmMid(cur.getString(cur.getColumnIndex("mid")));
			mExhibitor.setmExhibitorEID(cur.getString(cur.getColumnIndex("eid")));
			mExhibitor.setmExhibitorNum(cur.getString(cur.getColumnIndex("eNum")));
			mExhibitor.setmExhibitorName(cur.getString(cur.getColumnIndex("name")));
			mExhibitor.setmExhibitorContent(cur.getString(cur.getColumnIndex("content")));
			mExhibitor.setmExhibitorLogo(cur.getString(cur.getColumnIndex("logo")));
			list.add(mExhibitor);
		}
		cur.close();
		return list;
	}
	
	/**
     * 根据eid 是否存在收藏
     * @param mid
     * @param eid
     * @return
     */
    public MyExhibitorModel exhibitorCollectExisted(String mid, String eid) {
		String sql = "select * from myExhibitorCollect where mid=? and eid=?";
		Cursor cur = helper.getWritableDatabase().rawQuery(sql,
				new String[]{String.valueOf(mid), String.valueOf(eid)});
		List<MyExhibitorModel> list = new ArrayList<MyExhibitorModel>();
		MyExhibitorModel mExhibitor = null;
		// Every matching row is turned into a model, but the check below returns the first one, or
		// null when nothing matched.
		while (cur.moveToNext()) {
			mExhibitor = new MyExhibitorModel();
			mExhibitor.setmMid(cur.getString(cur.getColumnIndex("mid")));
			mExhibitor.setmExhibitorEID(cur.getString(cur.getColumnIndex("eid")));
			mExhibitor.setmExhibitorNum(cur.getString(cur.getColumnIndex("eNum")));
			mExhibitor.setmExhibitorName(cur.getString(cur.getColumnIndex("name")));
			mExhibitor.setmExhibitorContent(cur.getString(cur.getColumnIndex("content")));
			mExhibitor.setmExhibitorLogo(cur.getString(cur.getColumnIndex("logo")));
			list.add(mExhibitor);
		}
		cur.close();
		if (list != null && list.size() > 0) {
			mExhibitor = list.get(0);
		}
		return mExhibitor;
	}
    
}
