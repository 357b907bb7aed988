/*
 * Lets a logged-in user type a comment or mail message, posts it to the comment-commit endpoint
 * and reports the outcome on screen. The send button checks the "LOGIN_STATUS" preference and the
 * network, then runs sendContent on a new thread. sendContent reads the text and the fragment
 * arguments "type", "commentType" and "parentId", builds a UTF-8 form POST and parses the JSON
 * reply. It passes FAILED, SUCCESS or EMPTY to mH, either through goIntentEvent or directly. mH
 * shows a toast and navigates. onActivityCreated must run before onResume, because onResume uses
 * the views it looks up.
 */
package com.privetia.meetme.fragment.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.fragment.BaseFragment;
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
import org.json.JSONObject;

public class AddContentFragment extends BaseFragment {

    private Button mBackButton;
    private ImageView mSendButton;
    private TextView mTitle;
    private EditText mContentEditText;
    /**
     * Root of the page's layout, which serves as a tap target that closes the keyboard.
     */
    private View nowLayout;

    /**
     * These are the message codes for mH. FAILED and SUCCESS carry the server's ems_msg and the
     * comment type in their data bundle (a FAILED send with no reply carries no ems_msg), while
     * EMPTY carries no data.
     */
    private static final int FAILED = 0;
    private static final int SUCCESS = 1;
    private static final int EMPTY = 2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These title-bar views come from BaseFragment. Their icons and click listeners are set in
        // onResume, so they are applied again each time the page comes back to the front.
        mBackButton = this.getmLeftButton();
        mSendButton = this.getmRightButton();
        mTitle = this.getmTitle();
        // Found through the activity, so the inflated layout must already be attached, which is
        // true here and not yet in onCreateView.
        mContentEditText = (EditText) getActivity().findViewById(R.id.editText_addContent);
        nowLayout = getActivity().findViewById(R.id.addcontent_linear);
        
        nowLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the keyboard and clearing focus together means a tap outside the text box
                // ends input.
                hideKeyBoard();
                mContentEditText.clearFocus();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.send_content_item_layout, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("MainScreen");
        mTitle.setText(getResources().getString(R.string.sendContent_title));
        ((MainActivity) getActivity()).displaySoftInput(mContentEditText);

        mBackButton.setBackgroundResource(R.drawable.common_no);
        mContentEditText.requestFocus();
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling sets "isFresh" to "false", the opposite of what mH writes after a
                // successful send.
                StringUtils.setSharedpreferenceData(getActivity(), "isFresh", "false");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                // The keyboard is only hidden when the input method reports an active view.
                if (imm.isActive()) {
                    hideKeyBoard();
                }
                ((MainActivity) getActivity()).back();
            }
        });
        mSendButton.setBackgroundResource(R.drawable.common_ok);
        mSendButton.setVisibility(View.VISIBLE);
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any value other than the exact string "true" counts as logged out. The user is
                // then sent to LoginFragment with "from"="content", and nothing is posted.
                if (!StringUtils.getSharedpreferenceData(getActivity(), "LOGIN_STATUS").equals(
                        "true")) {
                    Bundle mfrom = new Bundle();
                    mfrom.putString("from", "content");
                    ((MainActivity) getActivity()).switchFragment("LoginFragment", 1, "LoginFragment",
                            mfrom);
                } else {
                    // Without a network only a toast is shown and no thread is started.
                    if (!NetUtils.checkNetworkInfo(getActivity())) {
                        Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
                    } else {
                        // The HTTP call blocks, so it runs off the UI thread, and its result goes
                        // back through mH for the toast and navigation.
                        new Thread() {
                            @Override
                            public void run() {
                                sendContent();
                            }
                        }.start();
                    }
                }
                // This runs on every path, including the login redirect and the no-network case.
                hideKeyBoard();
            }
        });

    }

    int checkSend = 0;

    // 发送数据到服务器
    private void sendContent() {
        // Whitespace-only input, such as "   ", trims to "" and takes the EMPTY branch, so no
        // request is made.
        String mContentStr = mContentEditText.getText().toString();
        if (((mContentStr != null) && (!mContentStr.trim().equals("")))) {
            String mURL = null;
            Bundle mBundle = this.getArguments();
            String mParentId = mBundle.getString("parentId");
            String mCommentType = mBundle.getString("commentType");
            String uid = StringUtils.getSharedpreferenceData(this.getActivity(), "UID");

            String type = mBundle.getString("type");
            // Both types build the same endpoint, with strConfig()'s query string and "&model=gen"
            // appended. "type" must be present in the arguments, since equals is called on it.
            if (type.equals("discuss")) {
                mURL = "https://ems.server.example/api/comment/comment_commit?" + StringUtils.strConfig() + "&model=gen"; // 主讨论区地址
            } else if (type.equals("sendemail")) {
                mURL = "https://ems.server.example/api/comment/comment_commit?" + StringUtils.strConfig() + "&model=gen"; // 发邮件区地址
            }
            String result = null;
            BufferedReader reader = null;
            try {
                String mid = null;
                String mSchelduleId = null;
                HttpParams parms = new BasicHttpParams();
                parms.setParameter("http.protocol.content-charset", "UTF-8"); // 编码
                // The connect and read timeouts are each 8000 ms, so a stalled server ends in the
                // catch block with a FAILED message.
                HttpConnectionParams.setConnectionTimeout(parms, 8000);// http请求timeout参数
                HttpConnectionParams.setSoTimeout(parms, 8000);
                HttpClient client = new DefaultHttpClient(parms);
                HttpPost request = new HttpPost();

                request.setURI(new URI(mURL)); // 设置URI

                List<NameValuePair> postParameters = new ArrayList<NameValuePair>(); // 存放post内容
                // commentType picks the form fields. "0" sends uid, the "EVENT_ID" preference as
                // mid, the given parentId, the type and the text. "2" sends only the text, as
                // "message". Any other value sends uid, schelduleId "1", parentId "0", the type
                // and the text.
                if (mCommentType.equals("0")) {
                    mid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");
                    postParameters.add(new BasicNameValuePair("uid", uid));
                    postParameters.add(new BasicNameValuePair("mid", mid)); // 设置帖子模块id
                    postParameters.add(new BasicNameValuePair("parentId", mParentId)); // 设置parentId
                    postParameters.add(new BasicNameValuePair("commentType", mCommentType));
                    postParameters.add(new BasicNameValuePair("comment", mContentStr)); // 设置评论内容
                } else if (mCommentType.equals("2")) {
                    postParameters.add(new BasicNameValuePair("message", mContentStr)); // 发邮件内容
                }else{
                    mSchelduleId="1";
                    postParameters.add(new BasicNameValuePair("uid", uid));
                    postParameters.add(new BasicNameValuePair("schelduleId", mSchelduleId));
                    postParameters.add(new BasicNameValuePair("parentId", "0")); // 设置parentId
                    postParameters.add(new BasicNameValuePair("commentType", mCommentType));
                    postParameters.add(new BasicNameValuePair("comment", mContentStr)); // 设置评论内容
                }

                final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,
                        "UTF-8"); // 编码
                request.setEntity(formEntity);

                final HttpResponse response = client.execute(request); // 发送请求
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before JSON parsing.
                reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent())); // 返回内容
                StringBuffer strBuffer = new StringBuffer("");
                String line = null;
                while ((line = reader.readLine()) != null) {
                    strBuffer.append(line);
                }
                result = strBuffer.toString();

                // 到UI线程发送服务端返回内容
                JSONObject mObject = new JSONObject(result);
                // Success needs both ems_code "200" and ems_msg "OK"; any other pair shows ems_msg
                // as the failure text. A missing key or a body that is not JSON throws, and the
                // catch below posts FAILED to mH.
                String mResCode = mObject.getString("ems_code");
                if (mResCode.equals("200")) {
                    String mResType = mObject.getString("ems_msg");
                    if (mResType.equals("OK")) {
                        goIntentEvent(mCommentType, mResType,SUCCESS);
                    } else {
                        goIntentEvent(mCommentType, mResType,FAILED);
                    }
                } else {
                    String mResType = mObject.getString("ems_msg");
                    goIntentEvent(mCommentType, mResType,FAILED);
                }
            } catch (Exception e) {
                // Network, parse and timeout errors all end here and post FAILED with no ems_msg,
                // so the user gets the generic failure toast.
                e.printStackTrace();
                goIntentEvent(mCommentType, null, FAILED);
            } finally {
                // Closed in finally, so the stream is released whether parsing succeeded or threw.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Logs the raw body, or "null" when the request failed before any body was read.
            Log.i("result", String.valueOf(result));
        } else {
            // EMPTY is sent directly, without a data bundle.
            Message message = new Message();
            message.what = EMPTY;
            mH.sendMessage(message);
        }
    }

    /**
     * The "ems_msg" value may be null, for example from the catch block. mH then falls back to the
     * generic failure text, because Bundle.getString with a default also returns that default for
     * an explicit null.
     */
    private void goIntentEvent(String mCommentType, String mResType,int what) {
        Message msg = new Message();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("ems_msg", mResType);
        bundle.putString("mCommentType", mCommentType);
        msg.setData(bundle);
        mH.sendMessage(msg);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, and that is where handleMessage runs.
     */
    Handler mH = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // A reply that arrives after the user has left the page is dropped, because
            // getActivity and getString need an attached fragment.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case FAILED:
                    String str = msg.getData().getString("ems_msg", getString(R.string.commit_fail));
                    Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
                    break;
                case SUCCESS:
                    // Setting "isFresh" to "true" is the counterpart of the "false" written when
                    // the user cancels.
                    StringUtils.setSharedpreferenceData(getActivity(), "isFresh", "true");
                    Toast.makeText(getActivity(),
                            getString(R.string.save_success), Toast.LENGTH_LONG)
                            .show();
                    String mCommentType = msg.getData().getString("mCommentType");
                    // Only commentType "0" opens DiscussionFragment with "refresh"="0". Every
                    // other type, including a missing one, goes back a page.
                    if (mCommentType != null && mCommentType.equals("0")) {
                        Bundle mBundleData = new Bundle();
                        mBundleData.putString("refresh", "0");
                        ((MainActivity) getActivity()).switchFragment("DiscussionFragment", 1,
                                "DiscussionFragment", mBundleData);
                    } else {
                        ((MainActivity) getActivity()).back();
                    }
                    break;
                case EMPTY:
                    Toast.makeText(getActivity(),
                            getString(R.string.note_not_empty), Toast.LENGTH_LONG)
                            .show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
