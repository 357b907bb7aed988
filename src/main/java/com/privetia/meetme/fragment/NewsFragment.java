/*
 * Shows a paged news list for the current event, with pull-to-refresh and load-more, and opens a
 * detail screen for the tapped item. getNewList passes the page URL and a cache key such as
 * "2-news.txt" to initWith. The result comes back through callBackSuccess or callBackFailed. On
 * success the page replaces mNewsArray for page 1 and is appended to it for later pages. On
 * failure, a copy of that page cached on external storage is used when one exists. The page and
 * total_page fields are shared by the listeners, the callbacks and the adapter. They decide which
 * page is requested and whether load-more is offered.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
	private Button mBackButton;
	private TextView mTitle;
	private XListView mListView;
	/**
	 * Created once and reattached by updateData after each load. Its getCount treats a null
	 * mNewsArray as empty, which happens after a refresh or resume clears the array.
	 */
	private NewAdapter mAdapter = new NewAdapter();
	JSONArray mNewsArray = null;

	/**
	 * 更新时间控制
	 */
	private String mPreUpdateTime = "";
	/**
	 * Page index
	 */
	private int page = 1;
	/**
	 * Replaced by total_page from each successful response. Starting at 1 means page 1 is not
	 * treated as past the end before the first reply.
	 */
	private int total_page = 1;
	/**
	 * The event id, read once and used only to build the cache file paths. The request URL reads
	 * EVENT_ID again.
	 */
	private String mMid = "";
	private String title_new = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				StringUtils.showToast(getActivity(), R.string.no_net,
						Toast.LENGTH_SHORT);
				mListView.setPullLoadEnable(true);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_new = mBundle.getString("titleName");
		}

		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");

		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		// Seeds the time that the first onLoad shows as the last refresh.
		mPreUpdateTime = createTimeStr(new Date());

		mListView = (XListView) getActivity().findViewById(R.id.newListView);

		getNewList(true);

		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh starts again from page 1 with an empty array, so callBackSuccess
				// replaces the array instead of appending to it.
				page = 1;
				mNewsArray = null;
				getNewList(true);
			}

			@Override
			public void onLoadMore() {
				// Example: with total_page 3 and page 3, page becomes 4, which is past the end.
				// The spinner stops, page goes back to 3, and no request is sent.
				page++;
				if (page <= total_page) {
					getNewList(true);
				} else {
					onLoad();
					page = total_page;
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the names, ids and URLs of every loaded item so the detail screen gets
				// the whole list, plus the tapped position.
				Bundle mBundle = JSONArrayToStringArray(mNewsArray);
				try {
					// position is stored as the list gives it, which is one more than the array
					// index read below because of the header. Tapping the first item stores 1 and
					// reads index 0.
					mBundle.putInt("position", position);
					mBundle.putString("newsTitle", ((JSONObject) mNewsArray.get(position-1)).getString(getString(R.string.key_newsName)));
					mBundle.putString("newsId", ((JSONObject) mNewsArray.get(position-1)).getString("id"));

					((MainActivity) getActivity()).switchFragment(
							"detail.NewsDetailFragment", 2,
							"NewsDetailFragment", mBundle);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_layout, container, false);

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
		// Resets paging on every resume. A list already loaded is reloaded from page 1, as a refresh
		// does; on the first resume the request from onActivityCreated is still on its way.
		page = 1;
		if (mNewsArray != null) {
			mNewsArray = null;
			mAdapter.notifyDataSetChanged();
			getNewList(true);
		}
		if (title_new != null) {
			mTitle.setText(title_new);
		} else {
			mTitle.setText(getResources().getString(R.string.news_title));
		}
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}
		});
	}

	public class NewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNewsArray == null ? 0 : mNewsArray.length();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A new row is inflated on every call, and the recycled view passed in is not reused.
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.new_item_layout, null);
			TextView newsTitle = (TextView) view.findViewById(R.id.newsTitle);
			TextView newsTime = (TextView) view.findViewById(R.id.newsTime);
			TextView newsViews = (TextView) view
					.findViewById(R.id.total_views_text);
			try {
				newsTitle.setText(((JSONObject) mNewsArray.get(position))
						.getString(getString(R.string.key_newsName)));
				newsTime.setText(((JSONObject) mNewsArray.get(position))
						.getString("publish_time"));
				String viewCount = ((JSONObject) mNewsArray.get(position))
						.getString("count");
				newsViews.setText(viewCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each bound row also decides whether load-more is offered. It is off when the current
			// page equals total_page and on otherwise.
			if (page == total_page) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
			return view;
		}

	}

	/**
	 * Builds three parallel lists: names, ids and news_url values. If an entry lacks a key, the
	 * exception skips that entry's remaining values, so the lists can end up with different
	 * lengths.
	 */
	Bundle JSONArrayToStringArray(JSONArray jsonArr) {
		Bundle bundle = new Bundle();
		ArrayList<String> nameList = new ArrayList<String>();
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<String> newsUrlList = new ArrayList<String>();
		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				nameList.add(((JSONObject) jsonArr.get(i)).getString(getString(R.string.key_newsName)));
				idList.add(((JSONObject) jsonArr.get(i)).getString("id"));
				newsUrlList.add(((JSONObject) mNewsArray.get(i)).getString("news_url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		bundle.putStringArrayList("names", nameList);
		bundle.putStringArrayList("ids", idList);
		bundle.putStringArrayList("urlList", newsUrlList);
		return bundle;
	}

	private void getNewList(boolean isRefresh) {
		// Only the refresh path builds a request, and every caller passes true. The cache key
		// names the page, for example "2-news.txt" for page 2, and callBackSuccess compares
		// against it.
		if (isRefresh) {
			String mURL = "http://events.example/api/news/get_news_list?" + StringUtils.strConfig() + "&model=gen" + "&mid="
					+ StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&page=" + page;
			initWith(mURL, page + "-" + "news.txt", true);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		// kk gives the hour as 1 to 24, so midnight prints hour 24. No year is included.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}

	private void updateData() {
		mListView.setAdapter(mAdapter);
		// Example: with 20 items loaded and page 2, the selection is 20 × (2 - 1) + 1 = 21.
		mListView.setSelection(mAdapter.getCount() * (page - 1) + 1);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the time saved by the previous onLoad, and the current time is then
		// saved for the next call.
		mListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = createTimeStr(new Date());
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		// A response whose key names a page other than the current one is ignored, but onLoad
		// below still stops the spinners.
		if (cache_dir.equals(page + "-" + "news.txt")) {
			try {
				total_page = Integer.parseInt(new JSONObject(result
						.toString()).getString("total_page"));
				// Example: asking for page 4 when total_page is 3 deletes the cached page-4 file
				// if it exists and sets page to 3 before the data is merged.
				if (page > total_page) {
					// drop the cached page that lies beyond the last page
					if (FileUtils.isFile(Environment
							.getExternalStorageDirectory()
							+ "/meetme/cache/data/0/" + mMid + "-" + page
							+ "-news.txt")) {
						File file = new File(
								Environment.getExternalStorageDirectory()
										+ "/meetme/cache/data/0/" + mMid + "-"
										+ page + "-news.txt");
						file.delete();
					}
					page = total_page;
				}

				if (page > 1) {
					JSONArray tmp = result.getJSONArray("news_list");
					// For a later page, the new items are added after those already loaded.
					mNewsArray = StringUtils.joinJSONArray(mNewsArray, tmp);
				} else {
					mNewsArray = result.getJSONArray("news_list");
				}
				updateData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// handler runs its message after this method returns, so its setPullLoadEnable(true) takes
		// effect after the false set here. The page that failed to load is stepped back.
		if (page > 1 && (!NetUtils.checkNetworkInfo(getActivity()))) {
			handler.sendEmptyMessage(0);
			mListView.setPullLoadEnable(false);
			page--;
			onLoad();
		} else {
			// fall back to the cached page if there is one
			if (FileUtils.isFile(Environment.getExternalStorageDirectory()
					+ "/meetme/cache/data/0/" + mMid + "-" + page
					+ "-news.txt")) {
				// The path combines the external storage directory, the event id and the page
				// number. It is the same name callBackSuccess deletes when a page is past the end.
				String readString = FileUtils.readSDFile(Environment
						.getExternalStorageDirectory()
						+ "/meetme/cache/data/0/" + mMid + "-" + page
						+ "-news.txt");
				// Unparseable cache leaves an empty object, read below as a missing key.
				JSONObject readJson = new JSONObject();
				try {
					readJson = new JSONObject(readString);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On page 1 the cached page replaces the whole array; a later page is appended to
				// it, as callBackSuccess does.
				if (page == 1) {
					mNewsArray = null;
				}
				try {
					JSONArray tmp = readJson.getJSONArray("news_list");
					mNewsArray = page > 1 ? StringUtils.joinJSONArray(mNewsArray, tmp) : tmp;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				updateData();
			} else {
				// With no cache file, the page that failed to load is stepped back, so the next
				// load-more asks for it again.
				if (page > 1) {
					page--;
				}
			}

			// Stops the spinners whether or not a cached page was found.
			onLoad();
		}

	}
}
