/*
 * Feeds an expandable list from a list of lists of ExhibitorContant, where each inner list is one
 * group and its entries are that group's children. Group headers take their caption from the first
 * child's category name and show the child count while collapsed. Each child row shows a logo
 * loaded through the shared ImageCache, plus name, number and description text. Both view methods
 * inflate a fresh layout on every call and ignore convertView, so no state carries over between
 * rows. The outer list is kept by reference, so the adapter reads the caller's current contents
 * each time the list asks.
 */
package com.privetia.meetme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.entity.ExhibitorContant;
import com.privetia.meetme.imagecache.ImageCache;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The empty list is replaced by the constructor argument, so a null argument makes every count
     * and view method throw NullPointerException.
     */
    private List<List<ExhibitorContant>> baseListExhibitorEntities = new ArrayList<List<ExhibitorContant>>();
    /**
     * Must be non-null, because getChildView calls it for every row without a check.
     */
    ImageCache mCache = null;
    public ExhibitorExpandAdapter(Context context, List<List<ExhibitorContant>> baseListExhibitorEntities, ImageCache imageCache){
        this.context = context;
        this.baseListExhibitorEntities = baseListExhibitorEntities;
        this.mCache = imageCache;
    }
    public Object getChild(int groupPosition, int childPosition) {
        return baseListExhibitorEntities.get(groupPosition).get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not carry them
        // across data changes.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflating with a null parent and ignoring convertView builds a new row on every call, so
        // nothing has to be reset from an earlier row.
        View child = LayoutInflater.from(context).inflate(R.layout.exhibitor_item_layout, null);
        ImageView exhibitor_logo = (ImageView)child.findViewById(R.id.exhibitor_logo);
        TextView exhibitor_name = (TextView)child.findViewById(R.id.exhibitor_name);
        TextView exhibitor_num = (TextView)child.findViewById(R.id.exhibitor_num);
        TextView exhibitor_content = (TextView)child.findViewById(R.id.exhibitor_content);
        String logoUrl = baseListExhibitorEntities.get(groupPosition).get(childPosition).getExhibitor_logo();
        mCache.displayImage(exhibitor_logo, logoUrl, R.color.transparent, true);
		exhibitor_name.setText(baseListExhibitorEntities.get(groupPosition).get(childPosition).getExhibitor_name());
		
		String num=baseListExhibitorEntities.get(groupPosition).get(childPosition).getExhibitor_eNum();
		String content=baseListExhibitorEntities.get(groupPosition).get(childPosition).getExhibitor_content();
		// The number is hidden when it is null, the literal text "null", or blank after trimming;
		// for example " " trims to length 0. INVISIBLE keeps its space, so rows stay aligned.
		if(num!=null&&num.equals("null")==false&&num.trim().length()>0){
            exhibitor_num.setText(num);
        }else{
            exhibitor_num.setVisibility(View.INVISIBLE);
        }
		// Unlike the number, blank content is still shown; only null or "null" leaves the layout's
		// default text in place.
		if(content!=null&&content.equals("null")==false){
			exhibitor_content.setText(content);
		}
        return child;
    }

    public int getChildrenCount(int groupPosition) {
        // An inner list that is null throws here, so every group needs at least an empty list.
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
        // An empty group gets its header set to GONE, which takes no space; this also keeps the
        // get(0) below from ever running on an empty list.
        if(baseListExhibitorEntities.get(groupPosition).size()<1)
        {
        	group_head.setVisibility(View.GONE);
        }
        else{
        	
        	group_head.setBackgroundColor(Color.rgb(211, 211, 211));
        	group_head.setVisibility(View.VISIBLE);
        	// An expanded group shows a down arrow and hides the count. A collapsed group switches
        	// to a right arrow and shows the count, so a collapsed group of 3 exhibitors shows
        	// "3".
        	imageview.setImageResource(R.drawable.agenda_section_arrow_down);
            num.setVisibility(View.INVISIBLE);
            if(!isExpanded){
            	imageview.setImageResource(R.drawable.agenda_section_arrow_right);
                num.setVisibility(View.VISIBLE);
            }
        	// The caption comes only from the first child's category name, which relies on every
        	// child in a group sharing that category.
        	time.setText(baseListExhibitorEntities.get(groupPosition).get(0).getExhibitor_cate_name());
    		title.setText("");
            num.setBackgroundResource(R.drawable.num_bg_white);
            num.setTextColor(context.getResources().getColor(R.color.black));
    		num.setText(String.valueOf(baseListExhibitorEntities.get(groupPosition).size()));
        }
        return group;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
