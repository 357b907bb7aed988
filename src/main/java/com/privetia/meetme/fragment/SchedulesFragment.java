/*
 * Shows the schedule entries of one calendar of the current event in an expandable list, with
 * entries that share a time grouped together. It also lets the user load further pages and step
 * between calendars. onActivityCreated reads the calendar array from a cached menu config file on
 * external storage. getScheduleList then builds a request URL from the event id, calendar id and
 * page, and passes it to the inherited initWith. The overridden callBackSuccess and callBackFailed
 * set or extend mSchedulesArray and call updateData, which rebuilds the grouped SchedulesContant
 * lists behind a ScheduleExpandAdapter. The page, totalPage and mCurrentCalendarIndex fields are
 * shared by the scroll listener, the arrow buttons and these callbacks.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.adapter.ScheduleExpandAdapter;
import com.privetia.meetme.entity.SchedulesContant;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class SchedulesFragment extends BaseFragment {

	/**
	 * Calendar entries from the cached config's "calendar" array. Each entry supplies
	 * "calendar_id" for requests and "calendar" for the title. It stays null when the cache file
	 * is missing or does not parse, which hides both arrows and leaves mCalendarId empty.
	 */
	private JSONArray mScheduleCalendarArray;

	private TextView mTitle;
	private ExpandableListView scheduleexpandlist;
	
	private Button mBackButton;
	private Button mNextSchedules;
	/**
	 * The current calendar's "calendar" text, set by updateButtonStatus and passed as "date" to
	 * the detail screen.
	 */
	private String titleDate;
	private Button mPreSchedules;
	/**
	 * Page number sent with each request, starting at 1. The scroll listener raises it only while
	 * it stays at or below totalPage. It returns to 1 on a calendar change, a child click and
	 * onDestroy.
	 */
	private int page = 1;
	/**
	 * Page count taken from the last successful response's "total_page". It starts at 1, so no
	 * later page is requested before a response arrives.
	 */
	private int totalPage = 1;

	private SchedulesAdapter mAdapter = null;
	private ScheduleExpandAdapter expandAdapter = null; 
	/**
	 * Raw schedule objects for the current calendar, holding every page loaded so far, because
	 * later pages are appended to it.
	 */
	private JSONArray mSchedulesArray = null;
	private int mCurrentCalendarIndex = 0;

	List<SchedulesContant> mListSchedules = null;
	List<SchedulesContant> tempMListSchedules = null;
	List<List<SchedulesContant>> vector = new ArrayList();
	/**
	 * Groups appended by getSampleSchedulesContantWithSchedulestime, which writes into this field
	 * directly. The child click listener reads entries from it by group and child position, so it
	 * has to match what the adapter shows.
	 */
	List<List<SchedulesContant>> tempvector = new ArrayList();


	String mCalendarId = "";
	/**
	 * Event id read from shared preferences under "EVENT_ID". It is read again before each
	 * request.
	 */
	String mMid = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTitle = getmTitle();
		mBackButton = getmLeftButton();
		mNextSchedules = getmNextButton();
		mPreSchedules = getmPreButton();

        //获取缓存数据
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		// The path combines the event id and the language, so each pair has its own cached config.
		// If the file is absent, or its JSON or "calendar" array fails to parse,
		// mScheduleCalendarArray stays null.
		String cacheFile = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + "meetme/cache/data" + "/" + "0"
				+ "/" + mMid + "-" + StringUtils.getLang()+ "eventmenuconfig.txt";
		if (FileUtils.isFile(cacheFile)) {
			try {
				mScheduleCalendarArray = new JSONObject(
						FileUtils.readSDFile(cacheFile)).getJSONArray("calendar");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// The first request goes out before the scroll and click listeners below are attached.
		scheduleexpandlist = (ExpandableListView) getActivity().findViewById(R.id.scheduleexpandlist);
		//请求网络获取listview数据
		getScheduleList(mCurrentCalendarIndex);

		scheduleexpandlist.setGroupIndicator(null);
		scheduleexpandlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// When scrolling stops with the last row visible, the next page is requested.
					// page is raised first and rolled back if it passes totalPage. Example: at
					// page 2 with totalPage 2, page becomes 3, 3 > 2 sets it back to 2, and no
					// request is sent.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						page++;
						if (page <= totalPage) {
							getScheduleList(mCurrentCalendarIndex);
						} else {
							page--;
						}
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		scheduleexpandlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The clicked entry is looked up in tempvector by group and child position. The
				// event id is read again from preferences, and titleDate travels as the detail
				// screen's "date".
				Bundle mBundleData = new Bundle();
				String mId = tempvector.get(groupPosition).get(childPosition).getScheduleId();
				mBundleData.putString("mid", StringUtils.getSharedpreferenceData(getActivity(),"EVENT_ID"));
				mBundleData.putString("scheduleId", mId);
				mBundleData.putString("mapName", tempvector.get(groupPosition).get(childPosition).getMapName());
				mBundleData.putString("date", titleDate);
				mBundleData.putString("typeName", tempvector.get(groupPosition).get(childPosition).getTypeName());
				mBundleData.putString("type", tempvector.get(groupPosition).get(childPosition).getType());
				((MainActivity) getActivity()).switchFragment("detail.ScheduleDetailFragment", 2,
						"detail.ScheduleDetailFragment", mBundleData);
				// Paging goes back to the first page. Returning false reports the click as not
				// consumed.
				page = 1;
				return false;
			}
		});
	}

	/**
	 * 请求网络获取listview数据
	 * @param calendarIndex mCurrentCalendarIndex
	 */
	private void getScheduleList(int calendarIndex) {
		// With calendars known, the calendar_id at calendarIndex is used; otherwise the previous
		// mCalendarId (empty at first) is sent. An index past the array end makes getJSONObject
		// throw JSONException, which only prints a trace, and no request is sent.
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		try {
			if (mScheduleCalendarArray != null) {
				mCalendarId = mScheduleCalendarArray.getJSONObject(
						calendarIndex).getString("calendar_id");
			}
			String scheduleListUrl = "http://api.example/api/schedule/get_schedules_list?" + StringUtils.strConfig()
					+ "&mid=" + mMid + "&calendarId=" + mCalendarId + "&page="
					+ page;
			initWith(scheduleListUrl, mCalendarId + "-" + "schedule.txt", true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 刷新页面数据
	 */
	private void updateData() {
		// Rebuilds the whole grouped list from every object in mSchedulesArray: each becomes a
		// SchedulesContant, the list is sorted, and then it is split into groups of equal
		// getmTime. Does nothing when no array is loaded.
		if (mSchedulesArray == null) {
			return;
		}
		
		// Both group lists are emptied first, because the grouping method appends to tempvector
		// instead of starting a new list.
		vector.clear();
        tempvector.clear();
		tempMListSchedules = new ArrayList<SchedulesContant>();
		for (int i = 0; i < mSchedulesArray.length(); i++) {

			SchedulesContant mScheduleModel = new SchedulesContant();
			// An object lacking any of the keys read below throws here. Only that entry is
			// dropped; the rest are still added.
			try {
				String id = ((JSONObject) mSchedulesArray.get(i)).get("id")
						.toString();

				mScheduleModel.setScheduleId(id);
				
				mScheduleModel.setCalendar(((JSONObject) mSchedulesArray.get(i))
						.get("calendar").toString());

				String startTime = ((JSONObject) mSchedulesArray.get(i)).get(
						"start_time").toString();
				mScheduleModel.setStartTime(startTime);

				String endTime = ((JSONObject) mSchedulesArray.get(i)).get(
						"end_time").toString();
				mScheduleModel.setEndTime(endTime);

				mScheduleModel.setType(((JSONObject) mSchedulesArray.get(i))
						.getString("type"));
				
				mScheduleModel.setTitle(((JSONObject) mSchedulesArray.get(i))
						.getString("title"));
				
				mScheduleModel.setMapName(((JSONObject) mSchedulesArray.get(i))
						.getString("map_name"));
				
				mScheduleModel.setMapAddr(((JSONObject) mSchedulesArray.get(i))
						.getString("map_addr"));
				
				mScheduleModel.setTypeName(((JSONObject) mSchedulesArray.get(i))
						.getString("typeName"));
				tempMListSchedules.add(mScheduleModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// With no parsed entries, the list view keeps whatever adapter it already has.
		if (tempMListSchedules.size() != 0) {
			// The order comes from SchedulesContant's own compareTo.
			Collections.sort(tempMListSchedules);
			vector=new ArrayList<List<SchedulesContant>>();
			tempvector=getSampleSchedulesContantWithSchedulestime(tempMListSchedules);
			mListSchedules = new ArrayList<SchedulesContant>();
			if (tempvector != null && tempvector.size() > 0) {
				expandAdapter =new ScheduleExpandAdapter(getActivity(), tempvector);
				scheduleexpandlist.setAdapter(expandAdapter);
			}
			//只有一项的分组默认展开
			for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
				if (tempvector.get(i).size() <=1) {
					scheduleexpandlist.expandGroup(i);
				}
			}
		}
	}
	
	/**
     * 以时间为依据区分不同的时间分组
     *
     * @param list
     * @return 分组结果
     */
    public List<List<SchedulesContant>> getSampleSchedulesContantWithSchedulestime(List<SchedulesContant> list) {
        // The first entry's getmTime decides the group: every entry with an equal time joins it,
        // and the rest are grouped by recursion. Example: times A, A, B, A, C give the groups [A,
        // A, A], [B], [C], in order of first appearance. The list must be non-empty, since
        // list.get(0) is read first.
        List<SchedulesContant> sampleSchedules = new ArrayList<SchedulesContant>();
        List<SchedulesContant> differentSchedules = new ArrayList<SchedulesContant>();
        sampleSchedules.add(list.get(0));

        for (int i = 1; i < list.size(); i++) {
            if (list.get(0).getmTime().equals(list.get(i).getmTime())) {
                sampleSchedules.add(list.get(i));
            } else {
                differentSchedules.add(list.get(i));
            }
        }
        // Each call appends exactly one group to the tempvector field and returns that same field,
        // so the caller has to clear it beforehand.
        tempvector.add(sampleSchedules);
        if (!differentSchedules.isEmpty()) {
            // Recursion depth equals the number of distinct times in the list.
            getSampleSchedulesContantWithSchedulestime(differentSchedules);
        }
        return tempvector;
    }

	private void onLoad() {

	}


	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		// kk counts hours 1 to 24, so midnight shows as 24. The formatter uses the default locale
		// and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's view is added to the container by the
		// fragment manager.
		return inflater.inflate(R.layout.schedules_layout, container, false);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page started in onResume under the same page name.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The title-bar buttons come from base-class getters, so their images and listeners are
		// set again on every resume.
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});

		// 下个日程
		mNextSchedules.setVisibility(View.VISIBLE);
		mNextSchedules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves on only when a later calendar exists. It empties the list, resets page to
				// 1 and requests the new calendar's first page. The arrows and title are refreshed
				// by updateButtonStatus inside the callbacks.
				if (mScheduleCalendarArray != null) {
					if (mCurrentCalendarIndex < mScheduleCalendarArray.length() - 1) {
						clearListViewBg();
						mListSchedules = null;
						tempMListSchedules = null;
				        vector.clear();
						mCurrentCalendarIndex = mCurrentCalendarIndex + 1;
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						mListSchedules = null;
						mAdapter = null;
						page = 1;
						getScheduleList(mCurrentCalendarIndex);
					}
				}

			}
		});

		// 上个日程
		mPreSchedules.setVisibility(View.VISIBLE);
		mPreSchedules.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the next button, moving down one calendar and doing nothing at index 0.
				if (mCurrentCalendarIndex > 0) {
					clearListViewBg();
					mListSchedules = null;
					tempMListSchedules = null;
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

					mCurrentCalendarIndex = mCurrentCalendarIndex - 1;
					page = 1;
					mListSchedules = null;
					mAdapter = null;
					getScheduleList(mCurrentCalendarIndex);
				}
			}

		});
		// 根据数据更新按钮状态
		updateButtonStatus();
	}

	/**
	 * Hides both arrows when no calendars are loaded or there is at most one, since index 0 is
	 * then both first and last. Otherwise each arrow gets its normal or "none" image depending on
	 * whether the index sits at that end. Visibility is only cleared here; onResume makes the
	 * arrows visible again.
	 */
	private void updateButtonStatus() {
		// 设置日程左右按钮图片
		if (mScheduleCalendarArray != null && mCurrentCalendarIndex <= 0
				&& mCurrentCalendarIndex >= mScheduleCalendarArray.length() - 1) {
			mPreSchedules.setVisibility(View.INVISIBLE);
			mNextSchedules.setVisibility(View.INVISIBLE);
		} else {
			if (mScheduleCalendarArray == null) {
				mPreSchedules.setVisibility(View.INVISIBLE);
				mNextSchedules.setVisibility(View.INVISIBLE);
			}
			
			if(mCurrentCalendarIndex <= 0){
				mPreSchedules.setBackgroundResource(R.drawable.icon_left_none);
			}else{
				mPreSchedules.setBackgroundResource(R.drawable.icon_left);
			}

			if (mScheduleCalendarArray != null && mCurrentCalendarIndex >= mScheduleCalendarArray
					.length() - 1) {
				mNextSchedules.setBackgroundResource(R.drawable.icon_right_none);
			} else {
				mNextSchedules.setBackgroundResource(R.drawable.icon_right);
			}
		}
		// 判断日程时间轴是否存在
		try {
			// A JSONException here, for example from an out-of-range index, only prints a trace
			// and leaves the title unchanged.
			if (mScheduleCalendarArray != null) {
				mTitle
						.setText(mScheduleCalendarArray.getJSONObject(
								mCurrentCalendarIndex).getString("calendar"));
				titleDate = mScheduleCalendarArray.getJSONObject(
						mCurrentCalendarIndex).getString("calendar");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void clearListViewBg(){
		// Installs a fresh adapter over an empty list, rather than clearing the current one, whose
		// groups are the shared tempvector.
		expandAdapter = new ScheduleExpandAdapter(getActivity(), new ArrayList());
		scheduleexpandlist.setAdapter(expandAdapter);
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);

		try {
			// An ems_code of "403" hides both arrows and leaves the schedules and totalPage
			// untouched. A missing ems_code throws, and the whole block is skipped.
			String ems_code = result.getString("ems_code");
			if ("403".equals(ems_code)){
				mPreSchedules.setVisibility(View.INVISIBLE);
				mNextSchedules.setVisibility(View.INVISIBLE);
			}else{
				Log.e("mSchedulesArray", result+"");
				//动态加载
				if (page > 1) {
					// For later pages the new entries are appended and every group is rebuilt from
					// the joined array. An empty page changes nothing on screen. The selection
					// moves to the old entry count: 20 old plus 10 new gives a length of 30, and
					// position 20 is selected.
					JSONArray tmp = result.getJSONArray("schedules_list");
					mSchedulesArray = StringUtils
							.joinJSONArray(mSchedulesArray, tmp);
					if(tmp.length() > 0){
						updateButtonStatus();
						updateData();
						scheduleexpandlist.setSelection(mSchedulesArray.length()-tmp.length());
					}
				}else{
					// The first page replaces the array outright.
					mSchedulesArray = result.getJSONArray("schedules_list");
					updateButtonStatus();
					updateData();
				}
				// If "total_page" is missing, a JSONException is thrown and the old totalPage is
				// kept.
				totalPage = Integer.parseInt(new JSONObject(result
						.toString()).getString("total_page"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// Falls back to a cached copy named by event id and calendar id; without that file the
		// list stays as it is. An unparsable file or a missing "schedules_list" leaves
		// mSchedulesArray null, so updateData returns without changing anything.
		if(FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/"+"0/"+mMid+"-"+mCalendarId+"-schedule.txt")){
			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/"+"0/"+mMid+"-"+mCalendarId+"-schedule.txt");
			JSONObject scheduleJson = null;
			try {
				scheduleJson = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mSchedulesArray = null;
			try {
				if (scheduleJson != null) {
					mSchedulesArray = scheduleJson.getJSONArray("schedules_list");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			updateButtonStatus();
			updateData();
		}
		onLoad();
	}

	/**
	 * Any message shows a long "error" toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onDestroy() {
		// Paging starts over at page 1 the next time these fields are used.
		page = 1;
		super.onDestroy();
	}

	/**
	 * Flat adapter with one row per schedule, showing its time, title, type name and address.
	 */
	public class SchedulesAdapter extends BaseAdapter {
		Context context;
		List<SchedulesContant> listSchedules;

		public SchedulesAdapter(Context context,
				List<SchedulesContant> listSchedules) {
			this.context = context;
			this.listSchedules = listSchedules;
		}

		@Override
		public int getCount() {
			return listSchedules.size();
		}

		@Override
		public Object getItem(int position) {
			return listSchedules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row is inflated only when no convertView is supplied. Every field is set again
			// below, so a reused row shows no stale text.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.schedules_item_layout, null);
			}

			TextView mScheduleTime = (TextView) convertView
					.findViewById(R.id.schedule_time);
			TextView mScheduleTitle = (TextView) convertView
					.findViewById(R.id.schedule_name);
			TextView mMap = (TextView) convertView
					.findViewById(R.id.schedule_map);
			TextView mMapDetail = (TextView) convertView
					.findViewById(R.id.schedule_addr);

			mScheduleTime.setText(listSchedules.get(position).getmTime());
			mScheduleTitle.setText(listSchedules.get(position).getTitle());

			String typeName = listSchedules.get(position).getTypeName();
			String mapAddr = listSchedules.get(position).getMapAddr();

			// getString turns a JSON null into the text "null", so that text hides the field.
			// INVISIBLE keeps the field's space in the row.
			if ("null".equals(typeName)) {
				mMap.setVisibility(View.INVISIBLE);
			} else {
				mMap.setVisibility(View.VISIBLE);
				mMap.setText(typeName);
			}

			if ("null".equals(mapAddr)) {
				mMapDetail.setVisibility(View.INVISIBLE);
			} else {
				mMapDetail.setVisibility(View.VISIBLE);
				mMapDetail.setText(mapAddr);
			}
			return convertView;
		}
	}
}
