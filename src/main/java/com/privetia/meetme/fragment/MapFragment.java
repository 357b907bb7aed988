/*
 * Lists the current event's maps page by page in a pull-to-refresh list and opens a chosen map in
 * the map detail screen, downloading it first when no local copy exists. getMapList builds a page
 * URL and passes it to initWith together with a cache name of the form mid-page-map.txt. The
 * result comes back through callBackSuccess or callBackFailed, which set or extend mMapArray and
 * rebind MapAdapter. page and total_page are shared by the list listener, the callbacks and the
 * adapter. A tap on a row with no local file starts downLoadDocTask, whose result reaches mH,
 * which then switches to the detail fragment.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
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

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment {
	private Button mBackButton;
	private TextView mTitle;
	private XListView mListView;
	/**
	 * Reads rows straight from mMapArray, so it shows whatever the array holds at its last rebind.
	 */
	private MapAdapter mAdapter = new MapAdapter();
	/**
	 * Rows of all pages loaded so far; it is null before the first result and again after onResume
	 * resets it.
	 */
	JSONArray mMapArray = null;
	/**
	 * Time of the previous update, which onLoad shows as the list's last refresh time.
	 */
	private String mPreUpdateTime = "";
	/**
	 * page is the 1-based page last requested; total_page is taken from the total_page field of
	 * each matching response.
	 */
	private int page = 1;
	private int total_page = 1;
	/**
	 * Event id read once in onActivityCreated; callBackSuccess matches each response's cache name
	 * against it.
	 */
	private String mMid = "";

	/**
	 * Shared by the tap handler and the download task: the tap stores the full path, the task
	 * overwrites it with the bare file name, and mH adds mapFile back in front.
	 */
	String fileName = "";
	private String mapFile = FileUtils.getMapDirPath();
	private String title_map = null;
	/**
	 * Name and address of the last tapped map, passed on to the detail screen.
	 */
	private String mapName = "";
	private String mapAddr = "";

	/**
	 * what 1 is posted by downLoadDocTask after a download finishes with a result.
	 */
	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The user may have left the screen while the map was downloading.
				if (getActivity() == null) {
					return;
				}
				// Opens the detail screen on the downloaded copy, for example mapFile + "a.png"
				// when the task stored "a.png" in fileName.
				Bundle mBundle = new Bundle();
				mBundle.putString("file", mapFile +
						fileName);
				mBundle.putString("mMapName", mapName);
				mBundle.putString("addr", mapAddr);
				((MainActivity) getActivity()).switchFragment(
						"detail.MapDetailFragment", 2, "MapDetailFragment",
						mBundle);
				((MainActivity) getActivity()).removeProgressView();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBundle = getArguments();
		if (mBundle != null) {
			title_map = mBundle.getString("titleName");
		}
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		mBackButton = getmLeftButton();
		mTitle = getmTitle();
		mPreUpdateTime = DateUtil.getDateFormat(new Date());
		mListView = (XListView) getActivity().findViewById(R.id.mapListView);
		// The first page is requested here and again in onResume, which clears page and mMapArray
		// before its own request.
		getMapList(true);
		// Load-more stays off until getView sees that page differs from total_page.
		mListView.setPullLoadEnable(false);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh restarts at page 1, so callBackSuccess replaces the rows instead of
				// appending to them.
				page = 1;
				getMapList(true);
			}

			@Override
			public void onLoadMore() {
				// page is advanced before the check. Past the last page, for example page 4 with
				// total_page 3, nothing is requested, the spinners stop and page goes back to 3.
				page++;
				if (page <= total_page) {
					getMapList(true);
				} else {
					onLoad();
					page = total_page;
				}
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// Positions are one ahead of mMapArray, so position 1 reads entry 0.
					String path = ((JSONObject) mMapArray.get(position - 1))
							.getString("file");
					String name = FileUtils.getNameFromUrl(path);
					// A row whose file URL does not end in a plain file name does nothing when
					// tapped.
					if (!isPlainFileName(name)) {
						return;
					}
					fileName = mapFile +
							name;

					mapName = ((JSONObject) mMapArray.get(position - 1))
							.getString("name");

					mapAddr = ((JSONObject) mMapArray.get(position - 1))
							.getString("addr");

					File file = new File(fileName);
					// A map already stored locally opens at once, without any network access.
					if (file.exists()) {
						Bundle mBundle = new Bundle();
						mBundle.putString("mMapName", mapName);
						mBundle.putString("file", fileName);
						mBundle.putString("addr", mapAddr);
						((MainActivity) getActivity()).switchFragment(
								"detail.MapDetailFragment", 2,
								"MapDetailFragment", mBundle);
					} else {
						// The progress view added here is removed by mH, or by onPostExecute when
						// the download fails.
						if (isCheckNetwork()) {
							((MainActivity) getActivity()).addDismissProgressView();
							new downLoadDocTask()
									.execute(((JSONObject) mMapArray.get(position - 1))
											.getString("file"));
						} else {
							StringUtils.showToast(getActivity(), R.string.no_net, 0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_layout, container, false);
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
		// Each resume reloads from page 1 with an empty array, so the list is rebuilt from the
		// first page.
		page = 1;
		mMapArray = null;
		getMapList(true);
		if (title_map != null) {
			mTitle.setText(title_map);
		} else {
			String title = getString(R.string.map_title);
			// A default title longer than 14 characters is cut to 14 plus "...", so a 20-character
			// title becomes 17 characters.
			if (title.length() > 14) {
				title = title.substring(0, 14) + "...";
			}
			mTitle.setText(title);
		}

		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggle();
			}

		});
	}

	/**
	 * Requests the page given by page; the cache name, for example "7-2-map.txt" for mid 7 and
	 * page 2, is what callBackSuccess compares to recognise this response.
	 */
	private void getMapList(boolean isRefresh) {
		String mURL = "http://events.example/api/map/get_maps_list?"
				+ StringUtils.strConfig() + "&model=gen&mid="
				+ StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID")
				+ "&page=" + page;
		String mMid = StringUtils.getSharedpreferenceData(getActivity(),
				"EVENT_ID");
		initWith(mURL, mMid + "-" + page
				+ "-" + "map.txt", true);
	}

	/**
	 * Refuses null, empty, "." and "..", and any name containing a slash, a backslash, NUL or the
	 * platform separator, so a name appended to mapFile cannot leave that folder.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && name.indexOf('\0') < 0
				&& name.indexOf(File.separatorChar) < 0;
	}

	/**
	 * Rebinds the whole adapter and then scrolls; with 20 rows on page 2, for example, the
	 * selection is 20 * (2 - 1) + 1 = 21.
	 */
	private void updateData() {
		if (mMapArray != null) {
			mListView.setAdapter(mAdapter);
			mListView.setSelection(mAdapter.getCount() * (page - 1) + 1);
		}
	}

	/**
	 * Stops both list spinners and shows the previous update time, then saves the current time for
	 * the next call.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = DateUtil.getDateFormat(new Date());
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		// Only a response whose cache name matches the current mid and page is used; any other
		// response just reaches onLoad.
		if (cache_dir.equals(mMid + "-" + page
				+ "-" + "map.txt")) {
			try {
				JSONObject mJSONObject = new JSONObject(result.toString());
				total_page = Integer.parseInt(mJSONObject
						.getString("total_page"));
				// A page beyond the last one has its cache file deleted and page clamped, so page
				// 5 with total_page 3 becomes 3.
				if (page > total_page) {
					if (FileUtils.isFile(Environment
							.getExternalStorageDirectory()
							+ "/meetme/cache/data/0/"
							+ mMid
							+ "-"
							+ page
							+ "-map.txt")) {
						File cacheFile = new File(Environment
								.getExternalStorageDirectory()
								+ "/meetme/cache/data/0/"
								+ mMid
								+ "-" + page + "-map.txt");
						cacheFile.delete();
					}
					page = total_page;
				}
				// Later pages are appended to the rows so far, while page 1 replaces them.
				if (page > 1) {
					JSONArray tmp = result.getJSONArray("map_list");
					mMapArray = StringUtils.joinJSONArray(mMapArray, tmp);
				} else {
					mMapArray = result.getJSONArray("map_list");
				}
				updateData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not the response was used, so the spinners stop in both cases.
		onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		// On failure, the list falls back to the page's cached file on external storage when that
		// file exists.
		if (FileUtils.isFile(Environment.getExternalStorageDirectory()
				+ "/meetme/cache/data/0/" + mMid + "-" + mMid + "-" + page
				+ "-map.txt")) {
			String readString = FileUtils.readSDFile(Environment
					.getExternalStorageDirectory()
					+ "/meetme/cache/data/0/"
					+ mMid
					+ "-" + mMid + "-" + page + "-map.txt");
			// Unparseable cache leaves an empty object, read below as a missing key.
			JSONObject readJson = new JSONObject();
			try {
				readJson = new JSONObject(readString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// On page 1 the cached page replaces the array; a later page is appended to it, as
			// callBackSuccess does.
			if (page == 1) {
				mMapArray = null;
			}
			try {
				JSONArray tmp = readJson.getJSONArray("map_list");
				mMapArray = page > 1 ? StringUtils.joinJSONArray(mMapArray, tmp) : tmp;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			updateData();
		} else {
			// The page that failed to load is stepped back, so the next load-more asks for it
			// again.
			if (page > 1) {
				page--;
			}
		}
		onLoad();
	}

	/**
	 * getItem and getItemId both return 0, so click handling indexes mMapArray by position itself;
	 * updateData must rebind after the array changes.
	 */
	public class MapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMapArray == null ? 0 : mMapArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.map_item_layout, null);
			TextView mapItem = (TextView) itemView.findViewById(R.id.mapName);
			TextView mapAddress = (TextView) itemView.findViewById(R.id.mapAddr);
			try {
				String mapName = ((JSONObject) mMapArray.get(position))
						.getString(getString(R.string.key_mapsName));
				String mapAddr = ((JSONObject) mMapArray.get(position))
						.getString(getString(R.string.key_mapAddr));
				// Each row hides its name line or its address line when that field is empty.
				if (mapName != null && !mapName.equals("")) {
					mapItem.setText(((JSONObject) mMapArray.get(position))
							.getString(getString(R.string.key_mapsName)));
					mapItem.setVisibility(View.VISIBLE);
				} else {
					mapItem.setVisibility(View.GONE);
				}
				if (mapAddr != null && !mapAddr.equals("")) {
					mapAddress.setText(mapAddr);
					mapAddress.setVisibility(View.VISIBLE);
				} else {
					mapAddress.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Load-more is turned on while page differs from total_page and turned off on the last
			// page.
			if (page == total_page) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}

			return itemView;
		}
	}

	/**
	 * Downloads a map into mapFile + "/temp/" and copies it into mapFile only when the read loop
	 * completes; the returned path is non-null only in that case.
	 */
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A failed download opens nothing and only ends the progress view.
			if (result != null) {
				mH.sendEmptyMessage(1);
			} else if (getActivity() != null) {
				((MainActivity) getActivity()).removeProgressView();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected String doInBackground(String... params) {
			FileOutputStream fos = null;
			URL url = null;
			// Stays null unless the whole map was read, so a failed download is not copied.
			String result = null;
			try {
				// Replaces the full path the tap stored with the bare name, which mH later puts
				// behind mapFile.
				fileName = FileUtils.getNameFromUrl(params[0]);
				url = new URL(params[0]);
				HttpURLConnection httpConn = (HttpURLConnection) url
						.openConnection();
				httpConn.setRequestMethod("GET");
				// Read timeout of 10 seconds, after which the IOException branch leaves result
				// null.
				httpConn.setReadTimeout(10000);
				httpConn.connect();
				int lenghtOfFile = httpConn.getContentLength();
				File dir = new File(mapFile + "/temp/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fos = new FileOutputStream(new File(dir,
						FileUtils.getNameFromUrl(params[0])));
				InputStream is = httpConn.getInputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				long total = 0;
				while ((len = is.read(buffer)) > 0) {
					total += len;
					fos.write(buffer, 0, len);
					// Percent done, for example 512 of 2048 bytes gives 25; onProgressUpdate only
					// passes it to the default handler.
					publishProgress((int) ((total * 100) / lenghtOfFile));
				}
				// Set only after the loop ends, so an exception while reading leaves result null
				// and skips the copy below.
				result = mapFile +
						FileUtils.getNameFromUrl(params[0]);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Move the finished download out of the temp folder
				if (result != null) {
					FileUtils.CopySdcardFile(mapFile +
							"/temp/" + FileUtils.getNameFromUrl(params[0]),
							mapFile + FileUtils.getNameFromUrl(params[0]));
				}
			}
			return result;
		}
	}
}
