/*
 * Shows an event's sponsors in a pull-to-refresh list that loads page by page and regroups the
 * rows so sponsors of one category sit together under one heading. getSponsorList asks the base
 * fragment to load a page. callBackSuccess, or callBackFailed from the cached file, then fills
 * mSponsorArray, which collects every page loaded so far. initData turns that whole array into
 * Sponsor objects grouped by category, and updateData puts a new SponsorAdapter over the result.
 * The page counter is shared by the list listeners, both callbacks and the adapter, which turns
 * load-more on while page is below total_page, and onLoad ends each round by stopping the list's
 * spinners.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.entity.Sponsor;
import com.privetia.meetme.lazyloadcache.ImageLoader;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsorFragment extends BaseFragment {

	private Button mBackButton;
	private TextView mTitle;
	private XListView mListView;
	/**
	 * isbusy is true only while the list flings; firstItem and bottmItem hold the visible range,
	 * with bottmItem one past the last visible row.
	 */
	public boolean isbusy = false;
	public int firstItem;
	public int bottmItem;
	/**
	 * initData fills this in JSON order and then empties it once the rows have been regrouped.
	 */
	List<Sponsor> listSponsorsEntity = null;
	/**
	 * The grouped, flattened list handed to the adapter; initData replaces it with a new list on
	 * each run, so an adapter already set keeps its old rows until updateData builds a new one.
	 */
	List<Sponsor> tmpSponsorsEntity = null;
	/**
	 * Scratch space that getGroupListByCategory appends one group to per call; initData clears it
	 * after flattening, so groups from one load never carry into the next.
	 */
	List<List<Sponsor>> baseListSponsorsEntities = new ArrayList<List<Sponsor>>();
	/**
	 * Holds the sponsor_list of every page loaded so far, joined in order with page 1 first.
	 */
	JSONArray mSponsorArray = null;
	private SponsorAdapter mAdapter;

	/**
	 * page is the 1-based page last requested; total_page is the count last reported in a
	 * response.
	 */
	private int page = 1;
	private int total_page = 1;
	/**
	 * Shown as the last refresh time the next time onLoad runs.
	 */
	private String mPreUpdateTime = "";
	private String mMid = "";

	private String title_sponsor = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		Bundle mBundle = this.getArguments();
		if (mBundle != null) {

			title_sponsor = mBundle.getString("titleName");
		}

		// The event id read here is part of the cache file path that both callbacks read or
		// delete.
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");

		mBackButton = getmLeftButton();
		mTitle = getmTitle();

		mPreUpdateTime = createTimeStr(new Date());

		mListView = (XListView) getActivity().findViewById(
				R.id.sponsorListView);

		getSponsorList(true);

		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// A refresh starts over from page 1, so callBackSuccess replaces mSponsorArray
				// instead of appending to it.
				page = 1;

				getSponsorList(true);
			}

			@Override
			public void onLoadMore() {

				// A page is requested only if it exists: with total_page 3 and page 3, the counter
				// goes to 4, fails the check, is stepped back to 3, and onLoad just stops the
				// spinner.
				page++;

				if (page <= total_page) {

					getSponsorList(true);

				} else {

					page--;

					onLoad();
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					isbusy = false;
					break;
				// 正在滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					isbusy = false;
					break;
				// 滚动时惯性滑行时
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					isbusy = true;
					break;
				default:
					isbusy = false;
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				// With firstVisibleItem 5 and visibleItemCount 4, bottmItem is 9.
				bottmItem = firstItem + visibleItemCount;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The code reads index position - 1, so a click on position 1 opens the first
				// sponsor in the grouped list.
				Bundle mBundleData = new Bundle();

				// The sponsor is read from the adapter's list, which is grouped by category as
				// the rows show it.
				mBundleData.putString("sposorName", mAdapter.listSponsorEntities
						.get(position - 1).getName());

				mBundleData.putString("sposorId", mAdapter.listSponsorEntities
						.get(position - 1).getId());

				((MainActivity) getActivity()).switchFragment(
						"detail.SponsorDetailFragment", 2,
						"SponsorDetailFragment", mBundleData);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sponsor_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); // 保持与 onPageStart 中的参数相同
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");

		// Each return to the fragment resets page to 1; getSponsorList(false) sends no request,
		// since only a true flag builds the URL.
		page = 1;
		tmpSponsorsEntity = new ArrayList<Sponsor>();
		getSponsorList(false);

		// A title passed in the arguments takes precedence over the default string resource.
		if (title_sponsor != null) {
			
			mTitle.setText(title_sponsor);

		} else {
			
			mTitle.setText(getString(R.string.sponsor_title));

		}

		// The left header button becomes the menu button and toggles the side menu.
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
	}

	private void getSponsorList(boolean isRefresh) {

		if (isRefresh) {

			String mURL = "http://ems.eventhost.example/api/sponsor/get_sponsors_list?"
					+ StringUtils.strConfig()
					+ "&mid="
					+ StringUtils.getSharedpreferenceData(getActivity(),
							"EVENT_ID") + "&page=" + page;

			// The cache name carries the page number, as in 2-sponsors.txt, and callBackSuccess
			// uses it to match the response to the current page.
			initWith(mURL, page + "-" + "sponsors.txt", true);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String createTimeStr(Date date) {

		// kk gives hours 1 to 24, so a time just after midnight shows 24 as its hour.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");

		return sdf.format(date);
	}

	private void initData() {

		// Each run rebuilds every row from the whole of mSponsorArray, not just the newest page.
		listSponsorsEntity = new ArrayList<Sponsor>();
		tmpSponsorsEntity = new ArrayList<Sponsor>();

		if (mSponsorArray != null) {

			for (int i = 0; i < mSponsorArray.length(); i++) {

				Sponsor sponsorEntity = new Sponsor();

				// An entry missing any of these keys throws before the add, so it is skipped and
				// the loop goes on.
				try {
					if(StringUtils.getLang().equals("0")){
						sponsorEntity.setName(((JSONObject) mSponsorArray.get(i))
								.getString("name"));
						sponsorEntity.setCateName(((JSONObject) mSponsorArray.get(i)).getString("cate_name"));
					}else{
						sponsorEntity.setName(((JSONObject) mSponsorArray.get(i))
								.getString("name"));
						sponsorEntity.setCateName(((JSONObject) mSponsorArray.get(i)).getString("cate_name"));
					}
					sponsorEntity.setId(((JSONObject) mSponsorArray.get(i)).getString("id"));
					sponsorEntity.setCateId(((JSONObject) mSponsorArray.get(i))
							.getString("cate_id"));
					sponsorEntity.setLogoUrl(((JSONObject) mSponsorArray.get(i))
							.getString("logo"));

					listSponsorsEntity.add(sponsorEntity);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			}

			// 根據ID分組數據

			if (listSponsorsEntity != null && listSponsorsEntity.size() > 0) {

				// Grouping needs a non-empty list because it reads the first item.
				getGroupListByCategory(listSponsorsEntity);
			}

			listSponsorsEntity.clear();

			// Flattening keeps categories in order of first appearance and sponsors in JSON order
			// within each: category ids A, B, A, C, B come out as A, A, B, B, C.
			for (int i = 0; i < baseListSponsorsEntities.size(); i++) {

				for (int j = 0; j < baseListSponsorsEntities.get(i).size(); j++) {

					tmpSponsorsEntity.add(baseListSponsorsEntities.get(i).get(j));
				}
			}

			baseListSponsorsEntities.clear();

		}
		
	private void updateData() {

		if (tmpSponsorsEntity != null) {
			// A new adapter replaces the old one on every load instead of being notified of
			// changes.
			mAdapter = new SponsorAdapter(tmpSponsorsEntity);
			mListView.setAdapter(mAdapter);
			// This listener replaces the one set in onActivityCreated and drives the adapter's
			// busy flag.
			mListView.setOnScrollListener(mScrollListener);
            // The selection is count times (page - 1) plus 1: page 1 gives 1, and page 2 with 30
            // rows loaded gives 31.
            mListView.setSelection(mAdapter.getCount() * (page-1) + 1);
		}
	}

	private void onLoad() {
		
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The time shown is that of the previous round; the current time is then saved for the
		// next one.
		mListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = createTimeStr(new Date());
	}

	/**
	 * Splits list by category id: the first item and every item with its id form one group
	 * appended to baseListSponsorsEntities, and the rest recurse, so the recursion depth equals
	 * the number of distinct ids. The list must not be empty. The shared field is returned, not a
	 * new list.
	 */
	public List<List<Sponsor>> getGroupListByCategory(List<Sponsor> list) {

		List<Sponsor> sampleSponsors = new ArrayList<Sponsor>();
		List<Sponsor> differentSponsors = new ArrayList<Sponsor>();

		sampleSponsors.add(list.get(0));

		for (int i = 1; i < list.size(); i++) {
			if (list.get(0).getCateId()
					.equals(list.get(i).getCateId())) {
				sampleSponsors.add(list.get(i));
			} else {
				differentSponsors.add(list.get(i));
			}
		}

		baseListSponsorsEntities.add(sampleSponsors);
		if (!differentSponsors.isEmpty()) {
			getGroupListByCategory(differentSponsors);
		}
		return baseListSponsorsEntities;
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {

		super.callBackSuccess(result, cache_dir);

		// A response whose cache name does not match the current page is ignored, but onLoad still
		// runs below.
		if (cache_dir.equals(page + "-" + "sponsors.txt")) {

			try {

				JSONObject mJsonObject = new JSONObject(result.toString());
				total_page = Integer.parseInt(mJsonObject.getString("total_page"));
				
				// When the response reports fewer pages than page, that page's cached file is
				// deleted and page is clamped: with total_page 2 and page 3, page becomes 2.
				if(page > total_page){
					
					if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/"
							+ "meetme" + "/" + "cache" + "/" + "data" + "/" + "0"
							+ "/"
							+ mMid + "-"
							+ page + "-"
							+ "sponsors.txt")) {

						File file = new File(Environment.getExternalStorageDirectory() + "/"
								+ "meetme" + "/" + "cache" + "/" + "data" + "/" + "0"
								+ "/"
								+ mMid + "-"
								+ page + "-"
								+ "sponsors.txt");

						file.delete();
					}
					
					page = total_page;
				}

				// Later pages are appended; if the new page is empty, the displayed list is left
				// as it was.
				if (page > 1) {

					JSONArray tmp = result.getJSONArray("sponsor_list");
					mSponsorArray = StringUtils.joinJSONArray(mSponsorArray,
							tmp);

					if (tmp.length() > 0) {

						initData();
						updateData();
					}

				} else {

					mSponsorArray = result.getJSONArray("sponsor_list");

					initData();
					updateData();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Runs for used and ignored responses alike, so the spinners stop.
		onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {

		super.callBackFailed(cache_dir);

		// With no network data, the cached copy of the current page for this event is used when
		// the file exists.
		if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/"
				+ "meetme" + "/" + "cache" + "/" + "data" + "/" + "0"
				+ "/"
				+ mMid + "-"
				+ page + "-"
				+ "sponsors.txt")) {

			String readString = FileUtils.readSDFile(Environment
					.getExternalStorageDirectory() + "/" + "meetme" + "/"
					+ "cache" + "/" + "data" + "/" + "0" + "/"
					+ mMid + "-" + page + "-"
					+ "sponsors.txt");

			// Unparseable cache leaves an empty object, read below as a missing key.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On page 1 the cached page replaces the array; a later page is appended to it, as
			// callBackSuccess does.
			if (page == 1) {
				mSponsorArray = null;
			}
			try {
				JSONArray tmp = jsonObject.getJSONArray("sponsor_list");
				mSponsorArray = page > 1 ? StringUtils.joinJSONArray(mSponsorArray, tmp) : tmp;
			} catch (JSONException e) {
				e.printStackTrace();
			}

			initData();
			updateData();
			
		} else {
			
			// The page that failed to load is stepped back, so the next load-more asks for it again.
			if (page > 1) {
				page--;
			}
		}

		onLoad();
	}

	/**
	 * Rows come from the list given to the constructor; getItem and getItemId carry no data, so
	 * callers read listSponsorEntities directly, as the click handler does.
	 */
	public class SponsorAdapter extends BaseAdapter {

		List<Sponsor> listSponsorEntities;
		private ImageLoader mImageLoader;
		/**
		 * Set by mScrollListener, and true only while the list flings.
		 */
		private boolean mBusy = false;

		public SponsorAdapter(List<Sponsor> listSponsorEntities) {

			this.listSponsorEntities = listSponsorEntities;
			this.mImageLoader = new ImageLoader(getActivity());

		}

		public void setFlagBusy(boolean busy) {

			this.mBusy = busy;
		}

		public ImageLoader getImageLoader() {
			return this.mImageLoader;
		}

		@Override
		public int getCount() {
			return listSponsorEntities == null ? 0 : listSponsorEntities
					.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HolderView viewHolder = new HolderView();

			if (convertView == null) {

				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.sponsor_item_layout, null);
				viewHolder.sponsorLogo = (ImageView) convertView
						.findViewById(R.id.sponsorLogo);
				viewHolder.sponsor_title_type = (TextView) convertView
						.findViewById(R.id.sponsor_title_type);
			
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (HolderView) convertView.getTag();
			}

			// Load-more is reset whenever a row is drawn: it is on for page 2 of 3 and off for
			// page 3 of 3.
			if(page == total_page){
				
				mListView.setPullLoadEnable(false);
				
			}else{
				
				mListView.setPullLoadEnable(true);
			}
			
			String mLogoPath = listSponsorEntities.get(position).getLogoUrl();

            // A heading shows when a row's category name differs from the row above; row 0
            // compares with an empty string, so it gets a heading unless its name is empty.
            String previewChar = "";
            if ((position - 1) >= 0) {
            	previewChar = listSponsorEntities.get(position - 1).getCateName();
            }
            String currentChar = listSponsorEntities.get(position).getCateName();
			
            if (!currentChar.equals(previewChar)) {

				viewHolder.sponsor_title_type.setVisibility(View.VISIBLE);
				viewHolder.sponsor_title_type.setText(currentChar);
			
            } else {
			
            	// GONE is set explicitly because a reused row may still show a heading from its
            	// earlier position.
            	viewHolder.sponsor_title_type.setVisibility(View.GONE);
			
            }

			if (!mBusy) {

				this.mImageLoader.DisplayImage(mLogoPath,
						viewHolder.sponsorLogo, false);

			} else {

				this.mImageLoader.DisplayImage(mLogoPath,
						viewHolder.sponsorLogo, false);

			}

			return convertView;
		}

		class HolderView {
			ImageView sponsorLogo;
			TextView sponsor_title_type;
		}
	}
	
	/**
	 * Each scroll-state change sets the adapter's busy flag and redraws the visible rows; mAdapter
	 * exists by then, because updateData creates it before installing this listener.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mAdapter.setFlagBusy(true);
				break;
			}

			mAdapter.notifyDataSetChanged();
		}
	};
}
