/*
 * Shows the schedules saved on the device for the current event, grouped by date in an expandable
 * list, and opens a detail screen for the one tapped. onActivityCreated sets up the list and its
 * child-click listener, then creates the DAO and calls initData. initData loads the flat list for
 * the stored EVENT_ID and splits it into date groups with getGroupListByCalendar. It then hands
 * the grouped list to MyScheduleAdapter and expands every group. The child-click listener indexes
 * the same grouped list the adapter was given, so group and child positions match. onResume sets
 * the title and the menu button.
 */
package com.privetia.meetme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.adapter.MyScheduleAdapter;
import com.privetia.meetme.database.MyDataDao;
import com.privetia.meetme.entity.MyScheduleCollectModel;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MySchedulesFragment extends BaseFragment {
	private ExpandableListView mListView;
	private Button mBackButton;
	private TextView mTitle;
	private MyScheduleAdapter mAdapter = null;
	private MyDataDao mDao;
	/**
	 * The flat list as read from the DAO. Only initData uses it.
	 */
	List<MyScheduleCollectModel> mScheduleCollectList = new ArrayList<MyScheduleCollectModel>();
	/**
	 * Holds one inner list per date, filled by getGroupListByCalendar. The same object is passed
	 * to the adapter and read by the child-click listener.
	 */
	List<List<MyScheduleCollectModel>> baseScheduleCollectList = new ArrayList<List<MyScheduleCollectModel>>();
	private String title_myschedule = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_myschedule = mBundle.getString("titleName");
		}
		mBackButton = getmLeftButton();
		mTitle = getmTitle();

		mListView = (ExpandableListView) getActivity().findViewById(
				R.id.scheduleexpandlist);
		// Passing null hides the expand and collapse arrow on each group.
		mListView.setGroupIndicator(null);

		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(true);

		mListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(
							ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {

						// Copies the tapped schedule's fields into the arguments for
						// ScheduleDetailFragment.
						Bundle mBundleData = new Bundle();

						mBundleData.putString("mid",
								baseScheduleCollectList.get(groupPosition)
										.get(childPosition).getmMId());
						mBundleData
								.putString(
										"scheduleId",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getmScheduleId());
						mBundleData
								.putString(
										"mapName",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getmScheduleMap());
						mBundleData
								.putString(
										"mapFile",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getmScheduleMapFile());
						String mTime = baseScheduleCollectList.get(
								groupPosition).get(childPosition)
								.getmScheduleTime();
						mBundleData
								.putString(
										"date",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getScheduleCalendar());
						mBundleData
								.putString(
										"mapNameEn",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getmScheduleMapEn());
						// time is stored as "start-end"
						String mTimes[] = mTime.split("-");
						// Example: a time of "09:00-10:30" gives start_time "09:00" and end_time
						// "10:30".
						mBundleData.putString("start_time", mTimes[0]);
						mBundleData.putString("end_time", mTimes[1]);

						mBundleData
								.putString(
										"typeName",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getTypeName());
						mBundleData
								.putString("type",
										baseScheduleCollectList
												.get(groupPosition)
												.get(childPosition)
												.getType());

						((MainActivity) getActivity()).switchFragment(
								"detail.ScheduleDetailFragment", 2,
								"ScheduleDetailFragment", mBundleData);
						// Returning false tells the ExpandableListView the click was not consumed.
						return false;
					}
				});

		// The DAO must exist before initData, which reads from it.
		mDao = new MyDataDao(getActivity());
		initData();

	}

	private void initData() {
		mScheduleCollectList.clear();
		// This list must be empty before grouping, because getGroupListByCalendar appends to it.
		baseScheduleCollectList.clear();
		mScheduleCollectList = mDao.findAllScheduleCollect(StringUtils
				.getSharedpreferenceData(getActivity(), "EVENT_ID"));
		// getGroupListByCalendar reads list.get(0), so it must never get an empty list. When
		// nothing is stored, no adapter is set.
		if (mScheduleCollectList == null || mScheduleCollectList.size() <= 0) {
			return;

		}
		getGroupListByCalendar(mScheduleCollectList);

		if (baseScheduleCollectList == null
				|| baseScheduleCollectList.size() <= 0) {
			return;
		}

		mAdapter = new MyScheduleAdapter((MainActivity) getActivity(),
				baseScheduleCollectList);

		mListView.setAdapter(mAdapter);
		// Expands every group so all schedules show without tapping.
		for (int i = 0; i < baseScheduleCollectList.size(); i++) {
			mListView.expandGroup(i);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schedules_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		if (title_myschedule != null) {
			// The "titleName" argument wins over the default schedules title.
			mTitle.setText(title_myschedule);
		} else {
			mTitle.setText(getString(R.string.mySchedules_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
	}

	// Groups the schedules by calendar date, one group per date
	public List<List<MyScheduleCollectModel>> getGroupListByCalendar(
			List<MyScheduleCollectModel> list) {
		// Takes the first item's date and gathers every item with that date into one group,
		// keeping their original order. It then recurses on the remaining items, so groups appear
		// in the order each date first occurs. Example: dates A, B, A, C give the group [A, A];
		// the recursion on [B, C] adds [B], and one more adds [C]. The recursion depth equals the
		// number of distinct dates. Groups are appended to the field, which is also the return
		// value.
		List<MyScheduleCollectModel> sampleSchedules = new ArrayList<MyScheduleCollectModel>();
		List<MyScheduleCollectModel> differentSchedules = new ArrayList<MyScheduleCollectModel>();

		// The list must not be empty here. initData checks this for the first call, and the
		// recursion only runs when differentSchedules has items.
		sampleSchedules.add(list.get(0));
		for (int i = 1; i < list.size(); i++) {
			if (list.get(0).getScheduleCalendar()
					.equals(list.get(i).getScheduleCalendar())) {
				sampleSchedules.add(list.get(i));
			} else {
				differentSchedules.add(list.get(i));
			}
		}
		baseScheduleCollectList.add(sampleSchedules);
		if (!differentSchedules.isEmpty()) {
			getGroupListByCalendar(differentSchedules);
		}
		return baseScheduleCollectList;
	}
}
