/*
 * Shows a survey detail page in a WebView. onCreateView inflates the layout. onActivityCreated
 * then looks up the title bar and WebView, reads the survey name and ids from the arguments,
 * builds the request URL and configures the WebView. The page itself is loaded by handler: a
 * short-lived thread only posts an empty message, and handleMessage enables JavaScript and calls
 * loadUrl. onResume refreshes the title and back button each time the fragment becomes visible and
 * starts page analytics, which onPause ends.
 */
package com.privetia.meetme.fragment.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.fragment.BaseFragment;
import com.privetia.meetme.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class SurveyWebviewFragment extends BaseFragment{

    /**
     * Defaults to empty but is overwritten from the arguments in onActivityCreated, which runs
     * before onResume reads its length.
     */
    private String mName = "";
    private String mUrl = "";

    private String surveyid,mid,uid,sPrivacy;
    WebView mWebview;
    private Button mBackButton;
    private TextView mTitle;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the settings below so that mWebview exists. The WebView is found through
        // the activity, which works because the view from onCreateView is attached by this point.
        initViews();
        mBundle = getArguments();
        mName = mBundle.getString("surveyDetailName");
        surveyid = mBundle.getString("surveyDetailId");
        sPrivacy=mBundle.getString("sPrivacy");
        uid=mBundle.getString("uid");
        mid=mBundle.getString("mid");
        // The member, user and survey ids and the privacy flag are appended without encoding after
        // the shared query string from StringUtils.strConfig(). A missing argument is concatenated
        // as the text null.
        mUrl = "http://app.example/api/survey/get_survey_detail?"
                + StringUtils.strConfig() + "&mid=" + mid + "&uid=" + uid
                + "&surveyId=" + surveyid + "&sPrivacy=" + sPrivacy;
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.setWebViewClient(new WebPageViewClient(getActivity()));
        mWebview.setWebChromeClient(new WebPageChromeClient(getActivity()));
        mWebview.setLongClickable(true);
        // The thread does no work itself; it only hands off to handler, so the JavaScript settings
        // and loadUrl run on the handler's thread.
        new Thread() {
            public void run() {
                handler.sendEmptyMessage(0);
                super.run();
            }

            ;
        }.start();
    }

    private void initViews() {
        mBackButton = getmLeftButton();
        mTitle = getmTitle();
        mWebview = (WebView) getActivity().findViewById(R.id.webview);

    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            mWebview.getSettings().setJavaScriptEnabled(true);// 可用JS
            mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebview.loadUrl(mUrl);
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview,
                container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen"); // 手动统计页面("MainScreen"为页面名称，可自定义)
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainScreen"); // 手动统计页面("MainScreen"为页面名称，可自定义)
        // Cuts long names to 12 characters plus an ellipsis, so a 20-character name becomes 15. On
        // a later resume that 15-character result is cut again to the same text.
        if (mName.length() > 14) {
            mName = mName.substring(0, 12) + "...";
        }
        mTitle.setText(mName);
        mBackButton.setBackgroundResource(R.drawable.back);
        // Delegates to MainActivity.back(), so the host activity must be a MainActivity.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).back();
            }
        });

    }


    /**
     * Each override only calls the default implementation, so URL loading and page events behave
     * as in a plain WebViewClient.
     */
    class WebPageViewClient extends WebViewClient {

        Context context;

        public WebPageViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }


    }


    class WebPageChromeClient extends WebChromeClient {
        Context context;

        public WebPageChromeClient(Context context) {
            this.context = context;
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

        }

    }

}
