/*
 * Date-string helpers plus writing events to the Android calendar. The formatters convert between
 * the compact yyyyMMdd HH:mm form and dashed display forms; write2Calender builds start and end
 * millis from the compact form, removes an event already holding the same title and start via
 * isWritedEvent and deleteEvent, then inserts the event and a reminder through the calendar
 * content provider. isWritedEvent and deleteEvent rebuild the start millis by sending the time
 * through dateStrFormat and parsing the result again.
 */
package com.privetia.meetme.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	
	/**
	 * Content URIs of the system calendar provider: the calendars list queried for an id, and the
	 * events table inserted into.
	 */
	private static   String calanderURL = "content://com.android.calendar/calendars";  
    private static    String calanderEventURL = "content://com.android.calendar/events/";  
	
    /**
     * 获取到当前的日期
     */
    @SuppressLint({ "NewApi", "SimpleDateFormat" })
    public static String  getCurrentDate() {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
      Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
      return formatter.format(curDate);
    }
    
    /**
     * 获取到当前的日期
     */
    @SuppressLint("SimpleDateFormat")
	public static String  getCurrentDate(boolean flag) {
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
      Date curDate = new Date(System.currentTimeMillis());//获取当前时间            
      return formatter.format(curDate);
    }
    
    /**
     * 格式化日期输出
     * 
     * @param date
     * @return
     */
    
    @SuppressLint("SimpleDateFormat")
	public static String getDateFormat(Date date) {
    	// kk is hour of day counted 1 to 24, so midnight prints as 24 rather than 00.
    	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
    	return sdf.format(date);
    }
    
    /**
     * 格式化日期字符串输出
     * @param timeStr
     */
    @SuppressLint("SimpleDateFormat")
	public static String dateStrFormat(String timeStr,boolean returnTime){
    	SimpleDateFormat str2Date = new SimpleDateFormat("yyyyMMdd HH:mm");
    	Date mDate;    	    	
		try {
			//get Date
			mDate = str2Date.parse(timeStr);
			//format Date
			SimpleDateFormat date2Str;
			// Compact input becomes yyyy-MM-dd HH:mm with the time or yyyy-MM-dd without it; if
			// parsing fails, the input string is returned unchanged.
			if(returnTime){
				date2Str = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			}else{
				date2Str = new SimpleDateFormat("yyyy-MM-dd");
			}			
			timeStr=date2Str.format(mDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}   	
		return timeStr;
    }
    /**
     * 取得日程的起止日期
     * @return start_time  ，end_time
     */
    @SuppressLint("SimpleDateFormat")
	public static Date[] getDates(String dateStr){
    	Date[] dates = new Date[2];
    	// A range written as two dates joined by " - " is parsed as two yyyy-MM-dd dates; anything
    	// else is one compact yyyyMMdd day used for both ends. On a parse failure the affected
    	// entries stay null.
    	if (dateStr.contains(" - ")) {
			String arr[] = dateStr.split(" - ");
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date start_date = format.parse(arr[0]);
				Date end_date = format.parse(arr[1]);
				dates[0] = start_date;
				dates[1] = end_date;
			} catch (Exception e) {

			}
		} else {
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
				Date current_day = format.parse(dateStr);
				dates[0] = current_day;
				dates[1] = current_day;
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
    	
		return dates;
    }
    
    /**
     * 写入到手机日历
     * @param context 上下文
     * @param title 标题
     * @param description 描述
     * @param calendar 	日期
     * @param starttime 开始时间
     * @param endtime 结束时间
     * 
     */
	@SuppressLint({"NewApi","SimpleDateFormat"})
	public static void write2Calender(Context context,String title,String description,String calendar,String starttime,String endtime){
		//获取到设置的calenderId
		  String calId = "";  
         Cursor userCursor = null;  
         try {
			userCursor = context.getContentResolver().query(Uri.parse(calanderURL), null,  
                     null, null, null);  
             // The first calendar row returned supplies the calendar_id for the new event.
             if (userCursor.getCount() > 0) {              
                 userCursor.moveToFirst();  
                 calId = userCursor.getString(userCursor.getColumnIndex("_id"));  
             }  
		} finally{
		    if(userCursor!=null){  
		        try{
		        	userCursor.close();  
		        }catch(Exception e){}  
		     }  
        }  
         //获取到发布时间
		String startStr = calendar+" "+starttime;
		String endStr = calendar+" "+endtime;
		// Date and time are joined into the compact yyyyMMdd HH:mm form; if either string fails to
		// parse, its millis stay 0.
		SimpleDateFormat str2Date = new SimpleDateFormat("yyyyMMdd HH:mm");
		long end = 0; long start =0; 
		try {
			start=str2Date.parse(startStr).getTime();
			end=str2Date.parse(endStr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		/* 插入日程信息 */  
        ContentValues event = new ContentValues();  
        //标题
        event.put("title", title);
        //描述
        event.put("description", description);
        //日历id
        event.put("calendar_id", calId);                 
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 11);
        
         
        // Removing an event with the same title and start first means writing it again replaces it
        // instead of duplicating it.
        if(isWritedEvent(context, title, startStr)){
        	deleteEvent(context, title, startStr);
        }    
        TimeZone timezone = TimeZone.getTimeZone("GMT+8"); 
        event.put(Events.DTSTART, start);// 起始时间  
        event.put(Events.DTEND,   end);// 终止时间
        event.put(Events.HAS_ALARM, 1);// 设置有闹钟提醒  
        event.put(Events.EVENT_TIMEZONE, timezone.toString()); 
        //往event表中插入数据
        Uri newEvent = context.getContentResolver().insert(Uri.parse(calanderEventURL), event);  
        // The inserted event's row id is the last path segment of the returned URI, and it links
        // the reminder row to the event.
        long id=Long.parseLong(newEvent.getLastPathSegment());  
         
        //往Reminders表中插入数据  
        ContentValues values = new ContentValues();  
        values.put(Reminders.EVENT_ID, id);        
        values.put(Reminders.METHOD, Reminders.METHOD_ALERT);         
        // The alert fires 60 minutes before the event start.
        values.put(Reminders.MINUTES, 60);   
        context.getContentResolver().insert(Reminders.CONTENT_URI,values); 
	}
	
	/**
	 * 通过匹配日程中的时间 查找相关的事件
	 * 判断是否为已经写过日历的事件
	 * @param context
	 * @param name 标题名称
	 * @param time 格式为--》 yyyyMMdd HH:mm
	 * @return 如果能查找到相关的内容，则为true；
	 */
	@SuppressLint({"SimpleDateFormat","NewApi"})
	public static  boolean isWritedEvent(Context context,String name,String time){
		 boolean result = false;     	
		 try {
			// The time goes through dateStrFormat and back so it can be compared with dtstart in
			// milliseconds; any failure, including a failed parse, is swallowed and gives false.
			String s=dateStrFormat(time, true);
	        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        Date date =  d.parse(s);
	        //匹配事件中的 title和 dtstart
	       String[] seleteArg = {name,date.getTime()+""};
		    //全部事件
		    Cursor eventCursor = context.getContentResolver().query(Events.CONTENT_URI, null, "title=? AND dtstart=?", seleteArg, null);
		    result = eventCursor.getCount()>0;
	} catch (Exception e) {
	}
	 return result;	 
    }
	/**
	 * 删除掉存在日历中的相关事件
	 * @param context
	 * @param name
	 * @param time
	 * @return
	 */
	@SuppressLint({"NewApi","SimpleDateFormat"})
	public static boolean deleteEvent(Context context,String name,String time){
		boolean result = true; 
		try {
			String s=dateStrFormat(time, true);
	        SimpleDateFormat d = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	        Date date =  d.parse(s);  
	        String[] deleteArg = {name,date.getTime()+""};
	        int count = context.getContentResolver().delete(Events.CONTENT_URI, "title=? AND dtstart=?",deleteArg);
	        // True only when at least one row was deleted; an exception also gives false.
	        result = count>0;
		} catch (Exception e) {
			e.printStackTrace();;
			result = false;
		}		
		return result;
	}
}
