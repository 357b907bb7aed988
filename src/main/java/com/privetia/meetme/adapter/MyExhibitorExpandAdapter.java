/*
 * Feeds an expandable list of the user's exhibitors from a list of lists of MyExhibitorModel, one
 * inner list per group. Group headers show the first entry's category name and, while collapsed,
 * the entry count. Headers appear only for groups with at least two entries. Child rows show a
 * logo through the shared ImageCache, plus name, number and description. Both view methods inflate
 * a new layout per call and never reuse convertView.
 */
package com.privetia.meetme.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.entity.MyExhibitorModel;
import com.privetia.meetme.imagecache.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的展商列表适配器
 * @FileName: MyExhibitorExpandAdapter.java
 * @Package com.privetia.meetme.adapter
 */
public class MyExhibitorExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Overwritten by the constructor argument; a null argument makes the count and view methods
     * throw.
     */
    private List<List<MyExhibitorModel>> baseListExhibitorEntities = new ArrayList<List<MyExhibitorModel>>();
    ImageCache mCache = null;
    public MyExhibitorExpandAdapter(Context context, List<List<MyExhibitorModel>> baseListExhibitorEntities, ImageCache imageCache){
        this.context = context;
        this.baseListExhibitorEntities = baseListExhibitorEntities;
        this.mCache =imageCache;
    }
    public Object getChild(int groupPosition, int childPosition) {
        return baseListExhibitorEntities.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Inflation uses a null parent, so the layout root's params are dropped; the annotation
     * suppresses the lint warning for that.
     */
    @SuppressLint("InflateParams")
	public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row per call means no field needs resetting from a previous exhibitor.
        View child = LayoutInflater.from(context).inflate(R.layout.exhibitor_item_layout, null);
        ImageView exhibitor_logo = (ImageView)child.findViewById(R.id.exhibitor_logo);
        TextView exhibitor_name = (TextView)child.findViewById(R.id.exhibitor_name);
        TextView exhibitor_num = (TextView)child.findViewById(R.id.exhibitor_num);
        TextView exhibitor_content = (TextView)child.findViewById(R.id.exhibitor_content);
        String logoUrl = baseListExhibitorEntities.get(groupPosition).get(childPosition).getmExhibitorLogo();
        mCache.displayImage(exhibitor_logo, logoUrl, R.color.transparent, true);
        exhibitor_name.setText(baseListExhibitorEntities.get(groupPosition).get(childPosition).getmExhibitorName());
        String num=baseListExhibitorEntities.get(groupPosition).get(childPosition).getmExhibitorNum();
        String content=baseListExhibitorEntities.get(groupPosition).get(childPosition).getmExhibitorContent();
        // The number shows only when it is non-null, not "null", and not blank; "  " trims to
        // empty and is hidden. INVISIBLE keeps the row layout unchanged.
        if(num!=null&&num.equals("null")==false&&num.trim().length()>0){
        	exhibitor_num.setText(num);
        }else{
        	exhibitor_num.setVisibility(View.INVISIBLE);
        }
        // Content is set whenever it is non-null and not "null", even if blank.
        if(content!=null&&content.equals("null")==false){
        	exhibitor_content.setText(content);
        }
        return child;
    }

    public int getChildrenCount(int groupPosition) {
        // Throws if an inner list is null, so each group must hold at least an empty list.
        return baseListExhibitorEntities.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return baseListExhibitorEntities.get(groupPosition);
    }

    public int getGroupCount() {
        return baseListExhibitorEntities.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

	public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View group = LayoutInflater.from(context).inflate(R.layout.cell_schedules_line_item, null);
        RelativeLayout group_head =(RelativeLayout) group.findViewById(R.id.group_head);
        ImageView imageview=(ImageView)group.findViewById(R.id.s_icon);
        TextView time=(TextView)group.findViewById(R.id.s_time);
        TextView title=(TextView)group.findViewById(R.id.s_title);
        TextView num=(TextView)group.findViewById(R.id.s_num);
        // Groups with zero or one entry get a GONE header. The get(0) below therefore runs only
        // for groups of two or more.
        if(baseListExhibitorEntities.get(groupPosition).size()<=1)
        {
        	group_head.setVisibility(View.GONE);
        }
        else{
        	group_head.setVisibility(View.VISIBLE);
        	// Expanded groups show a down arrow with the count hidden. Collapsed ones show a right
        	// arrow and the count, so a collapsed group of 2 displays "2".
        	imageview.setImageResource(R.drawable.agenda_section_arrow_down);
            num.setVisibility(View.INVISIBLE);
            if(!isExpanded){
            	imageview.setImageResource(R.drawable.agenda_section_arrow_right);
                num.setVisibility(View.VISIBLE);
            }
        	// The caption relies on all entries of a group sharing the first entry's category
        	// name.
        	time.setText(baseListExhibitorEntities.get(groupPosition).get(0).getmExhibitorCateName());
    		title.setText("");
    		num.setText(String.valueOf(baseListExhibitorEntities.get(groupPosition).size()));
        }
        return group;
    }

    public boolean hasStableIds() {
        // Ids are positions, so they are not stable across data changes.
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
