/*
 * Shows the current event's speaker or participant list, sorted and grouped by initial letter,
 * with a search box and a letter side bar. getSpeakerItems builds the request and passes it to
 * initWith. callBackSuccess, or callBackFailed through a file cached on external storage, stores
 * member_list and calls updateData. updateData fills mAllPartivipantsList and
 * mSearchPartivipantsList, rebuilds the side-bar index mList and installs a new SpeakersAdapter.
 * Typing filters the full list into mSearchPartivipantsList, and touching a side-bar letter jumps
 * to that letter's first row. onActivityCreated must run before onResume, because it sets
 * isSpeaker, which onResume reads.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.common.SideBar;
import com.privetia.meetme.config.Global;
import com.privetia.meetme.entity.SpeakersContant;
import com.privetia.meetme.imagecache.ImageCache;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is always built on mSearchPartivipantsList, so the click handler and the row headers
 * both index that list.
 */
public class PartivipantsFragment extends BaseFragment{
	
	private XListView mListView;
	private RelativeLayout nowLayout;
	private TextView dialog;
	private EditText mSearchStr;
	private String mCateId;
	private String isSpeaker;
	private SideBar mSideBar;
	private SpeakersAdapter mAdapter = null;
	/**
	 * Full sorted list from the last parsed response; the search filter reads only this list.
	 */
	List<SpeakersContant> mAllPartivipantsList = null;
	/**
	 * The list currently shown; after the search box is cleared it is the very same object as
	 * mAllPartivipantsList.
	 */
	List<SpeakersContant> mSearchPartivipantsList;
	/**
	 * onLoad shows this value and then overwrites it, so the header always displays the time of
	 * the previous load.
	 */
	private String mPreUpdateTime = "";
	private ImageCache imageCache;
	/**
	 * Raw member_list array; when it is null, updateData only hides the side bar.
	 */
	JSONArray mPartivipantsArray = null;
	/**
	 * Twenty-seven labels, read only by SearchAdapter for its row count and texts.
	 */
	private String[] mPY = new String[]{"#","A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O","P",
			"Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Entries of {uppercase initial, data index as a string}, built by getDatalist and scanned by
	 * findLetterPosition.
	 */
	List<String[]> mList = null;
	private String mMid = "";
	private String title_partivipant = null;
	/**
	 * Cache file suffix for the current list type; callBackFailed reads it, so getSpeakerItems
	 * must run first.
	 */
	private String strDir = null;
	Bitmap bmp = null;

	/**
	 * Reads the arguments again on every call, so a refresh uses the same title, category and
	 * type; only page 1 is ever requested.
	 */
	private void getSpeakerItems(boolean isRefresh) {
		
		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_partivipant = mBundle.getString("titleName");
			mCateId = mBundle.getString("speakers");
			isSpeaker = mBundle.getString("isspeaker");
		}

		String mURL = "http://events.example/api/participants/get_participants_list?" + StringUtils.strConfig()
				+ "&mid=" + StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&cateId=" + mCateId
				+ "&page=1";
		// An isspeaker value of "0" selects speakers.txt, and any other value selects
		// partivipants.txt; the same test chooses the title and the click source.
		if (isSpeaker.equals("0")) {
			strDir = "speakers.txt";
		}else {
			strDir = "partivipants.txt";
		}
		// strDir is the same suffix that callBackFailed later joins to mMid to find the cached
		// file.
		initWith(mURL, strDir, true);
		
	}

	/**
	 * Stops both indicators, shows the previous time, then records now. For example, after loads
	 * at 10:00 and 10:05, the second load shows 10:00.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = createTimeStr(new Date());
	}
	
	/**
	 * initView runs first because every later step uses its views; imageCache must exist before
	 * SpeakersAdapter.getView draws avatars.
	 */
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		initView();
		
		if (getActivity() != null) {
			imageCache = ImageCache.getInstance(getActivity());
		}
		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");

		mPreUpdateTime = createTimeStr(new Date());
		getSpeakerItems(true);
		
		// Only page 1 is fetched, so pull-to-load-more is turned off and onLoadMore does nothing.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {			
				getSpeakerItems(true);
			}

			@Override
			public void onLoadMore() {
				
			}
			
		});
		
		// A tap on the list background only hides the keyboard.
		nowLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideKeyBoard();
			}
			
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle mBundle = new Bundle();
				if (isSpeaker.equals("0")) {
					mBundle.putString("from", "fromSpeaker");
				}else {
					mBundle.putString("from", "fromParvite");
				}
				// Row 0 is the XListView header, so data index is position - 1; tapping the first
				// person gives position 1 and index 0.
				mBundle.putString("speakerId", mSearchPartivipantsList.get(position -1).getmSpeakerId());
				mBundle.putString("speakerUID", mSearchPartivipantsList.get(position -1).getmSpeakerUid());
				((MainActivity) getActivity()).switchFragment("detail.SpeakersDetailFragment", 2, "SpeakersDetailFragment", mBundle);	
			}
			
		});
		
		mSideBar.setTextView(dialog);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {  
            @Override  
            public void onTouchingLetterChanged(final String s) {  
                // findLetterPosition scans mList in order and returns the data index of the first letter matching
                // the end of s, or -1 when that letter has no entries; the list header adds one row.
                int mLocalPosition = findLetterPosition(mList, s);  
                // When the letter has no entry, the list keeps its current scroll position.
                if (mLocalPosition != -1) {  
                    mListView.setSelection(mLocalPosition + 1);  
                }  

            }  
        });  
	}
	
	/**
	 * Views are looked up on the activity rather than on the fragment's inflated view; the side
	 * bar stays hidden until updateData has data to show.
	 */
	private void initView() {
		
		mSearchStr = (EditText)getActivity().findViewById(R.id.search_user);
		mListView = (XListView)getActivity().findViewById(R.id.speakerListView);
		dialog = (TextView)getActivity().findViewById(R.id.dialog);
		nowLayout = (RelativeLayout)getActivity().findViewById(R.id.speaker_layout_list);
		mSideBar = (SideBar)getActivity().findViewById(R.id.index_listview);
		mSideBar.setVisibility(View.INVISIBLE);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * attachToRoot is false, so the container attaches the returned view itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.speaker_layout, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");	
	}
	
	/**
	 * The title from the arguments wins; otherwise isSpeaker picks between the speaker and
	 * participant string resources.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");	
		if (isSpeaker.equals("0")) {
			if (title_partivipant != null) {
				getmTitle().setText(title_partivipant);
			}else {
				getmTitle().setText(getResources().getString(R.string.speaker_title));
			}
		}else{
			if (title_partivipant != null) {
				getmTitle().setText(title_partivipant);
			}else {
				getmTitle().setText(getResources().getString(R.string.partivipant_title));
			}
		}
		getmLeftButton().setBackgroundResource(R.drawable.icon_meun);
		// Hides the keyboard before MainActivity.toggle is called.
		getmLeftButton().setOnClickListener(new View.OnClickListener() {				
			
			public void onClick(View v) {
				hideKeyBoard();
				((MainActivity) getActivity()).toggle();
			}
		});
		
		mSearchStr.setText("");
        mSearchStr.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// mList is rebuilt only in updateData, so its positions fit the unfiltered order;
				// the side bar and pull refresh are therefore disabled while non-blank text is
				// present.
				if (!mSearchStr.getText().toString().trim().equals("")) {
					mSideBar.setVisibility(View.INVISIBLE);
					mListView.setPullRefreshEnable(false);
				}else {
					mSideBar.setVisibility(View.VISIBLE);
					mListView.setPullRefreshEnable(true);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			@SuppressLint("DefaultLocale")
			public void afterTextChanged(Editable s) {
				
				// The query is lowercased once. A person matches when the query is a substring of
				// their name, company or title, or of FileUtils.getFirstLetter of any of these,
				// tested in lower and upper case. For example, "ac" matches the name "Jack" or the
				// company "Acme".
				String mTxt = s.toString().toLowerCase(Locale.getDefault());
				// A null shown list means no response has been parsed yet, so nothing is filtered
				// and the side bar stays hidden.
				if (mSearchPartivipantsList != null) {
					
					mSearchPartivipantsList = new ArrayList<SpeakersContant>();
					if (mAllPartivipantsList != null && mAllPartivipantsList.size() > 0) {
						for (int i = 0; i < mAllPartivipantsList.size(); i++) {
							String mName = (mAllPartivipantsList.get(i).getmSpeakerName()).toLowerCase(Locale.getDefault());
							String mCompany = (mAllPartivipantsList.get(i).getmSpeakerCompany()).toLowerCase(Locale.getDefault());
							String mJob = (mAllPartivipantsList.get(i).getmSpeakerTitle()).toLowerCase(Locale.getDefault());
							if (mName.contains(mTxt) || FileUtils.getFirstLetter(mName).contains(mTxt.toLowerCase()) || FileUtils.getFirstLetter(mName).contains(mTxt.toUpperCase())
									|| mCompany.contains(mTxt) || FileUtils.getFirstLetter(mCompany).contains(mTxt.toLowerCase()) || FileUtils.getFirstLetter(mCompany).contains(mTxt.toUpperCase())
									|| mJob.contains(mTxt) || FileUtils.getFirstLetter(mJob).contains(mTxt.toLowerCase()) || FileUtils.getFirstLetter(mJob).contains(mTxt.toUpperCase())) {
								mSearchPartivipantsList.add(mAllPartivipantsList.get(i));
							}
						}
					}
				}else{
					mSideBar.setVisibility(View.INVISIBLE);
				}
				
				// An empty query puts the full list itself back, not a copy.
				if (mTxt.equals("")) {
					mSearchPartivipantsList = mAllPartivipantsList;
				}
				
				mAdapter = new SpeakersAdapter(getActivity(), mSearchPartivipantsList);
				mListView.setAdapter(mAdapter);
			}
        });
        
	}
	
	/**
	 * Does nothing while the fragment is detached, because getString needs an attached fragment. A
	 * null array hides the side bar and leaves the lists and adapter unchanged.
	 */
	private void updateData() {
		
		if (mPartivipantsArray == null && getActivity() != null) {
			mSideBar.setVisibility(View.INVISIBLE);
			
		}else if (mPartivipantsArray != null && getActivity() != null) {
			mSideBar.setVisibility(View.VISIBLE);
			mAllPartivipantsList = new ArrayList<SpeakersContant>();
			mSearchPartivipantsList = new ArrayList<SpeakersContant>();
			for (int i = 0; i < mPartivipantsArray.length(); i++) {
				SpeakersContant mSpeaker = new SpeakersContant();
				// The JSONException is caught per element, so an entry with a missing key is
				// skipped before it is added, and the remaining entries still load.
				try {
					
					// pid and uid are literal keys; the name, company, title and avatar keys come
					// from string resources.
					mSpeaker.setmSpeakerId(((JSONObject)mPartivipantsArray.get(i)).getString("pid"));
					mSpeaker.setmSpeakerName(((JSONObject)mPartivipantsArray.get(i)).getString(getString(R.string.key_speakerName)));
					mSpeaker.setmSpeakerCompany(((JSONObject)mPartivipantsArray.get(i)).getString(getString(R.string.key_speakerCompany)));
					mSpeaker.setmSpeakerTitle(((JSONObject)mPartivipantsArray.get(i)).getString(getString(R.string.key_speakerTitle)));
					mSpeaker.setmSpeakerAvatar(((JSONObject)mPartivipantsArray.get(i)).getString(getString(R.string.key_speakerAvatar)));
					mSpeaker.setmSpeakerCompare(FileUtils.getFirstLetter(((JSONObject)mPartivipantsArray.get(i)).getString(getString(R.string.key_speakerName))));
					mSpeaker.setmSpeakerUid(((JSONObject)mPartivipantsArray.get(i)).getString("uid"));
					
					mAllPartivipantsList.add(mSpeaker);
					mSearchPartivipantsList.add(mSpeaker);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both lists hold the same objects and use the same natural ordering, so sorting them
			// separately leaves them in one order.
			Collections.sort(mAllPartivipantsList);
			Collections.sort(mSearchPartivipantsList);
			this.getDatalist();
			mAdapter = new SpeakersAdapter(getActivity(), mSearchPartivipantsList);
			mListView.setAdapter(mAdapter);
			
		}
	}
	
	// Builds the side bar index: each new initial letter with its list position.
	private void getDatalist() {  
        mList = new ArrayList<String[]>();  
        for (int i = 0; i < mSearchPartivipantsList.size(); i++) {
        	char previewInitial, currentInitial;
        	// Language "0" compares the first character of FileUtils.getFirstLetter of each name;
        	// other languages compare the raw first character of the name.
        	if (StringUtils.getLang().equals("0")) {
				if (i - 1 >= 0 && mSearchPartivipantsList.get(i - 1).getmSpeakerName().length() > 0 && FileUtils.getFirstLetter(mSearchPartivipantsList.get(i - 1).getmSpeakerName()).length() > 0) {
					previewInitial = (i - 1 >= 0) ? FileUtils.getFirstLetter(mSearchPartivipantsList.get(i - 1).getmSpeakerName()).charAt(0) : ' ';
				} else {
					previewInitial = '\0';
				}
				if (FileUtils.getFirstLetter(mSearchPartivipantsList.get(i).getmSpeakerName()).length() > 0) {
					currentInitial = FileUtils.getFirstLetter(mSearchPartivipantsList.get(i).getmSpeakerName()).charAt(0);
				}else{
					currentInitial = '\0';
				}
				
			} else {
				if (mSearchPartivipantsList.size() > 0 && 1 <= i && mSearchPartivipantsList.get(i - 1).getmSpeakerName().length() > 0) {
					
					previewInitial = (i - 1 >= 0) ? mSearchPartivipantsList.get(i - 1).getmSpeakerName().charAt(0) : ' ';
				} else {
					previewInitial = ' ';
				}
				
				currentInitial = (mSearchPartivipantsList.size() > 0 && mSearchPartivipantsList.get(i).getmSpeakerName().length() > 0) ? mSearchPartivipantsList.get(i).getmSpeakerName().charAt(0) : ' ';
			}
        	// Uppercasing merges cases. For example, in the non-"0" branch, sorted names "Anna",
        	// "alex", "Bob" give [{"A","0"}, {"B","2"}].
        	previewInitial = Character.toUpperCase(previewInitial);  
        	currentInitial = Character.toUpperCase(currentInitial);  
            // An entry is added only where the initial changes. If the same letter appears again
            // later, findLetterPosition still returns the first entry for it.
            if (currentInitial != previewInitial) {  
                String[] arr = new String[] { String.valueOf(currentInitial),  
                        i + "" }; 
                mList.add(arr);  
            }  
        }  
    }
	
	/**
	 * Scans mList in order and tests with endsWith, so s may carry leading characters; the stored
	 * index is parsed back to an int.
	 */
	protected int findLetterPosition(List<String[]> list, String s) {
        for (int i = 0, size = mList.size(); i < size; i++) {
            if (s.endsWith(mList.get(i)[0])) {
                return Integer.parseInt(mList.get(i)[1]);
            }
        }
        return -1;
    }
	
	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}
	
	/**
	 * Row headers here use FileUtils.getFirstLetter in every language, unlike the non-"0" branch
	 * of getDatalist.
	 */
	public class SpeakersAdapter extends BaseAdapter{
		
		TextView nameindex = null;
		ImageView speakerimage = null;
		TextView  speakername =null;
		TextView  speakercomplay = null;
		TextView  speakertitle = null;
		Context context;
		List<SpeakersContant> listspeaker;
		
		private class ViewHolder {  
			TextView nameindex;  
			ImageView speakerimage;
			TextView speakername;  
			TextView speakercomplay; 
			TextView speakertitle;  
		}  

		public  SpeakersAdapter(Context context,List<SpeakersContant> listspeaker) {
			this.listspeaker = listspeaker;
			this.context = context;
		}

		/**
		 * A null list gives zero rows rather than an exception.
		 */
		public int getCount() {
			return listspeaker == null ? 0 : listspeaker.size();
		}

		public Object getItem(int position) {

			return position;
		}
		
		public long getItemId(int position) {
			
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			
			 ViewHolder holder;  

	        // A new row stores its looked-up views in a ViewHolder tag; a recycled row reuses
	        // them.
	        if (convertView == null) {  
	            convertView = LayoutInflater.from(context).inflate(  
	                    R.layout.speaker_item_layout, null);  

	            holder = new ViewHolder();  
	            holder.speakerimage = (ImageView) convertView  
	                    .findViewById(R.id.speakerimage); 
	            holder.nameindex = (TextView) convertView  
	                    .findViewById(R.id.nameindex);
	            holder.speakername = (TextView) convertView  
	                    .findViewById(R.id.speakername);  
	            holder.speakercomplay = (TextView) convertView  
	                    .findViewById(R.id.speakercomplay);  
	            holder.speakertitle = (TextView) convertView  
	                    .findViewById(R.id.speakertitle);  
	            convertView.setTag(holder);  
	        } else {  
	            holder = (ViewHolder) convertView.getTag();  
	        } 

			String imgURL = listspeaker.get(position).getmSpeakerAvatar();
			
			char previewInitial, currentInitial;
			// Row 0 compares against a space, so it shows a header unless its own initial is
			// blank. For example, rows Anna, Alex, Bob show headers only on Anna and Bob.
			if (listspeaker.size() > 0 && position >= 1 && FileUtils.getFirstLetter(listspeaker.get(position - 1).getmSpeakerName()).length() > 0) {
				
				previewInitial = (position - 1 >= 0) ? FileUtils.getFirstLetter(listspeaker.get(position - 1).getmSpeakerName()).charAt(0) : ' ';
			} else {
				previewInitial = ' ';
			}
			if (listspeaker.size() > 0 && FileUtils.getFirstLetter(listspeaker.get(position).getmSpeakerName()).length() > 0) {
				currentInitial = FileUtils.getFirstLetter(listspeaker.get(position).getmSpeakerName()).charAt(0);
			}else {
				currentInitial = ' ';
			}
			
			previewInitial = Character.toUpperCase(previewInitial);  
			currentInitial = Character.toUpperCase(currentInitial); 
			
	        if (currentInitial != previewInitial) {  
	            holder.nameindex.setVisibility(View.VISIBLE);  
	            // The two leading spaces indent the letter in the header.
	            holder.nameindex.setText("  " + String.valueOf(currentInitial));  
	        } else {  
	            holder.nameindex.setVisibility(View.GONE);  
	        } 

			holder.speakername.setText(listspeaker.get(position).getmSpeakerName());			
			holder.speakercomplay.setText(listspeaker.get(position).getmSpeakerCompany());
			holder.speakertitle.setText(listspeaker.get(position).getmSpeakerTitle());
			
			// The avatar loads through the shared ImageCache, with R.drawable.avatar_large as the
			// placeholder.
			imageCache.displayImage(holder.speakerimage, imgURL, R.drawable.avatar_large, true);

			return convertView;
		}
	}

	/**
	 * One row per mPY label, each with a fixed height sized to fit all 27 labels in nine tenths of
	 * the screen height.
	 */
	public class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPY.length;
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
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.index_layout, null);
			}

			// For example, Global.mHeightPixels of 1920 gives 1920 * 0.9 / 27 = 64 pixels per row.
			int height=(int)(Global.mHeightPixels*0.9/27);

			TextView text = (TextView) convertView.findViewById(R.id.textname);
			RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			nameparams.addRule(RelativeLayout.CENTER_VERTICAL , android.widget.RelativeLayout.TRUE);
			text.setLayoutParams(nameparams);

			text.setText(mPY[position]);

			return convertView;
		}
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		try {
			if ("200".equals(result.getString("ems_code"))) {
				mPartivipantsArray = result.getJSONArray("member_list");
			} else {
				mPartivipantsArray = null;
			}
			updateData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);
		if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-" + strDir)) {
			String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-" + strDir);
			JSONObject json = null;
			try {
				// Unparsable content leaves json null, and the check below then treats it as
				// having no data.
				json = new JSONObject(readString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPartivipantsArray = null;
			try {
				// Only a cached "200" response calls updateData; any other case clears the array
				// and leaves the shown list untouched.
				if (json != null && "200".equals(json.getString("ems_code"))){
					mPartivipantsArray = json.getJSONArray("member_list");
					updateData();
				} else {
					mPartivipantsArray = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// As in callBackSuccess, onLoad runs whatever the cache holds, so the refresh and
		// load-more indicators are stopped.
		onLoad();
	}

}
