/*
 * Displays a schedule as an expandable list of grouped entries. A group with two or more entries
 * gets a header showing the first entry's time, a fixed title string, the entry count and an arrow
 * that reflects the expanded state, and its rows hide their own time. A group with one entry hides
 * its header and shows the time in the row itself. Each row also gets a type badge and a location
 * line built by the same rules as in MyScheduleAdapter. Views are inflated fresh on every call, so
 * no state carries over between rows.
 */
package com.privetia.meetme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.entity.SchedulesContant;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedule List Adapter
 */


public class ScheduleExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	/**
	 * The outer list holds the groups in display order, and each inner list holds one group's
	 * entries. The constructor swaps in the caller's list.
	 */
	private List<List<SchedulesContant>> baseListScheduleEntities = new ArrayList<>();

	public ScheduleExpandAdapter(Context context, List<List<SchedulesContant>> listScheduleEntities) {
		this.context = context;
		this.baseListScheduleEntities = listScheduleEntities;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.baseListScheduleEntities.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 加载Item布局文件
		View view = LayoutInflater.from(context).inflate(R.layout.schedules_item_layout, null);

		// 初始化文本
		TextView mScheduleTime = (TextView) view.findViewById(R.id.schedule_time);
		TextView mScheduleTitle = (TextView) view.findViewById(R.id.schedule_name);
		TextView mMap = (TextView) view.findViewById(R.id.schedule_map);
		TextView mMapDetail = (TextView) view.findViewById(R.id.schedule_addr);
		// In a multi-entry group the time already appears once in the group header, so each row
		// hides it. A single-entry group has no header, so its row shows the time.
		if(baseListScheduleEntities.size() > 0 && baseListScheduleEntities.get(groupPosition).size() > 1){
			mScheduleTime.setVisibility(View.GONE);
		}else if(baseListScheduleEntities.size() > 0 ){
			mScheduleTime.setVisibility(View.VISIBLE);
			mScheduleTime.setText(baseListScheduleEntities.get(groupPosition).get(childPosition).getmTime());
		}

		// These start empty so that, when the outer list is empty, both the badge and the location
		// line fall through to hidden.
		String map = "";
		String typeName = "";
		String mapdetail = "";
		String type = "";
		if(baseListScheduleEntities.size() > 0 ){
			mScheduleTitle.setText(baseListScheduleEntities.get(groupPosition).get(childPosition).getTitle());
			mapdetail = baseListScheduleEntities.get(groupPosition).get(childPosition).getMapAddr();
			map = baseListScheduleEntities.get(groupPosition).get(childPosition).getMapName();
			typeName = baseListScheduleEntities.get(groupPosition).get(childPosition).getTypeName();
			type = baseListScheduleEntities.get(groupPosition).get(childPosition).getType();
		}

		// The badge appears only for a type name that is non-null, not the text "null" and not
		// blank after trimming. Type must then be non-null, because equals is called on it.
		if(typeName != null && !typeName.equals("null") && typeName.trim().length()>0)
		{
			mMap.setText(typeName);
			// Codes map to backgrounds: "1" is break, "2" to "4" are lunch, "5" is plenary, "6" is
			// reception, "7" is workshop and "0" is other. Any other code falls back to workshop.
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
		}else {
			mMap.setVisibility(View.INVISIBLE);
		}

		// A part is missing when it is null, empty or "null". For example, name "Room 3" with
		// address "East Wing" shows "Room 3(East Wing)". A lone name or a lone address shows by
		// itself, and neither hides the line.
		if(map != null && !map.equals("null") && !map.equals("") && mapdetail != null && !mapdetail.equals("null") && !mapdetail.equals("")){
			mMapDetail.setText(map + "(" + mapdetail + ")");
		}else if(map != null && !map.equals("null") && !map.equals("")){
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


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// 加载根布局文件
		View view = LayoutInflater.from(context).inflate(R.layout.cell_schedules_line_item, null);
		// 初始化分组头部控件
		RelativeLayout group_head = (RelativeLayout) view.findViewById(R.id.group_head);
		ImageView imageview = (ImageView) view.findViewById(R.id.s_icon);
		TextView time = (TextView) view.findViewById(R.id.s_time);
		TextView title = (TextView) view.findViewById(R.id.s_title);
		TextView num = (TextView) view.findViewById(R.id.s_num);
		// A group of one entry, or of none, gets no header, so its row stands alone. Larger groups
		// show the header.
		if(baseListScheduleEntities.size() >0  && baseListScheduleEntities.get(groupPosition).size()  <= 1){
			group_head.setVisibility(View.GONE);
		}else{
			group_head.setVisibility(View.VISIBLE);
			// The arrow points down by default and is switched to point right when the group is
			// collapsed.
			imageview.setImageResource(R.drawable.agenda_section_arrow_down);
			if(!isExpanded){
				imageview.setImageResource(R.drawable.agenda_section_arrow_right);
			}
			if(baseListScheduleEntities.size() > 0 ){
				time.setText(baseListScheduleEntities.get(groupPosition).get(0).getmTime());
				title.setText(context.getString(R.string.schedule_line_title));
				// The count is the number of entries in the group, so a group of three entries
				// shows "3".
				String s_num = String.valueOf(baseListScheduleEntities.get(groupPosition).size());
				num.setText(s_num);
			}
		}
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
