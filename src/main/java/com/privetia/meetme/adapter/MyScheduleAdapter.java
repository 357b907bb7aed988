/*
 * Displays a schedule as an expandable list. Each inner list is one group, headed by the calendar
 * value of its first entry. Each entry becomes a child row with its time, its title, a colored
 * type badge and a location line. Group and child positions index straight into the nested list,
 * so every group must hold at least one entry. Both row builders inflate a new view on every call,
 * so a visibility change made for one row never carries over to another.
 */
package com.privetia.meetme.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.entity.MyScheduleCollectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程表 Adapter
 */

public class MyScheduleAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The outer list holds the groups in display order, and each inner list holds that group's
	 * rows. The constructor replaces this initial empty list with the caller's list.
	 */
	private List<List<MyScheduleCollectModel>> baseListScheduleEntities = new ArrayList<>();
	public MyScheduleAdapter(Context context, List<List<MyScheduleCollectModel>> baseListScheduleEntities) {
		this.context = context;
		this.baseListScheduleEntities = baseListScheduleEntities;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.baseListScheduleEntities.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, so they shift when the list changes; hasStableIds returns false
		// to match.
		return childPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 加载Item布局文件
		View view = LayoutInflater.from(context).inflate(R.layout.schedules_item_layout, null);

		// 初始化文本
		TextView mScheduleTime = (TextView) view.findViewById(R.id.schedule_time);
		TextView mScheduleTitle = (TextView) view.findViewById(R.id.schedule_name);
		TextView mMap = (TextView) view.findViewById(R.id.schedule_map);
		TextView mMapDetail = (TextView) view.findViewById(R.id.schedule_addr);

		mScheduleTime.setText(baseListScheduleEntities.get(groupPosition).get(childPosition).getmScheduleTime());
		mScheduleTitle.setText(baseListScheduleEntities.get(groupPosition).get(childPosition).getmScheduleTitle());

		String map = baseListScheduleEntities.get(groupPosition).get(childPosition).getmScheduleMap();
		String mapdetail = baseListScheduleEntities.get(groupPosition).get(childPosition).getmScheduleAddr();
		String typeName = baseListScheduleEntities.get(groupPosition).get(childPosition).getTypeName();
		String type = baseListScheduleEntities.get(groupPosition).get(childPosition).getType();
		// The badge is hidden when the type name is null, blank after trimming, or the literal
		// text "null". Otherwise type must be non-null, since equals is called on it.
		if(typeName == null || typeName.trim().length() == 0 || typeName.equals("null"))
		{
			mMap.setVisibility(View.INVISIBLE);
		}else {
			mMap.setVisibility(View.VISIBLE);
			mMap.setText(typeName);
			// Type codes pick the badge background: "1" is break, "2" to "4" are lunch, "5" is
			// plenary, "6" is reception, "7" is workshop and "0" is other. Any other code falls
			// back to workshop.
			if(type.equals("1")){
				mMap.setBackgroundResource(R.drawable.background_break);
			}else if(type.equals("2")){
				mMap.setBackgroundResource(R.drawable.background_lunch);
			}
			else if(type.equals("3")){
				mMap.setBackgroundResource(R.drawable.background_lunch);
			}else if(type.equals("4")){
				mMap.setBackgroundResource(R.drawable.background_lunch);
			}else if(type.equals("5")){
				mMap.setBackgroundResource(R.drawable.background_plenary);
			}else if(type.equals("6")){
				mMap.setBackgroundResource(R.drawable.background_reception);
			}else if(type.equals("7")){
				mMap.setBackgroundResource(R.drawable.background_workshop);
			}else if(type.equals("0")){
				mMap.setBackgroundResource(R.drawable.background_other);
			}
			else{
				mMap.setBackgroundResource(R.drawable.background_workshop);
			}
		}
		
		// A location part counts as missing when it is null, empty or the text "null". If both are
		// present the line reads "name(detail)", so "Hall A" and "2F" become "Hall A(2F)". Only a
		// name shows the name, only a detail shows the detail, and neither hides the line.
		if(map != null && !map.equals("null") && !map.equals("") && mapdetail != null && !mapdetail.equals("null") && !mapdetail.equals("")){
			mMapDetail.setText(map + "(" + mapdetail + ")");
		}else if(map != null && !map.equals("null") && !map.equals("")){
			// This branch is reached only when the name is present and the detail is missing, so
			// these inner tests always lead to showing the name.
			if(mapdetail == null || mapdetail.equals("null") || mapdetail.equals("")){
				if(map != null && !map.equals("null") && !map.equals("")){
					mMapDetail.setText(map);
				}else{
					mMapDetail.setVisibility(View.INVISIBLE);
				}
			}
		}else if(mapdetail != null && !mapdetail.equals("null") && !mapdetail.equals("")){
			mMapDetail.setText(mapdetail);
		}else{
			mMapDetail.setVisibility(View.INVISIBLE);
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.baseListScheduleEntities.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.baseListScheduleEntities.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.baseListScheduleEntities.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 加载根布局文件
		View view = LayoutInflater.from(context).inflate(R.layout.event_pdf_group_layout, null);
		// 隐藏图标
		ImageView pdf_icon = (ImageView) view.findViewById(R.id.pdf_icon);
		// The group layout carries an icon that this list does not use.
		pdf_icon.setVisibility(View.GONE);
		TextView title = (TextView) view.findViewById(R.id.event_group_pdf_title);
		// The header text comes from the first entry, so an empty inner list throws here.
		title.setText(baseListScheduleEntities.get(groupPosition).get(0).getScheduleCalendar());

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
