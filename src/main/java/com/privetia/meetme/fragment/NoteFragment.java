/*
 * Lists the schedule notes stored for the event id saved in shared preferences, grouped under
 * calendar header rows in a swipeable list. onActivityCreated reads an optional title argument,
 * looks up the views and calls initData, which queries MyDataDao, inserts the headers through
 * dealWithScheduleList and attaches the adapter and listeners. Swiping a row's right-hand view
 * deletes that note, re-queries and regroups. Tapping a note row passes its fields in a Bundle to
 * MainActivity.switchFragment. A Handler message with what 0 rebuilds the list through initData.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.adapter.SwipeAdapter;
import com.privetia.meetme.common.SwipeListView;
import com.privetia.meetme.database.MyDataDao;
import com.privetia.meetme.entity.MyScheduleNoteModel;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class NoteFragment extends BaseFragment{
		
    private Button mBackButton;
	private TextView mTitle;
	private SwipeListView mNoteListView;
	private MyDataDao mDao;
	private SwipeAdapter mAdapter = null;
	/**
	 * After grouping this holds header rows and note rows mixed, so list positions from the
	 * adapter and listeners index straight into it.
	 */
	List<MyScheduleNoteModel> mScheduleList = null;
    private String title_note=null;

    
    /**
     * Messages with any what other than 0 are ignored.
     */
    @SuppressLint("HandlerLeak")
	Handler mH = new Handler(){        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
           
            	// Reloads the notes the way the screen first loads them: grouped, with the layout
            	// types and the delete listener.
            	initData();
            	

                break;

            default:
                break;
            }
        }                
    };
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Bundle mBundle =  getArguments();
        // Without arguments title_note stays null, and onResume then shows the default note title
        // string.
        if(mBundle!=null)
        title_note = mBundle.getString("titleName");
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		// Looked up through the activity, which works here because onActivityCreated runs after
		// the fragment's view is attached.
		mNoteListView = (SwipeListView) getActivity().findViewById(R.id.noteListView);
		mDao = new MyDataDao(getActivity());
		initData();
	}
	private void initData() {
		
		// This local adapter shadows the field, and the listeners below use it.
		final SwipeAdapter mAdapter = new SwipeAdapter(getActivity(), mScheduleList,mNoteListView.getRightViewWidth());
		mAdapter.AddType(R.layout.note_item_layout);  


		mScheduleList = mDao.findAllScheduleNotes(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
	
		// Only when the query returns at least one note are the grouping, the delete listener, the
		// adapter and the item click listener set up.
		if (mScheduleList!=null && mScheduleList.size()>0) {
			dealWithScheduleList(mAdapter);
		
		mAdapter.setOnRightItemClickListener(new SwipeAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
            
            	// position counts header rows too, so it matches mScheduleList only because that
            	// list holds the grouped rows. The query returns notes without headers, so they
            	// are regrouped before notifyDataSetChanged.
            	mDao.deleteNoteRecorde(mScheduleList.get(position));
        		mScheduleList.clear();
            	mScheduleList = mDao.findAllScheduleNotes(StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
            	
            	if (mScheduleList!=null && mScheduleList.size()>0) {
            		dealWithScheduleList(mAdapter);
				}
            	mAdapter.notifyDataSetChanged();
            	
            }
        });
		mNoteListView.setAdapter(mAdapter);
		mNoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rows with a non-null mid open the note editor.
				if (mScheduleList.get(position).getmMId()!=null) {
					
					Bundle mBundleData = new Bundle();
					mBundleData.putString("mid", mScheduleList.get(position).getmMId());
					mBundleData.putString("schedulesId",mScheduleList.get(position).getmScheduleId() );
					mBundleData.putString("time",mScheduleList.get(position).getmScheduleTime() );
					mBundleData.putString("scheduleTitle", mScheduleList.get(position).getmScheduleTitle() );
					mBundleData.putString("scheduleMap", mScheduleList.get(position).getmScheduleMap() );
					mBundleData.putString("scheduleAddr", mScheduleList.get(position).getmScheduleAddr() );
					mBundleData.putString("content", mScheduleList.get(position).getmScheduleNote() );
					mBundleData.putString("scheduleCalendar",mScheduleList.get(position).getScheduleCalendar());
					
				((MainActivity) getActivity()).switchFragment("detail.AddNoteFragment", 2, "detail.AddNoteFragment",mBundleData);
				}
			}
		});
		
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.note_layout, container, false);
	}
	@Override
	public void onPause() {
		super.onPause();
	     MobclickAgent.onPageEnd("MainScreen"); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
	 	//umeng统计 
	    MobclickAgent.onPageStart("MainScreen");
		// title_note comes from the optional "titleName" argument.
		if (title_note!=null) {
			mTitle.setText(title_note);
		}else {
			mTitle.setText(getString(R.string.note_title));
		}
    	mBackButton.setBackgroundResource(R.drawable.icon_meun);
    	// The left button becomes a menu icon that hides the keyboard and then toggles
    	// MainActivity's menu.
    	mBackButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				hideKeyBoard();
				((MainActivity)getActivity()).toggle();				
			}
		});
	
	}
    private void dealWithScheduleList(final SwipeAdapter mAdapter){
    	// type starts as the first note's calendar, so the loop adds no header before the first
    	// group; that header is added after the loop.
    	String type = mScheduleList.get(0).getScheduleCalendar(); 
    	for (int i = 0; i < mScheduleList.size(); i++) {
    		mScheduleList.get(i).setmTypeView("0");
			// For calendars A, A, B the loop inserts a B header at index 2 (A, A, hB, B), then the
			// header at 0 gives hA, A, A, hB, B. The note shifted to i+1 is checked next and
			// matches type, so it gets no second header.
			if (!mScheduleList.get(i).getScheduleCalendar().equals(type)) {
				type = mScheduleList.get(i).getScheduleCalendar();
				MyScheduleNoteModel myScheduleNoteModel = new MyScheduleNoteModel();
				myScheduleNoteModel.setmTypeView("1");
				myScheduleNoteModel.setScheduleCalendar(type);
				mScheduleList.add(i, myScheduleNoteModel);
				
				// AddType runs once per inserted header, as well as once more for the first
				// header.
				mAdapter.AddType(R.layout.event_sponsors_group_layout);  
			}
		}	
		
		MyScheduleNoteModel mySchedule = new MyScheduleNoteModel();
		mySchedule.setmTypeView("1");
		mySchedule.setScheduleCalendar(mScheduleList.get(0).getScheduleCalendar());
		mScheduleList.add(0,mySchedule);
		
		mAdapter.AddType(R.layout.event_sponsors_group_layout);  
		mAdapter.setListSchedule(mScheduleList);
    }
    
	/**
	 * Uses the note layout for every row and has no header rows.
	 */
	@SuppressWarnings("unused")
	public  class NotesAdapter extends BaseAdapter {
		TextView mTime = null;
		TextView mTitle = null;
		TextView mMapName = null;
		TextView mMapAddr = null;
		TextView mCalendar = null;
		RelativeLayout item_parent_del = null;
		@Override
		public int getCount() {
			return mScheduleList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem always returns null and getItemId always returns 0.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// A new row is inflated on each call and the passed-in view is never reused.
			view = LayoutInflater.from(getActivity()).inflate(R.layout.note_item_layout, null);
			mTime = (TextView) view.findViewById(R.id.s_time);
			mTitle = (TextView) view.findViewById(R.id.s_title);
			mMapName = (TextView) view.findViewById(R.id.s_map);
			mMapAddr = (TextView) view.findViewById(R.id.s_map_detail);
			mTime.setText(mScheduleList.get(position).getmScheduleTime());
			mTitle.setText(mScheduleList.get(position).getmScheduleTitle());
			String map = mScheduleList.get(position).getmScheduleMap();
			String mapAddr = mScheduleList.get(position).getmScheduleAddr();
			// Both a null value and the literal string "null" count as absent, and the TextView
			// then keeps its layout text.
			if (map!=null && !map.equals("null")) {
				mMapName.setText(map);
			}
			if (mapAddr!=null && !mapAddr.equals("null")) {
				mMapAddr.setText(mapAddr);
			}
			return view;
		}
		
	}

}
