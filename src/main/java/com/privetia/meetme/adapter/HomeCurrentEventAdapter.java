/*
 * Shows every event in a JSONArray as a row of home_schdul_layout, with title, "start - end" time,
 * a type badge coloured by the type code, and a place line built from the map name and address.
 * Rows are recycled through convertView, so each call resets the visibility of the badge and the
 * place line before filling them. Fields are read with JSONObject.getString, and a missing key
 * raises JSONException. The exception is caught and printed, and the partly filled row is still
 * returned.
 */
package com.privetia.meetme.adapter;

import android.annotation.SuppressLint;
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

public class HomeCurrentEventAdapter extends BaseAdapter {
    Context context;
    JSONArray mCurrentEvents;

    public HomeCurrentEventAdapter(Context context, JSONArray mCurrentEvents) {
        this.context       = context;
        this.mCurrentEvents = mCurrentEvents;
    }

    @Override
    public int getCount() {
        // No cap applies: every element of the array becomes a row, and a null array throws here.
        return mCurrentEvents.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflating with a null root drops the root's layout params from the XML; the annotation only
     * silences the lint warning about that.
     */
    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View view, ViewGroup parent) {
    	if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_schdul_layout, null);
        }
    	
        TextView mItemDetailName  = (TextView) view.findViewById(R.id.homeschedule_scheduleTitle);
        TextView mItemDetailTime  = (TextView) view.findViewById(R.id.homeschedule_scheduleTime);
        TextView mItemDetailMapName = (TextView) view.findViewById(R.id.homeschedule_mapname);
        TextView mItemDetailMapAddr = (TextView) view.findViewById(R.id.homeschedule_mapaddr);
                
        try {
        	// typeName is read before anything is set. If the key is missing, none of this row's
        	// text is updated, and a recycled view keeps the previous event's title and time.
        	String typeName=((JSONObject) mCurrentEvents.get(position)).getString("typeName").toString();
            String mapName =((JSONObject) mCurrentEvents.get(position)).getString("map_name").toString();
            String schedulTitle=((JSONObject) mCurrentEvents.get(position)).getString("title").toString();
            String mapAddr = ((JSONObject) mCurrentEvents.get(position)).getString("map_addr").toString();
            
            mItemDetailName.setText(schedulTitle);
            mItemDetailTime.setText(((JSONObject) mCurrentEvents.get(position)).getString("start_time").toString()+" - "+((JSONObject) mCurrentEvents.get(position)).getString("end_time").toString());
            // Truncation happens before the checks below: a 7-character name "Pavilio" becomes
            // "Pavilio"[0..6] plus "...", and an 11-character address keeps 10 characters plus
            // "...".
            if(mapName.length()>6){
            	mapName=mapName.substring(0, 6)+"...";
            }
            if(mapAddr.length()>10){
            	mapAddr=mapAddr.substring(0,10)+"...";
            }
            String type = ((JSONObject) mCurrentEvents.get(position)).getString("type").toString();
            // The badge is hidden when typeName is empty, blank, or the literal text "null".
            if(typeName.length() == 0 || typeName.equals("") || typeName.equals("null") || typeName.trim().equals("")){
                mItemDetailMapName.setVisibility(View.INVISIBLE);
            }else{
                mItemDetailMapName.setVisibility(View.VISIBLE);
                mItemDetailMapName.setText(typeName);
                // Background by code: 1 is break, 2, 3 and 4 are lunch, 5 is plenary, 6 is
                // reception, 0 is other, and 7 or any other string is workshop.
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
            
            // Visibility is restored before the branches, because a recycled row may have been
            // hidden earlier. Both values give "name(addr)", one value shows alone, and neither
            // hides the line.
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
            // The exception is only printed, so a bad element shows as a partly filled row rather
            // than stopping the list.
            e.printStackTrace();
        }
        return view;
    }
}
