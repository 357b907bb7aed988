/*
 * Binds a flat list of schedule notes to rows showing time, title, map name and address. Recycled
 * rows are reused through a holder stored in each row's tag. Every field is set on each bind, so a
 * recycled row never keeps text from an earlier position.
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
import com.privetia.meetme.entity.MyScheduleNoteModel;

import java.util.List;

/**
 *  日程表 Adapter
 */
public class ScheduleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyScheduleNoteModel> scheduleList;

	public ScheduleAdapter(Context context, List<MyScheduleNoteModel> mComingSchedules) {
		this.scheduleList = mComingSchedules;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return scheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

    @SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no row to recycle. Inflate one and cache its text
		// views so later binds skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.schedules_item_layout, null);
			holder.scheduleName = (TextView) convertView.findViewById(R.id.schedule_name);
			holder.scheduleTime = (TextView) convertView.findViewById(R.id.schedule_time);
			holder.scheduleAddr = (TextView) convertView.findViewById(R.id.schedule_addr);
			holder.scheduleMap = (TextView) convertView.findViewById(R.id.schedule_map);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.scheduleTime.setText(scheduleList.get(position).getmScheduleTime());
		holder.scheduleName.setText(scheduleList.get(position).getmScheduleTitle());
		holder.scheduleMap.setText(scheduleList.get(position).getmScheduleMap());
		holder.scheduleAddr.setText(scheduleList.get(position).getmScheduleAddr());
		return convertView;
	}

	/**
	 * Caches the four text views of one row and is stored as that row's tag.
	 */
	class Holder {
		TextView scheduleTime, scheduleName,scheduleAddr,scheduleMap;
	}

}
