/*
 * Shows the exhibitors the user has collected for the current event, read from the local database.
 * The event id comes from the "EVENT_ID" shared preference. initData loads the flat list and
 * splits it with getGroupListOfExhibitors into baseExhibitorCollectList. That grouped list both
 * feeds the expandable list adapter and serves the child click handler, which copies the tapped
 * exhibitor's fields into a bundle for ExhibitorDetailFragment. Every group is expanded after
 * loading.
 */
package com.privetia.meetme.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.adapter.MyExhibitorExpandAdapter;
import com.privetia.meetme.database.MyExhibitorData;
import com.privetia.meetme.entity.MyExhibitorModel;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的展商收藏
 * 
 * 
 */
public class MyExhibitorFragment extends BaseFragment {

	// 中间标题
	private TextView mTitle;

	// 左操作按钮
	private Button mBackButton;

	// 选择适配器
	private MyExhibitorExpandAdapter mAdapter = null;

	/**
	 * Its adapter reads baseExhibitorCollectList, which the child click handler also indexes by
	 * group and child position.
	 */
	private ExpandableListView mListView; // 展商列表

	// 数据库操作类
	private MyExhibitorData mDao = null;
	/**
	 * Remains null when no activity is attached; it is handed to the adapter.
	 */
	private ImageCache imageCache;
	// 展商收藏数据集
	List<MyExhibitorModel> mExhibitorCollectList = new ArrayList<MyExhibitorModel>();
	/**
	 * The grouped form of mExhibitorCollectList; getGroupListOfExhibitors appends to it.
	 */
	List<List<MyExhibitorModel>> baseExhibitorCollectList = new ArrayList<List<MyExhibitorModel>>();

	private String title_myExhibitor = null;
	RelativeLayout exhibitor_seach_layout = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			// 标题名称
			title_myExhibitor = mBundle.getString("titleName");
		}
		// 初始化操作按钮
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		mListView = (ExpandableListView) getActivity().findViewById(
				R.id.exhibitor_expandlist);
		exhibitor_seach_layout = (RelativeLayout) getActivity().findViewById(
				R.id.exhibitor_seach_layout);
		// 隐藏搜索框
		exhibitor_seach_layout.setVisibility(View.GONE);
		// Removing the indicator hides the expand arrows; all groups are expanded in initData
		// anyway.
		mListView.setGroupIndicator(null);

		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Bundle mBundleData = new Bundle();
				// mege ID
				mBundleData.putString("mid", StringUtils
						.getSharedpreferenceData(getActivity(), "EVENT_ID"));
				// 展商ID
				mBundleData.putString("exhibitorId",
						baseExhibitorCollectList.get(groupPosition).get(
								childPosition).getmExhibitorEID());
				// 展商展位号
				mBundleData.putString("exhibitorNum",
						baseExhibitorCollectList.get(groupPosition).get(
								childPosition).getmExhibitorNum());
				// 展商名称
				mBundleData.putString("exhibitorName",
						baseExhibitorCollectList.get(groupPosition).get(
								childPosition).getmExhibitorName());
				// 展商内容
				mBundleData.putString("exhibitorContent",
						baseExhibitorCollectList.get(groupPosition).get(
								childPosition).getmExhibitorContent());
				mBundleData.putString("exhibitorLogo",
						baseExhibitorCollectList.get(groupPosition).get(
								childPosition).getmExhibitorLogo());
				((MainActivity) (getActivity())).switchFragment(
						"detail.ExhibitorDetailFragment",
						2, "ExhibitorDetailFragment",
						mBundleData);
				// Returning false leaves the click unconsumed after the navigation.
				return false;
			}
		});
		// mDao must exist before initData queries it.
		mDao = new MyExhibitorData(getActivity());
		initData();
	}

	private void initData() {
		mExhibitorCollectList.clear();
		// getGroupListOfExhibitors only appends, so without this clear a second load would
		// duplicate every group.
		baseExhibitorCollectList.clear();
		mExhibitorCollectList = mDao.findAllExhibitorCollect(StringUtils
				.getSharedpreferenceData(getActivity(), "EVENT_ID"));
		// An empty or null result sets no adapter, so the list stays blank.
		if (mExhibitorCollectList != null && mExhibitorCollectList.size() > 0) {
			getGroupListOfExhibitors(mExhibitorCollectList);
			if (baseExhibitorCollectList != null
					&& baseExhibitorCollectList.size() > 0) {
				mAdapter = new MyExhibitorExpandAdapter((MainActivity) getActivity(), baseExhibitorCollectList, imageCache);
				mListView.setAdapter(mAdapter);
				// 全部展开,设置默认全显示状态
				for (int i = 0; i < baseExhibitorCollectList.size(); i++) {
					mListView.expandGroup(i);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exhibitor_layout, container,
				false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		if (title_myExhibitor != null) {
			mTitle.setText(title_myExhibitor);
		} else {
			mTitle.setText(getString(R.string.myExhibitor_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
	}

	/**
	 * Puts the first model in a group of its own and recurses on a copy of the rest, so [A, B, C]
	 * becomes [[A], [B], [C]]. Every group holds exactly one model, and the recursion is as deep
	 * as the list is long. The list must be non-empty, or list.get(0) throws
	 * IndexOutOfBoundsException. Groups are appended to the field, which is also the return value.
	 */
	public List<List<MyExhibitorModel>> getGroupListOfExhibitors(
			List<MyExhibitorModel> list) {
		List<MyExhibitorModel> sampleExhibitors = new ArrayList<MyExhibitorModel>();
		List<MyExhibitorModel> differentExhibitors = new ArrayList<MyExhibitorModel>();
		sampleExhibitors.add(list.get(0));
		for (int i = 1; i < list.size(); i++) {
			differentExhibitors.add(list.get(i));
		}
		baseExhibitorCollectList.add(sampleExhibitors);
		if (!differentExhibitors.isEmpty()) {
			getGroupListOfExhibitors(differentExhibitors);
		}
		return baseExhibitorCollectList;
	}
}
