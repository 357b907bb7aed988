/*
 * Shows a paged list of surveys for the event id stored in shared preferences. onResume resets to
 * page 1 and calls getSurveyItems, which passes a request URL and a per-page cache name to
 * initWith. The answer comes back through callBackSuccess, or through callBackFailed, which falls
 * back to a cached file. Both merge the "survey_list" JSON into mSurveyArray, rebuild
 * listSurveyArray through updateData and end the pull animations with onLoad. The page and
 * total_page counters and both arrays are shared by these callbacks, the list listener and the
 * adapter. Tapping a row opens the survey web view, or the login screen for a private survey when
 * the user is not logged in.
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
import com.privetia.meetme.entity.SurveyEntity;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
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

/**
 * 该类实现的功能： 该类对应的布局文件为survey_layout.xml
 */
public class SurveyFragment extends BaseFragment {
    // 初始化数据
    private SurveyAdapter mAdapter = new SurveyAdapter();
    /**
     * All rows fetched so far across pages: page 1 replaces it, and a later page is joined onto
     * it.
     */
    JSONArray mSurveyArray = null;
    private XListView mListView;
    // 刷新时间
    private String mPreUpdateTime = "";
    // 总页数
    private int total_page = 1;
    // 当前页数
    private int page = 1;
    /**
     * Entities built from mSurveyArray by updateData; the adapter and the click handler both index
     * into it by position.
     */
    List<SurveyEntity> listSurveyArray = null;
    private Button mBackButton;
    private TextView mTitle;

    /**
     * Event id read once here and used only to build cache file paths; getSurveyItems reads
     * EVENT_ID again for each request.
     */
    private String mMid;
    private String title_survey = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // An optional "titleName" argument replaces the default title when onResume sets the title
        // text.
        Bundle mBundle = this.getArguments();
        if (mBundle != null) {
            title_survey = mBundle.getString("titleName");
        }
        // 初始化
        mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
        // Both views come from BaseFragment; onResume sets their text, icon and click action.
        mBackButton = getmLeftButton();
        mTitle = getmTitle();
        // 取得刷新的时间
        mPreUpdateTime = createTimeStr(new Date());
        // 初始化listview
        mListView = (XListView) getActivity().findViewById(R.id.surveyListView);
        // 不能上拉加载
        mListView.setPullLoadEnable(false);
        // 设置listview的监听
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads page 1 from an empty list.
                page = 1;
                listSurveyArray = new ArrayList<SurveyEntity>();
                getSurveyItems(true);
            }

            // Moves to the next page, but past total_page it makes no request and steps back. For
            // example, with total_page 3 and page 3, page becomes 4, fails the check and is reset
            // to 3.
            @Override
            public void onLoadMore() {
                page = page + 1;
                if (page <= total_page) {
                    getSurveyItems(true);
                } else {
                    onLoad();
                    page = total_page;
                }
                // Runs on both branches, so the footer stops even while a request is pending; the
                // callback calls onLoad again when the request finishes.
                onLoad();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions below 1 are ignored and the rest are shifted down by one, so
                    // position 3 reads entry 2 of listSurveyArray.
                    if (position >= 1) {
                        Bundle mBundleData = new Bundle();
                        mBundleData.putString("surveyDetailName", listSurveyArray.get(position - 1).getName());
                        mBundleData.putString("surveyDetailId", listSurveyArray.get(position - 1).getId());
                        mBundleData.putString("mid", StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID"));
                        // The login status decides which shared-preference key supplies the uid
                        // that the web view receives.
                        if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
                            mBundleData.putString("uid", StringUtils.getSharedpreferenceData(getActivity(), "UID"));
                        } else {
                            mBundleData.putString("uid", StringUtils.getSharedpreferenceData(getActivity(), "0"));
                        }
                        mBundleData.putString("sPrivacy",
                                listSurveyArray.get(position - 1).getsPrivacy() + "");
                        // Routing: privacy 0 while logged out opens the web view, privacy 1 while
                        // logged out opens login, and every other case, including any logged-in
                        // tap, opens the web view.
                        if (listSurveyArray.get(position - 1).getsPrivacy() == 0
                                && !StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
                            //公开------没有登录
                            ((MainActivity) getActivity()).switchFragment("detail.SurveyWebviewFragment", 2,
                                    "detail.SurveyWebviewFragment", mBundleData);
                        } else if (listSurveyArray.get(position - 1).getsPrivacy() == 1
                                && !StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
                            //不公开-----没有登录
                            Bundle mBundleLogin = new Bundle();
                            mBundleLogin.putString("from", "menu");
                            ((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "LoginFragment",
                                    mBundleLogin);
                        } else {
                            ((MainActivity) getActivity()).switchFragment("detail.SurveyWebviewFragment", 2,
                                    "detail.SurveyWebviewFragment", mBundleData);
                        }

                    }
                } catch (Exception e) {
                    // Any exception during the tap, such as an index past the end of the list, is
                    // printed and the tap does nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新加载更多的方法
     */
    private void onLoad() {
        // Ends both the refresh and the load-more animations together. The label shows the time
        // kept from the previous call, and then the current time is stored for the next one.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(mPreUpdateTime);
        mPreUpdateTime = createTimeStr(new Date());
    }

    /**
     * 格式化刷新时间的方法
     */
    @SuppressLint("SimpleDateFormat")
    public String createTimeStr(Date date) {
        // The kk pattern counts hours from 1 to 24, so 14:05:09 on 2 March gives "03-02 14:05:09"
        // and midnight shows as 24.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
        return sdf.format(date);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onActivityCreated runs after this view is inflated, which is why it can find
        // surveyListView through the activity.
        return inflater.inflate(R.layout.survey_layout, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page span opened in onResume under the same name.
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        // Every resume reloads from page 1 with an empty list, so answered states are fetched
        // again after coming back from a survey.
        page = 1;
        // 初始化数据
        listSurveyArray = new ArrayList<SurveyEntity>();
        getSurveyItems(true);
        if (title_survey != null) {
            mTitle.setText(title_survey);
        } else {
            mTitle.setText(getResources().getString(R.string.surveys_title));
        }
        // The left button becomes the menu icon and toggles the MainActivity menu instead of going
        // back.
        mBackButton.setBackgroundResource(R.drawable.icon_meun);
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).toggle();
            }
        });
    }

    public void getSurveyItems(boolean isRefresh) {
        // 获取数据的URL
        String mURL = "http://ems.example/api/survey/get_survey_list?" + StringUtils.strConfig() + "&model=gen&mid="
                + StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&uid="
                + StringUtils.getSharedpreferenceData(getActivity(), "UID") + "&page=" + page;
        // The cache name ties a reply to the request. callBackSuccess accepts only a reply whose
        // name matches the current page, for example "2-survey.txt" for page 2, so a late reply
        // for another page is skipped.
        initWith(mURL, page + "-" + "survey.txt", true);
    }

    /**
     * 更新数据
     */
    private void updateData() {
        // With a null or empty array, listSurveyArray keeps its current contents, but the adapter
        // is still reset so the list redraws.
        if (mSurveyArray != null) {
            if (mSurveyArray.length() > 0) {
                listSurveyArray = new ArrayList<SurveyEntity>();
                for (int i = 0; i < mSurveyArray.length(); i++) {
                    // A row whose JSON fails part way is still added, with the fields read before
                    // the failure set and the rest left at the entity's defaults.
                    SurveyEntity surveyEntity = new SurveyEntity();
                    try {
                        surveyEntity.setId(((JSONObject) mSurveyArray.get(i)).getString("id"));
                        surveyEntity.setIs_voted(((JSONObject) mSurveyArray.get(i)).getString("is_voted"));
                        surveyEntity.setName(((JSONObject) mSurveyArray.get(i)).getString("name"));
                        surveyEntity.setsPrivacy(((JSONObject) mSurveyArray.get(i)).getInt("sPrivacy"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    listSurveyArray.add(surveyEntity);
                }
            }
        }
        mListView.setAdapter(mAdapter);
        // Scroll target: rows times (page − 1) plus 1, so page 1 gives 1, and 20 rows on page 2
        // give 21.
        mListView.setSelection(mAdapter.getCount() * (page - 1) + 1);
    }

    @Override
    public void callBackSuccess(JSONObject result, String cache_dir) {
        super.callBackSuccess(result, cache_dir);
        if (cache_dir.equals(page + "-" + "survey.txt")) {
            try {
                // total_page arrives as a string field. If the current page is now beyond it, for
                // example page 4 against total_page 3, the cached file "<mid>-4-survey.txt" is
                // deleted and page is clamped to 3.
                total_page = Integer.parseInt(new JSONObject(result.toString()).getString("total_page"));
                if (page > total_page) {
                    if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid
                            + "-" + page + "-survey.txt")) {
                        new File(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-"
                                + page + "-survey.txt").delete();
                    }
                    page = total_page;
                }
                // Only page 1 replaces the array; any later page is appended to the rows already
                // shown.
                if (page > 1) {
                    JSONArray tmp = result.getJSONArray("survey_list");
                    mSurveyArray = StringUtils.joinJSONArray(mSurveyArray, tmp);
                } else {
                    mSurveyArray = result.getJSONArray("survey_list");
                }
                // 更新数据
                updateData();
                onLoad();
            } catch (JSONException e) {
                // A malformed reply leaves both arrays as they were; onLoad below still stops the
                // animations.
                e.printStackTrace();
            }
        }
        onLoad();
    }

    @Override
    public void callBackFailed(String cache_dir) {
        super.callBackFailed(cache_dir);
        // The no-network toast is shown only when loading a later page fails. It is sent through
        // the handler, which also turns load-more back on.
        if (page > 1) {
            if (!NetUtils.checkNetworkInfo(getActivity())) {
                handler.sendEmptyMessage(0);
            }
        }
        // 如果有保存数据则读取
        if (FileUtils.isFile(Environment.getExternalStorageDirectory() + "/meetme/cache/data/0/" + mMid + "-" + page
                + "-survey.txt")) {
            String readString = FileUtils.readSDFile(Environment.getExternalStorageDirectory()
                    + "/meetme/cache/data/0/" + mMid + "-" + page + "-survey.txt");
            // Unparseable cache leaves an empty object, read below as a missing key.
            JSONObject surveyJson = new JSONObject();
            try {
                surveyJson = new JSONObject(readString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On page 1 it is cleared first so that if "survey_list" is missing, mSurveyArray stays
            // null and updateData keeps the list it already has. A later page is appended to the
            // rows already held, as callBackSuccess does.
            if (page == 1) {
                mSurveyArray = null;
            }
            try {
                JSONArray tmp = surveyJson.getJSONArray("survey_list");
                mSurveyArray = page > 1 ? StringUtils.joinJSONArray(mSurveyArray, tmp) : tmp;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even when the cache had no usable list, so the current rows are redrawn and the
            // scroll position is set again.
            updateData();
        } else {
            // With no cache to fall back on, the page that failed to load is stepped back, so the
            // next load-more asks for it again.
            if (page > 1) {
                page--;
            }
        }
        onLoad();
    }

    /**
     * Handles only message 0, the no-network case sent from callBackFailed.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                mListView.setPullLoadEnable(true);
                Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }

    };

    /**
     * 该类为数据提供类
     */
    public class SurveyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list counts as empty, so getItem and getView are never called before
            // updateData fills it.
            return listSurveyArray == null ? 0 : listSurveyArray.size();
        }

        @Override
        public Object getItem(int position) {
            return listSurveyArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled row views are reused, and both text views are set again on every call
                // so a reused row shows no stale text.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.survey_item_layout, null);
            }
            // 初始化数据
            TextView surveyItem = (TextView) view.findViewById(R.id.surveyName);
            TextView survey_answer_type = (TextView) view.findViewById(R.id.survey_answer_type);
            surveyItem.setText(listSurveyArray.get(position).getName());
            boolean is_answer = false;
            // is_voted is kept as text, and only the exact string "true" counts as answered.
            if (listSurveyArray.get(position).getIs_voted().equals("true")) {
                is_answer = true;
            } else {
                is_answer = false;
            }
            // A logged-out user always sees "not answered"; only a logged-in user sees the
            // is_voted state.
            if (!StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
                survey_answer_type.setText(getString(R.string.survey_no_answered));
            } else if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
                if (is_answer) {
                    survey_answer_type.setText(getString(R.string.survey_answered));
                } else {
                    survey_answer_type.setText(getString(R.string.survey_no_answered));
                }
            }

            // Each row drawn updates load-more: it stays enabled until page reaches total_page, so
            // page 2 of 3 leaves it on and page 3 of 3 turns it off.
            if (page == total_page) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
            return view;
        }
    }
}
