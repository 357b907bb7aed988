/*
 * Shows at most the first two events of a JSONArray as rows of home_schdul_layout. Each row holds
 * a title, a "start - end" time, a type badge coloured by the type code, and a place line built
 * from the map name and address. Every field is read with JSONObject.getString, so a missing key
 * throws JSONException. The exception is caught and printed, leaving the row with whatever was set
 * before the failure, which on a recycled view can be the previous event's text. The array is kept
 * by reference and read on every call.
 */
package com.privetia.meetme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetia.meetme.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 最近将要举办的展会列表适配器
 * @FileName: HomeComingEventAdapter.java
 * @Package com.privetia.meetme.adapter
 */
public class HomeComingEventAdapter extends BaseAdapter {
    Context context;
    JSONArray mComingEvents;

    public HomeComingEventAdapter(Context context, JSONArray mComingEvents) {
        this.context      = context;
        this.mComingEvents = mComingEvents;
    }

    @Override
    public int getCount() {
        int count = 0;
        // The list is capped at two rows: 5 events give 2, 1 event gives 1, and an empty array
        // gives 0.
        if (mComingEvents.length() <= 2) {
            count = mComingEvents.length();
        } else {
            count = 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the JSON object, so callers that need the event must
        // index mComingEvents themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The view is recycled, so the code below sets both visibility and text for the badge and
        // the place line; otherwise a field hidden for an earlier event would stay hidden.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_schdul_layout, null);
        }
        
        TextView mItemDetailName  = (TextView) view.findViewById(R.id.homeschedule_scheduleTitle);
        TextView mItemDetailTime  = (TextView) view.findViewById(R.id.homeschedule_scheduleTime);
        TextView mItemDetailMapName = (TextView) view.findViewById(R.id.homeschedule_mapname);
        TextView mItemDetailMapAddr = (TextView) view.findViewById(R.id.homeschedule_mapaddr);
        
        try {
            String mapName =((JSONObject) mComingEvents.get(position)).getString("map_name").toString();
            String schedulTitle=((JSONObject) mComingEvents.get(position)).getString("title").toString();
            String mapAddr = ((JSONObject) mComingEvents.get(position)).getString("map_addr").toString();
            String typeName = ((JSONObject) mComingEvents.get(position)).getString("typeName").toString();
            mItemDetailName.setText(schedulTitle);
            // Builds the time line as start and end joined by " - ", for example "09:00 - 10:30".
            mItemDetailTime.setText(((JSONObject) mComingEvents.get(position)).getString("start_time").toString()+" - "+((JSONObject) mComingEvents.get(position)).getString("end_time").toString());
            // Names longer than 6 characters and addresses longer than 10 are cut and given "...";
            // "Main Conference Hall" becomes "Main C...". The literal "null" has 4 characters, so
            // truncation never alters it before the checks below.
            if(mapName.length()>6){
                mapName=mapName.substring(0, 6)+"...";
            }
            if(mapAddr.length()>10){
                mapAddr=mapAddr.substring(0,10)+"...";
            }
            String type = ((JSONObject) mComingEvents.get(position)).getString("type").toString();
            // The badge is hidden when typeName is empty, blank, or the literal "null".
            if(typeName.length() == 0 || typeName.equals("") || typeName.equals("null") || typeName.trim().equals("")){
                mItemDetailMapName.setVisibility(View.INVISIBLE);
            }else{
                mItemDetailMapName.setVisibility(View.VISIBLE);
                mItemDetailMapName.setText(typeName);
                // Badge background by type code: 1 is break, 2 to 4 are lunch, 5 is plenary, 6 is
                // reception, 0 is other, and 7 or any unlisted code is workshop. For example, type
                // "3" gets the lunch background.
                if(type.equals("1")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_break);
                }else if(type.equals("2")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_lunch);
                }else if(type.equals("3")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_lunch);
                }else if(type.equals("4")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_lunch);
                }else if(type.equals("5")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_plenary);
                }else if(type.equals("6")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_reception);
                }else if(type.equals("7")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_workshop);
                }else if(type.equals("0")){
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_other);
                }else{
                    mItemDetailMapName.setBackgroundResource(R.drawable.background_workshop);
                }
            }
            // The place line is made visible first, then filled. With both values present it reads
            // "name(addr)", such as "Main C...(12 Market ...)". With one value it shows that value
            // alone, and with neither it is hidden.
            mItemDetailMapAddr.setVisibility(View.VISIBLE);
            if(mapName!=null&&mapName.equals("null")==false&&mapName.equals("")==false&&mapAddr!=null&&mapAddr.equals("null")==false&&mapAddr.equals("")==false){
            	mItemDetailMapAddr.setText(mapName+"("+mapAddr+")");
            }else if(mapName!=null&&mapName.equals("null")==false&&mapName.equals("")==false){
            	if(mapAddr==null||mapAddr.equals("null")||mapAddr.equals("")){
            		if(mapName!=null&&mapName.equals("null")==false&&mapName.equals("")==false){
            			mItemDetailMapAddr.setText(mapName);
            		}else{
                		mItemDetailMapAddr.setVisibility(View.INVISIBLE);
            		}
            	}
            }else if(mapAddr!=null&&mapAddr.equals("null")==false&&mapAddr.equals("")==false){
            	mItemDetailMapAddr.setText(mapAddr);
            }else{
        		mItemDetailMapAddr.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // A missing key stops the remaining setText calls, but the row is still returned and
            // shown.
            e.printStackTrace();
        }
        return view;
    }
}
