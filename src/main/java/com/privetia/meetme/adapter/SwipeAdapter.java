/*
 * Feeds a ListView that mixes two kinds of rows, chosen per item by its view-type field. Type 0 is
 * a note row with a content pane and a fixed-width pane on the right. Every other type is a header
 * that shows the calendar value in white. Layout resources are registered with AddType, and an
 * item's type is the index of its layout in that list. Taps on the right pane of a note row go,
 * with the row's position, to the listener set by setOnRightItemClickListener.
 */
package com.privetia.meetme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.entity.MyScheduleNoteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人筹日程表 Adapter
 */

public class SwipeAdapter extends BaseAdapter {
	
	private Context mContext = null;
	private List<MyScheduleNoteModel> data;

	/**
	 * Layout resource ids indexed by view type, so index 0 must be the note-row layout.
	 */
	private ArrayList<Integer> mTypeList = new ArrayList<>();

	/**
	 * Width of the right pane in pixels, applied to every note row.
	 */
	private int mRightWidth = 0;

	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	private onRightItemClickListener mListener = null;

	public SwipeAdapter(Context ctx, List<MyScheduleNoteModel> data, int rightWidth) {
		mContext = ctx;
		this.data = data;
		mRightWidth = rightWidth;
	}

	/**
	 * Replaces the list without notifying the view, so the caller must call notifyDataSetChanged
	 * for the ListView to redraw.
	 */
	public void setListSchedule(List<MyScheduleNoteModel> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView reads the view type count when the adapter is set, so every layout must be added
	 * before that.
	 */
	public void AddType(int mResource) {
		mTypeList.add(mResource);
	}


	@Override
	public int getItemViewType(int position) {
		// mTypeView must parse as an integer from 0 to mTypeList.size() - 1. Otherwise parsing
		// throws, or the layout lookup in getView goes out of range.
		String typeView = data.get(position).getmTypeView();
		return Integer.parseInt(typeView);
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires at least one view type, so an empty layout list still reports 1.
		return mTypeList.size() == 0 ? 1 : mTypeList.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// ListView hands back only a recycled view of the same type, so a reused holder matches
		// this layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mTypeList.get(type), null);
			holder = new ViewHolder();

			holder.item_left = (RelativeLayout) convertView.findViewById(R.id.item_left);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.item_right);
			holder.event_group_sponsors_title = (TextView) convertView.findViewById(R.id.event_group_sponsors_title);
			holder.s_content = (TextView) convertView.findViewById(R.id.s_content);
			holder.note_schedule_time = (TextView) convertView.findViewById(R.id.note_schedule_time);
			holder.s_time = (TextView) convertView.findViewById(R.id.s_time);
			holder.s_title = (TextView) convertView.findViewById(R.id.s_title);
			holder.s_map = (TextView) convertView.findViewById(R.id.s_map);
			holder.s_map_detail = (TextView) convertView.findViewById(R.id.s_map_detail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyScheduleNoteModel msg = data.get(position);
		if (type == 0) {
			// The left pane fills the row and the right pane gets mRightWidth. These LinearLayout
			// params require both panes to sit in a LinearLayout.
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_left.setLayoutParams(lp1);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.item_right.setLayoutParams(lp2);


			holder.s_content.setText(msg.getmScheduleNote());
			holder.note_schedule_time.setText(msg.getmScheduleNote());
			holder.s_time.setText(msg.getmScheduleTime());
			holder.s_title.setText(msg.getmScheduleTitle());
			String map = msg.getmScheduleMap();
			String mapAddr = msg.getmScheduleAddr();
			// A null map or the text "null" clears the view rather than leaving text from a
			// recycled row.
			if(map != null && !map.equals("null")){
				holder.s_map.setText(map);
			}else{
				holder.s_map.setText("");
			}
			if(mapAddr != null && !mapAddr.equals("null")){
				holder.s_map_detail.setText(mapAddr);
			}else{
				holder.s_map_detail.setText("");
			}

			// A new listener is attached on each bind and captures this position, so a recycled
			// row reports its current item. It does nothing until a listener is set.
			holder.item_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, position);
					}
				}
			});
		} else {
			// Header rows use only the title view; the other holder fields stay null when the
			// header layout lacks those ids.
			holder.event_group_sponsors_title.setTextColor(Color.WHITE);
			holder.event_group_sponsors_title.setText(msg.getScheduleCalendar());
		}
		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	private class ViewHolder {
		RelativeLayout item_left, item_right;
		TextView event_group_sponsors_title, s_content, note_schedule_time, s_time, s_title, s_map, s_map_detail;
	}
}
