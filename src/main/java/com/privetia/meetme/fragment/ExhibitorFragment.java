/*
 * Shows the exhibitors of the current event, either grouped by category in an expandable list or
 * as a flat list filtered by a search box. getExhibitorList requests the exhibitor list for the
 * event id kept in shared preferences. callBackSuccess takes the "exhibitor_list" array from a
 * reply, and callBackFailed reads it from a cached file instead. updateData parses that array into
 * ExhibitorContant objects, groups them with getSampleExhibitorsWithCategory for the expandable
 * list, and keeps a flat copy that the search watcher filters into ExhibitorAdapter. A click in
 * either list opens the detail fragment with the chosen exhibitor's fields.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.adapter.ExhibitorExpandAdapter;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.entity.ExhibitorContant;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorFragment extends BaseFragment {

    private TextView mTitle;
    private AsyncImageLoader imageLoader;
	private ImageCache imageCache;
	private Button mBackButton;
	private ExpandableListView exhibitorExpandlist;
	private ExhibitorExpandAdapter expandAdapter = null;
	private JSONArray mExhibitorArray = null;
	private int mCurrentCalendarIndex = 0;
	List<ExhibitorContant> mListExhibitor = null;
	/**
	 * Every parsed exhibitor, in reply order; each search filters this list, not the previous
	 * result.
	 */
	List<ExhibitorContant> tempMListExhibitors = null;
	List<List<ExhibitorContant>> vector = new ArrayList<List<ExhibitorContant>>();
	/**
	 * Category groups behind the expandable list. getSampleExhibitorsWithCategory appends to this
	 * field, so it must be cleared before a regroup or old groups would stay.
	 */
	List<List<ExhibitorContant>> tempvector = new  ArrayList<List<ExhibitorContant>>();
	String mMid = "";
	private EditText mSearchStr;
	private String title_exhibitor = null;
	
	/**
	 * Rows of the flat search list. Click positions index it directly, so it must be the same list
	 * that was handed to exhibitorAdapter.
	 */
	List<ExhibitorContant> mSearchExhibitorList;
	
	/**
	 * Reads the event id again from preferences and passes initWith a URL with that mid and a
	 * cache name such as "12-exhibitor.txt" for event 12.
	 */
	private void getExhibitorList(int currentIndex){
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		String exhibitorListUrl = "http://ems.example/api/exhibitor/get_exhibitor_list?"+StringUtils.strConfig()+"&mid="+mMid;
		
		initWith(exhibitorListUrl, mMid+"-"+"exhibitor.txt",true);
	
	}
	
	/**
	 * Views are looked up on the activity rather than on the fragment's own view, which works
	 * because the fragment layout is attached by this callback.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mTitle = getmTitle();
		// imageLoader and imageCache are set only here; ExhibitorAdapter.getView and the grouped
		// adapter depend on them.
		if (getActivity() != null) {
			ImageCacheManager cacheMgr=new ImageCacheManager(getActivity());
			imageLoader = new AsyncImageLoader(getActivity(), cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
			imageCache = ImageCache.getInstance(getActivity());

		}
		Bundle mBundle = getArguments();
		if(mBundle != null){
			title_exhibitor = mBundle.getString("titleName");
		}
		mBackButton = getmLeftButton();
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
		
		String menuCache = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/"
				+ "meetme/cache/data"
				+ "/"
				+ "0"
				+ "/"
				+ mMid
				+ "-"
				+ StringUtils.getLang()
				+ "eventmenuconfig.txt";
		
		FileUtils.isFile(menuCache);
		
		
		exhibitorExpandlist = (ExpandableListView)getActivity().findViewById(R.id.exhibitor_expandlist);
		exhibitor_list = (ListView)getActivity().findViewById(R.id.exhibitor_list);
		mSearchStr = (EditText)getActivity().findViewById(R.id.search_exhibitor);
		
		
		getExhibitorList(mCurrentCalendarIndex);
		exhibitorExpandlist.setGroupIndicator(null);
		exhibitorExpandlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Bundle mBundleData = new Bundle();
				
				
				// tempvector is the list the grouped adapter was built from, so group and child
				// positions index it directly.
				String logo = tempvector.get(groupPosition).get(childPosition).getExhibitor_logo();
				String eId = tempvector.get(groupPosition).get(childPosition).getExhibitor_eId();
				String name = tempvector.get(groupPosition).get(childPosition).getExhibitor_name();
				String num = tempvector.get(groupPosition).get(childPosition).getExhibitor_eNum();
				String content = tempvector.get(groupPosition).get(childPosition).getExhibitor_content();
				
								
				
				mBundleData.putString("mid", StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
				mBundleData.putString("exhibitorId", eId);
				mBundleData.putString("exhibitorName", name);
				mBundleData.putString("exhibitorNum", num);
				mBundleData.putString("exhibitorContent", content);
				mBundleData.putString("exhibitorLogo", logo);
								
				((MainActivity) getActivity()).switchFragment(
						"detail.ExhibitorDetailFragment", 2,
						"detail.ExhibitorDetailFragment", mBundleData);

				
				
				// Returning false reports the click as not consumed.
				return false;
			}
		});
		
		exhibitor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundleData = new Bundle();
				
				
				// mSearchExhibitorList is the list behind the current search adapter, so the
				// clicked position selects the same row.
				String logo = mSearchExhibitorList.get(position).getExhibitor_logo();
				String eId = mSearchExhibitorList.get(position).getExhibitor_eId();
				String name = mSearchExhibitorList.get(position).getExhibitor_name();
				String num = mSearchExhibitorList.get(position).getExhibitor_eNum();
				String content = mSearchExhibitorList.get(position).getExhibitor_content();
				
								
				
				mBundleData.putString("mid", StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
				mBundleData.putString("exhibitorId", eId);
				mBundleData.putString("exhibitorName", name);
				mBundleData.putString("exhibitorNum", num);
				mBundleData.putString("exhibitorContent", content);
				mBundleData.putString("exhibitorLogo", logo);
								
				((MainActivity) getActivity()).switchFragment(
						"detail.ExhibitorDetailFragment", 2,
						"detail.ExhibitorDetailFragment", mBundleData);
				
			}
		});
		
	}
	
	/**
	 * Rebuilds both lists from mExhibitorArray. With no array it returns at once and leaves the
	 * current lists and adapters in place.
	 */
	private void updateData(){
		if(mExhibitorArray == null){
			return;
		}
		vector.clear();
		tempvector.clear();
		tempMListExhibitors = new ArrayList<ExhibitorContant>();
		mSearchExhibitorList = new ArrayList<ExhibitorContant>();
		for(int i=0; i<mExhibitorArray.length(); i++){
			ExhibitorContant mExhibitorModel = new ExhibitorContant();
			// All six reads come before the add, so a missing key or a non-object entry throws
			// JSONException and drops only that entry.
			try {
				String eid = ((JSONObject)mExhibitorArray.get(i)).get("eid").toString();
				String eNum = ((JSONObject)mExhibitorArray.get(i)).get("eNum").toString();
				String name = ((JSONObject)mExhibitorArray.get(i)).get("name").toString();
				String cate_name = ((JSONObject)mExhibitorArray.get(i)).get("cate_name").toString();
				String content = ((JSONObject)mExhibitorArray.get(i)).get("content").toString();
				String logo = ((JSONObject)mExhibitorArray.get(i)).get("logo").toString();
								
				mExhibitorModel.setExhibitor_eId(eid);
				mExhibitorModel.setExhibitor_eNum(eNum);
				mExhibitorModel.setExhibitor_name(name);
				mExhibitorModel.setExhibitor_cate_name(cate_name);
				mExhibitorModel.setExhibitor_content(content);
				mExhibitorModel.setExhibitor_logo(logo);
				
				tempMListExhibitors.add(mExhibitorModel);
				mSearchExhibitorList.add(mExhibitorModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// If no entry parsed, the grouped list keeps its old adapter.
		if(tempMListExhibitors.size() != 0){
			vector = new ArrayList<List<ExhibitorContant>>();
			// Groups append into tempvector, which was cleared above.
			tempvector = getSampleExhibitorsWithCategory(tempMListExhibitors);
			mListExhibitor = new ArrayList<ExhibitorContant>();
			if(tempvector != null && tempvector.size() > 0){
				expandAdapter = new ExhibitorExpandAdapter(getActivity(), tempvector, imageCache);
				exhibitorExpandlist.setAdapter(expandAdapter);
			}
			
			for (int i = 0; i < expandAdapter.getGroupCount(); i++) { 
				if(tempvector.get(i).size() < 1){
					exhibitorExpandlist.expandGroup(i);
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.exhibitor_layout, container, false);
	}
	
	// Splits the list into groups of equal category name, appending each group to tempvector.
	public List<List<ExhibitorContant>> getSampleExhibitorsWithCategory(
			List<ExhibitorContant> mListExhibitor) {
		// Each pass takes the category of the first entry. For A,B,A,C the first pass makes [A,A]
		// and recurses on [B,C], which gives [B] and then [C]. Groups follow first appearance and
		// keep input order, and recursion depth equals the number of distinct categories. An empty
		// input adds one empty group.
		List<ExhibitorContant> sampleExhibitors = new ArrayList<ExhibitorContant>();
		List<ExhibitorContant> differentExhibitors = new ArrayList<ExhibitorContant>();

		for ( int i = 0; i < mListExhibitor.size(); i ++ ) {
			if ( (mListExhibitor.get(0).getExhibitor_cate_name()).equals(mListExhibitor.get(i).getExhibitor_cate_name()) ) {
				sampleExhibitors.add(mListExhibitor.get(i));
			} else {
				differentExhibitors.add(mListExhibitor.get(i));
			}
		}
		// The result goes into the field itself, so the return value is tempvector, not a fresh
		// list.
		tempvector.add(sampleExhibitors);

		if (!differentExhibitors.isEmpty()) {
			getSampleExhibitorsWithCategory(differentExhibitors);
		}
		return tempvector;

	}
	
	private void onLoad() {
	}
	
	/**
	 * "kk" is the 1–24 hour, so a time just after midnight such as 00:05:09 prints as "24:05:09".
	 * The month and day follow the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("MM-dd kk:mm:ss");
		return df.format(date);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the page that onResume starts, so the two analytics calls stay paired.
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// A "titleName" argument overrides the default exhibitor title.
		if(title_exhibitor != null){
			mTitle.setText(title_exhibitor);
		}else {
			mTitle.setText(getString(R.string.exhibitor_title));
		}
		
		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		// The menu toggle hides the soft keyboard first, so it does not stay over the side menu.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				((MainActivity) getActivity()).toggle();
			}
		});
		
		
		
		// Clears any query left from before, so the search field starts empty on each resume.
		mSearchStr.setText("");
		mSearchStr.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@SuppressLint("DefaultLocale")
			@Override
			public void afterTextChanged(Editable s) {
				
				// An empty or whitespace-only query hides the search list and shows the grouped
				// list again.
				if(s.toString() == null || (s.toString().trim()).equals("")){
					exhibitor_list.setVisibility(View.GONE);
					exhibitorExpandlist.setVisibility(View.VISIBLE);
					return;
				}
				
				exhibitorExpandlist.setVisibility(View.GONE);
				
				// Matching ignores case by lowercasing both the query and each name with the
				// default locale.
				String mTxt = s.toString().toLowerCase(Locale.getDefault());
				
				if(mSearchExhibitorList != null){
					mSearchExhibitorList = new ArrayList<ExhibitorContant>();
					if(tempMListExhibitors!=null && tempMListExhibitors.size() >0){
						for(int i=0; i<tempMListExhibitors.size(); i++){
							String mName = tempMListExhibitors.get(i).getExhibitor_name().toLowerCase(Locale.getDefault());
							
							
							// A row matches if the query occurs in the lowercased name, or in
							// FileUtils.getFirstLetter of that name in either lowercase or
							// uppercase form.
							if(mName.contains(mTxt) 
									|| FileUtils.getFirstLetter(mName).contains(mTxt.toLowerCase())
									|| FileUtils.getFirstLetter(mName).contains(mTxt.toUpperCase())
									){
								mSearchExhibitorList.add(tempMListExhibitors.get(i));
							}
							
						}
					}
				}
				
				// Before any data has loaded, mSearchExhibitorList is null, so the filter is
				// skipped and the guard below keeps the old adapter on the list.
				exhibitorAdapter = new ExhibitorAdapter(getActivity(), mSearchExhibitorList);
				if(mSearchExhibitorList != null && exhibitorAdapter != null){
					exhibitor_list.setAdapter(exhibitorAdapter);
				}
				
				
				exhibitor_list.setVisibility(View.VISIBLE);
				
			}
			
			
		});
	}

	/**
	 * A "403" ems_code leaves all lists unchanged. A missing ems_code or exhibitor_list is caught
	 * as JSONException and also changes nothing, and onLoad runs in every case.
	 */
	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {

		super.callBackSuccess(result, cache_dir);
		String ems_code;
		try {
			ems_code = result.getString("ems_code");
			if ("403".equals(ems_code)) {
				
			} else {
				mExhibitorArray = result.getJSONArray("exhibitor_list");
				updateData();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		onLoad();
		
	}

	/**
	 * Without a cache file nothing changes. Otherwise the file is parsed as the same reply shape
	 * that callBackSuccess handles.
	 */
	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		if(FileUtils.isFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+mMid+"-"+mMid+"-exhibitor.txt")){
			JSONObject exhibitorJson = null;
			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()+"/meetme/cache/data/0/"+mMid+"-"+mMid+"-exhibitor.txt");
			try {
				exhibitorJson = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The array is reset first, so unreadable or invalid JSON makes updateData return
			// early instead of reusing the last array.
			mExhibitorArray = null;
			if (exhibitorJson != null) {
				try {
					mExhibitorArray = exhibitorJson.getJSONArray("exhibitor_list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			updateData();
		}
		onLoad();
	}
	
	
	/**
	 * Flat adapter for search results. It holds the list it was given, and each new query builds a
	 * new adapter.
	 */
	public class ExhibitorAdapter extends BaseAdapter{
		
		Context context = null;
		List<ExhibitorContant> listExhibitor = null;
		public ExhibitorAdapter(Context context , List<ExhibitorContant> listExhibitor)
		{
			this.context = context;
			this.listExhibitor = listExhibitor;
		}
		
		@Override
		public int getCount() {
			return listExhibitor.size();
		}

		@Override
		public Object getItem(int position) {
			return listExhibitor.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder
		{
			ImageView mExhibitorLogo = null;
			TextView mExhibitorName = null;
			TextView mExhibitorNum = null;
			TextView mExhibitorContent = null;
		}
		
		
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new holder is made on every call, but for a recycled view it is replaced by the
			// one saved in that view's tag.
			ViewHolder holder = new ViewHolder();
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.exhibitor_item_layout, null);
				holder.mExhibitorLogo =  (ImageView)convertView.findViewById(R.id.exhibitor_logo);
				holder.mExhibitorName = (TextView)convertView.findViewById(R.id.exhibitor_name);
				holder.mExhibitorNum = (TextView)convertView.findViewById(R.id.exhibitor_num);
				holder.mExhibitorContent = (TextView)convertView.findViewById(R.id.exhibitor_content);
				
				convertView.setTag(holder);
			}	
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String mLogoUrl = listExhibitor.get(position).getExhibitor_logo();
			// The logo URL is set as the view's tag before loadBitmap runs with it.
			holder.mExhibitorLogo.setTag(mLogoUrl);
			
			// The result goes into the shared bmp field. A null result shows the avatar_large
			// placeholder instead.
			bmp = imageLoader.loadBitmap(holder.mExhibitorLogo, mLogoUrl, true,0);
			if (bmp == null) {
				holder.mExhibitorLogo.setImageResource(R.drawable.avatar_large);
			} else {
				holder.mExhibitorLogo.setImageBitmap(bmp);
			}
			
			
			holder.mExhibitorName.setText(listExhibitor.get(position).getExhibitor_name());
			holder.mExhibitorNum.setText(listExhibitor.get(position).getExhibitor_eNum());
			holder.mExhibitorContent.setText(listExhibitor.get(position).getExhibitor_content());
			
			return convertView;
		}
		
	}
	
	Bitmap bmp = null;
	ListView exhibitor_list = null;
	private ExhibitorAdapter exhibitorAdapter = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this fragment.
	 * handleMessage reads getActivity() at the moment the message arrives.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Any message shows the same toast.
			Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
			
			
			super.handleMessage(msg);
		}
		
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
