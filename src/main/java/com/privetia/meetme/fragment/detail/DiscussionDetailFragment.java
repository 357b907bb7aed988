/*
 * Shows one discussion post with its list of replies and lets a logged-in user post a new reply.
 * The header values (author, avatar, content, time, counts) come from the fragment arguments,
 * while replies are fetched with a Volley GET into a shared JSON array that the adapter reads.
 * Sending runs a blocking HTTP POST inside an AsyncTask. On a successful response it posts message
 * 0 to the handler, which clears the input and calls the fetch again. The fetch must therefore run
 * after each send for the new reply to appear, and the isFirst flag tells it whether to scroll to
 * the end.
 */
package com.privetia.meetme.fragment.detail;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.cache.AsyncImageLoader;
import com.privetia.meetme.cache.ImageCacheManager;
import com.privetia.meetme.discussion.face.FaceConversionUtil;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.DateUtil;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the hosting activity to be a MainActivity, since navigation back and to login casts
 * getActivity() to it.
 */
public class DiscussionDetailFragment extends BaseFragment {


    private Button mBackButton;

    private TextView mTitle;
    private ListView mDiscussionListView;

    private Button mSendButton;
    private EditText mContentEditText;

    /**
     * The single adapter instance is reattached after each fetch so the list re-reads the current
     * reply array.
     */
    private DiscussionAdapter mAdapter = new DiscussionAdapter();
    private String mContentData = "";

    private String mAvatarPath = "";//用户头像
    private String mUserNameStr = "";
    private String mParentId = "";
    private String mCommentType = "";
    private String mPublishTime = "";
    private String mContentStr = "";
    /**
     * Kept as a decimal string because it is shown as-is in the header and incremented by parsing
     * on each send tap.
     */
    private String mCommentTimes = "";
    private String mViewTimes = "";


    /**
     * Replies from the last fetch, or null before the first response and after a failed one; row i
     * of the list (i ≥ 1) reads element i - 1.
     */
    private JSONArray mDisscussionDetailArray = null;
    Bitmap bmp = null; //下载的图片
    /**
     * True until the send button is tapped, so only fetches that follow a send scroll the list to
     * its last row.
     */
    private boolean isFirst;

    private AsyncImageLoader imageLoader;




    /**
     * Views are found through the activity rather than an inflated root, which works because
     * onCreateView has already added this fragment's layout to the hierarchy by the time this
     * callback runs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The avatar loader is given both a memory cache and a file cache from the same manager.
        ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
        imageLoader = new AsyncImageLoader(getActivity(), cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
        Bundle mBundle;
        mBundle = getArguments();
        // Without arguments every header field keeps its empty-string default and the reply
        // request is sent with empty parentId and commentType.
        if (getArguments() != null) {
            mParentId = mBundle.getString("parentId");
            mCommentType = mBundle.getString("commentType");

            mUserNameStr = mBundle.getString("uname");
            mAvatarPath = mBundle.getString("user_avatar");
            mPublishTime = mBundle.getString("publish_time");
            mContentStr = mBundle.getString("content");
            mCommentTimes = mBundle.getString("comment_count");
            mViewTimes = mBundle.getString("view_count");

        }
        isFirst = true;
        mSendButton = (Button) getActivity().findViewById(R.id.send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bumped before the login check, so the header count rises by one on every tap,
                // e.g. "4" becomes "5", whether or not a reply is actually posted.
                mCommentTimes = (Integer.valueOf(mCommentTimes) + 1) + "";
                isFirst = false;
                // Login state is a shared-preference string compared with "true"; any other value
                // sends the user to the login screen.
                if (StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals("true")) {
                    mSendButton.setEnabled(false);
                    //执行发表方法，并处理发表过程中的网络情况
                    if (NetUtils.checkNetworkInfo(getActivity())) {
                        // The POST in attemptToSend blocks, so it runs in the task's background
                        // thread.
                        MySendAsyncTask asyncTask = new MySendAsyncTask();
                        asyncTask.execute(new Void[]{null});
                    } else {
                        Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The "from" marker tells the login fragment which screen asked for it.
                    Bundle mBundleLogin = new Bundle();
                    mBundleLogin.putString("from", "discussdetail");
                    ((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "LoginFragment", mBundleLogin);
                }
                // Disables the button on every path; the text watcher re-enables it only when the
                // input text changes again.
                mSendButton.setEnabled(false);
                hideKeyBoard();
            }
        });
        mContentEditText = (EditText) getActivity().findViewById(R.id.content);

        // Keeps the send button enabled only while the input holds at least one character,
        // swapping its background to match.
        mContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mSendButton.setBackgroundResource(R.drawable.send_s);
                    mSendButton.setEnabled(true);
                } else {
                    mSendButton.setBackgroundResource(R.drawable.send_n);
                    mSendButton.setEnabled(false);
                }
            }
        });
        mBackButton = getmLeftButton();
        mTitle = getmTitle();
        mDiscussionListView = (ListView) getActivity().findViewById(R.id.discussionDetailLayout);
        mDiscussionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Tapping any row dismisses the keyboard and drops focus from the input box.
                hideKeyBoard();
                mContentEditText.clearFocus();

            }
        });
        initData();
    }


    /**
     * Always requests page 1 of replies for the current parentId, commentType and stored EVENT_ID,
     * so only the first page is ever shown.
     */
    private void initData() {
        String mURL = "http://comments.example/api/comment/get_comments_list?" + StringUtils.strConfig()
                + "&model=gen&commentType=" + mCommentType + "&parentId=" + mParentId + "&mid="
                + StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID") + "&page=1";
        // A new Volley queue is created for every call, including each reload after a successful
        // send.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, mURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Reset first so that a response missing "comment_list" leaves the array null
                    // and the list shows only the header row.
                    mDisscussionDetailArray = null;
                    mDisscussionDetailArray = response.getJSONArray("comment_list");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Setting the adapter again makes the list call getCount and rebuild every row
                // from the new array.
                mDiscussionListView.setAdapter(mAdapter);
                if (!isFirst) {
                    // With 5 replies the count is 6, so selection 5 scrolls to the newest reply at
                    // the bottom.
                    mDiscussionListView.setSelection(mAdapter.getCount() - 1);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the replies are dropped and only the header row is
                // displayed.
                mDisscussionDetailArray = null;
                mDiscussionListView.setAdapter(mAdapter);

            }
        });
        jsonObjectRequest.getCacheEntry();
        queue.add(jsonObjectRequest);
    }


    /**
     * 发表留言
     */
    private void attemptToSend() {
        // Reads the input box from the AsyncTask's background thread, since this method is called
        // from doInBackground.
        mContentData = mContentEditText.getText().toString();
        // For blank or whitespace-only text no request is made; message 3 is posted to handler
        // instead.
        if (mContentData == null || mContentData.trim().equals("")) {
            Message message = new Message();
            message.what = 3;
            handler.sendMessage(message);
        } else {
            String mURL = "http://comments.example/api/comment/comment_commit?" + StringUtils.strConfig()
                    + "&model=gen";
            // parentId and commentType are read again from the arguments into locals that hide the
            // fields of the same names.
            Bundle mBundle = getArguments();
            String mParentId = mBundle.getString("parentId");
            String mCommentType = mBundle.getString("commentType");
            String uid = StringUtils.getSharedpreferenceData(getActivity(), "UID");

            String result = "";
            BufferedReader reader = null;
            try {

                // Both the connect timeout and the socket read timeout are 8000 ms, so a stalled
                // server fails the send after about eight seconds.
                HttpParams httpParameters = new BasicHttpParams();
                httpParameters.setParameter("http.protocol.content-charset", "UTF-8");
                HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
                HttpConnectionParams.setSoTimeout(httpParameters, 8000);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost request = new HttpPost();
                request.setURI(new URI(mURL));

                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

                // Type "0" sends the stored EVENT_ID as mid; every other type sends a fixed
                // schelduleId of "1" and no mid.
                if (mCommentType.equals("0")) {
                    String mid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
                    postParameters.add(new BasicNameValuePair("uid", uid));
                    postParameters.add(new BasicNameValuePair("mid", mid));
                    postParameters.add(new BasicNameValuePair("parentId", mParentId));
                    postParameters.add(new BasicNameValuePair("commentType", mCommentType));
                    postParameters.add(new BasicNameValuePair("comment", mContentData));

                } else {
                    String mSchelduleId = "1";
                    postParameters.add(new BasicNameValuePair("uid", uid));
                    postParameters.add(new BasicNameValuePair("schelduleId", mSchelduleId));
                    postParameters.add(new BasicNameValuePair("parentId", mParentId));
                    postParameters.add(new BasicNameValuePair("commentType", mCommentType));
                    postParameters.add(new BasicNameValuePair("comment", mContentData));

                }


                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
                request.setEntity(formEntity);
                HttpResponse response = client.execute(request);


                // The body is joined line by line with the line breaks dropped, which is harmless
                // for the single JSON object parsed next.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

                StringBuffer strBuffer = new StringBuffer("");
                String line = null;


                while ((line = reader.readLine()) != null) {
                    strBuffer.append(line);
                }
                result = strBuffer.toString();
                Log.i("result  ", result);
                JSONObject mObject = new JSONObject(result);
                String mResCode = mObject.getString("ems_code");
                // Only ems_code "200" together with ems_msg "OK" counts as success and posts
                // message 0 to mH, which clears the input and reloads; any other reply or
                // exception leaves the UI unchanged and the send button disabled.
                if (mResCode.equals("200")) {
                    String mResType = mObject.getString("ems_msg");
                    if (mResType.equals("OK")) {
                        Message message = new Message();
                        message.what = 0;
                        mH.sendMessage(message);

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed whether parsing succeeded or not; a null reader means the
                // request failed before a body was read.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discussion_detail_layout, container,
                false);
    }


    /**
     * Analytics page tracking is paired: onResume starts the "MainScreen" page and onPause ends
     * it.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen");
        mTitle.setText(getString(R.string.detail_title));
        mBackButton.setBackgroundResource(R.drawable.back);
        // The title bar's left button is shared, so its image and click action are set again on
        // each resume.
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideKeyBoard();
                ((MainActivity) getActivity()).back();
            }
        });

    }


    /**
     * Sends a form POST with mid, commentType, parentId, uid and comment, returns the raw body,
     * and reports the outcome through goIntentEvent. Code "200" with message "OK" gives message 0;
     * any other code or message gives message 1 with the server text. It uses a client with
     * default parameters, so the 8-second timeouts of attemptToSend do not apply here.
     */
    public String executePostComment(String url, String mid, int commentType, String parentId, String uid, String comment) {
        String result = null;
        BufferedReader reader = null;
        try {
            HttpClient client = new DefaultHttpClient();
            HttpPost request = new HttpPost();
            request.setURI(new URI(url));
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

            postParameters.add(new BasicNameValuePair("mid", mid));

            postParameters.add(new BasicNameValuePair("commentType", commentType + ""));
            postParameters.add(new BasicNameValuePair("parentId", parentId));
            postParameters.add(new BasicNameValuePair("uid", uid));
            postParameters.add(new BasicNameValuePair("comment", comment));


            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
                    postParameters, "UTF-8");
            request.setEntity(formEntity);
            HttpResponse response = client.execute(request);
            reader = new BufferedReader(new InputStreamReader(response
                    .getEntity().getContent()));
            StringBuffer strBuffer = new StringBuffer("");
            String line = null;

            while ((line = reader.readLine()) != null) {
                strBuffer.append(line);
            }
            result = strBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Parsing is done outside the request's try block, so it is still attempted when the
        // request threw and result stayed null.
        try {
            JSONObject mObject = new JSONObject(result);
            String mResCode = mObject.getString("ems_code");

            if (mResCode.equals("200")) {
                String mResType = mObject.getString("ems_msg");
                if (mResType.equals("OK")) {
                    goIntentEvent(mResType, 0);

                } else {
                    goIntentEvent(mResType, 1);
                }
            } else {
                String mResType = mObject.getString("ems_msg");
                goIntentEvent(mResType, 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Wraps the server message in a Bundle under "ems_msg" so that message 1 in mH can show it as
     * a toast.
     */
    private void goIntentEvent(String mResType, int what) {

        Message msg = new Message();
        msg.what = what;

        Bundle bundle = new Bundle();
        bundle.putString("ems_msg", mResType);

        msg.setData(bundle);
        mH.sendMessage(msg);


    }


    /**
     * Row 0 is always the post header and rows 1 to n are replies, so with 3 replies getCount
     * returns 4 and row 2 shows reply index 1.
     */
    public class DiscussionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra 1 is the header row, which is present even when the reply array is null.
            int count = (mDisscussionDetailArray == null ? 0 : mDisscussionDetailArray.length());
            count = count + 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh view on every call, choosing the header layout for row 0 and the reply
         * layout otherwise.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = null;
            if (position == 0) {
                itemView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.discussion_detail_head, null);
                ImageView mUserImage = (ImageView) itemView.findViewById(R.id.speakerimage);
                TextView mUserName = (TextView) itemView.findViewById(R.id.speakername);
                mUserName.setText(mUserNameStr);
                TextView mContentText = (TextView) itemView.findViewById(R.id.speakerContent);
                // Content text goes through the emoticon conversion so that face codes in the post
                // render as images.
                SpannableString spannableString = FaceConversionUtil.getInstace()
                        .getExpressionString(getActivity(), mContentStr, 80);
                mContentText.setText(spannableString);
                TextView mTime = (TextView) itemView.findViewById(R.id.time);
                mTime.setText(DateUtil.dateStrFormat(mPublishTime, true));
                TextView mCommentCount = (TextView) itemView.findViewById(R.id.total_reply_text);
                TextView total_views_text = (TextView) itemView.findViewById(R.id.total_views_text);
                mCommentCount.setText(mCommentTimes);
                total_views_text.setText(mViewTimes);

                // The avatar path is stored as the view's tag before loading, pairing the view
                // with the requested image.
                mUserImage.setTag(mAvatarPath);
                bmp = imageLoader.loadBitmap(mUserImage, mAvatarPath, true, 96);
                // A null result from the loader leaves the large default avatar in place.
                if (bmp == null) {
                    mUserImage.setImageResource(R.drawable.avatar_large);
                } else {
                    // An out-of-memory error while setting the bitmap is swallowed, so the row
                    // still draws with its inflated image.
                    try {
                        mUserImage.setImageBitmap(bmp);
                    } catch (OutOfMemoryError e) {
                    }

                }


            } else {


                itemView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.discussion_detail_list_item_layout, null);
                TextView mUserName = (TextView) itemView.findViewById(R.id.speakername);
                TextView mDiscussionContent = (TextView) itemView.findViewById(R.id.speakerContent);
                TextView mDiscussionItem = (TextView) itemView.findViewById(R.id.time);

                TextView mSerialNumber = (TextView) itemView.findViewById(R.id.view_times);
                // The serial number shown is the row position, which for replies is the 1-based
                // reply index.
                mSerialNumber.setText(String.valueOf(position));

                try {
                    // The name key comes from a string resource, whereas the comment and time keys
                    // are literals.
                    mUserName.setText(((JSONObject) mDisscussionDetailArray.get(position - 1)).getString(getString(R.string.key_contentName)));
                    mDiscussionContent.setText(((JSONObject) mDisscussionDetailArray.get(position - 1)).getString("comment"));
                    mDiscussionItem.setText(DateUtil.dateStrFormat(((JSONObject) mDisscussionDetailArray.get(position - 1)).getString("publish_time"), true));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return itemView;
        }

    }

    /**
     * Runs attemptToSend off the main thread; it has no onPostExecute, so results reach the UI
     * only through mH messages.
     */
    private class MySendAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            attemptToSend();
            return null;
        }

    }

    /**
     * Created when the fragment is constructed, so it handles messages on that thread's looper and
     * can safely touch views from there.
     */
    private Handler mH = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: clearing the text makes the watcher disable the send button, and
                // initData refetches page 1 and, with isFirst now false, scrolls to the end.
                case 0:
                    mContentEditText.setText("");
                    initData();
                    break;
                // Failure: shows the server's ems_msg text as a long toast.
                case 1:
                    Bundle data = msg.getData();
                    String msg_content = data.getString("ems_msg");
                    Toast.makeText(getActivity(), msg_content,
                            Toast.LENGTH_LONG).show();
                    break;
                // Runs the send directly on the handler's thread rather than through the
                // AsyncTask.
                case 2:
                    attemptToSend();
                    break;
            }

            // Values of what other than 0, 1 and 2 reach only the base Handler.
            super.handleMessage(msg);
        }
    };

}
