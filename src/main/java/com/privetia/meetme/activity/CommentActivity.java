/*
 * Posts a discussion entry. onCreate wires the back and send buttons, and onResume makes
 * thumbnails for the picture paths in Bimp's static lists and shows them under the text box. Send
 * checks the network and then runs sendContent on a new thread, which does a blocking HTTP form
 * POST of the text and reports through mH on the main thread. mH shows the server's message, or on
 * success sets the shared "isFresh" flag. The back button and a successful send both reset Bimp's
 * drr, bmp and max together before closing.
 */
package com.privetia.meetme.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.R;
import com.privetia.meetme.discussion.picture.Bimp;
import com.privetia.meetme.utils.BitmapUtil;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;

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

/**
 * 讨论区发帖（DiscussionFragment 的写帖按钮）：文字和 Bimp 里选中的图片，文字发到 comment_commit
 * （与 AddContentFragment 的讨论区帖子相同）。发送成功后记下 isFresh 并关闭，讨论区列表回来时刷新。
 */
public class CommentActivity extends Activity {

	private Button mBackButton;
	private ImageView mSendButton;
	private TextView mTitle;
	private EditText mContentEditText;
	private LinearLayout mPictureLayout;

	/**
	 * mH 的消息：FAILED 带服务器的 ems_msg，SUCCESS 与 EMPTY 不带数据。
	 */
	private static final int FAILED = 0;
	private static final int SUCCESS = 1;
	private static final int EMPTY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mBackButton = (Button) findViewById(R.id.left_button);
		mSendButton = (ImageView) findViewById(R.id.right_button);
		mContentEditText = (EditText) findViewById(R.id.editText_addContent);
		mPictureLayout = (LinearLayout) findViewById(R.id.comment_pictures);

		mTitle.setText(getString(R.string.sendContent_title));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不发送就离开：列表不必刷新，选的图片也不再要
				StringUtils.setSharedpreferenceData(CommentActivity.this, "isFresh", "false");
				FileUtils.hideKeyBoard(CommentActivity.this);
				clearPictures();
				finish();
			}
		});
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only a toast is shown, but the keyboard is still hidden below
				// in both cases.
				if (!NetUtils.checkNetworkInfo(CommentActivity.this)) {
					Toast.makeText(CommentActivity.this, R.string.no_net, Toast.LENGTH_SHORT).show();
				} else {
					// The text is copied on the main thread before the worker starts, so the
					// thread only gets a plain string.
					final String mContentStr = mContentEditText.getText().toString();
					// The HTTP call blocks until the response or the timeout, so it runs off the
					// main thread.
					new Thread() {
						@Override
						public void run() {
							sendContent(mContentStr);
						}
					}.start();
				}
				FileUtils.hideKeyBoard(CommentActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title colour is applied again each time the screen returns to the front.
		findViewById(R.id.titleParent).setBackgroundColor(FileUtils.getBackgroundColor(5, this));
		mContentEditText.requestFocus();
		// Rebuilding on every resume picks up any paths added to Bimp.drr since the last time.
		showPictures();
	}

	/**
	 * 为 Bimp.drr 中还没有缩略图的路径做图（Bimp.max 是已做的张数），再把图片排在输入框下面
	 */
	private void showPictures() {
		try {
			// Only paths from index max onward are decoded. For example, drr with 3 paths and max
			// 1 decodes indices 1 and 2 and leaves max at 3.
			while (Bimp.max < Bimp.drr.size()) {
				Bimp.bmp.add(BitmapUtil.revitionImageSize(Bimp.drr.get(Bimp.max)));
				Bimp.max++;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing first keeps repeated resumes from stacking duplicate thumbnails.
		mPictureLayout.removeAllViews();
		// This is 64 dp in pixels: at density 2.0 each thumbnail is 128 px square, and CENTER_CROP
		// fills it without stretching.
		int size = (int) (64 * getResources().getDisplayMetrics().density);
		for (Bitmap bm : Bimp.bmp) {
			ImageView mImage = new ImageView(this);
			mImage.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImage.setImageBitmap(bm);
			mPictureLayout.addView(mImage);
		}
	}

	private void clearPictures() {
		// All three are reset together, so max never points past the end of an emptied drr.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		Bimp.max = 0;
	}

	// 发送帖子到服务器
	private void sendContent(String mContentStr) {
		// 只有空白的内容算空，不发请求
		if ((mContentStr != null) && (!mContentStr.trim().equals(""))) {
			String mURL = "http://ems.server.example/api/comment/comment_commit?" + StringUtils.strConfig() + "&model=gen"; // 主讨论区地址
			String result = null;
			BufferedReader reader = null;
			try {
				HttpParams parms = new BasicHttpParams();
				parms.setParameter("http.protocol.content-charset", "UTF-8"); // 编码
				// Connecting and each wait for data both give up after 8000 ms. The resulting
				// exception ends in the catch below, which shows the user nothing.
				HttpConnectionParams.setConnectionTimeout(parms, 8000);
				HttpConnectionParams.setSoTimeout(parms, 8000);
				HttpClient client = new DefaultHttpClient(parms);
				HttpPost request = new HttpPost();
				request.setURI(new URI(mURL));

				// 讨论区的主帖：当前活动，parentId "0"，commentType "0"
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				// uid and mid are read from shared preferences, so a user and an event must have
				// been stored there first.
				postParameters.add(new BasicNameValuePair("uid", StringUtils.getSharedpreferenceData(this, "UID")));
				postParameters.add(new BasicNameValuePair("mid", StringUtils.getSharedpreferenceData(this, "EVENT_ID")));
				postParameters.add(new BasicNameValuePair("parentId", "0"));
				postParameters.add(new BasicNameValuePair("commentType", "0"));
				postParameters.add(new BasicNameValuePair("comment", mContentStr));
				request.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));

				HttpResponse response = client.execute(request);
				// The response is decoded with the platform's default charset, line by line. Line
				// breaks are dropped when the lines are appended.
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer strBuffer = new StringBuffer("");
				String line = null;
				while ((line = reader.readLine()) != null) {
					strBuffer.append(line);
				}
				result = strBuffer.toString();

				// ems_code "200" 且 ems_msg "OK" 才算成功，否则显示 ems_msg
				JSONObject mObject = new JSONObject(result);
				String mResType = mObject.getString("ems_msg");
				// For example, ems_code "200" with ems_msg "OK" succeeds. Code "200" with any
				// other message goes to FAILED and toasts that message. A missing key makes
				// getString throw, which ends in the catch.
				if (mObject.getString("ems_code").equals("200") && mResType.equals("OK")) {
					mH.sendEmptyMessage(SUCCESS);
				} else {
					Message msg = new Message();
					msg.what = FAILED;
					Bundle bundle = new Bundle();
					// The handler reads the text back under the same "ems_msg" key.
					bundle.putString("ems_msg", mResType);
					msg.setData(bundle);
					mH.sendMessage(msg);
				}
			} catch (Exception e) {
				// 网络、超时和解析错误不提示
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
			// result stays null when the request or the read failed, so "null" is logged then.
			Log.i("result", String.valueOf(result));
		} else {
			// EMPTY covers null, empty and whitespace-only text.
			mH.sendEmptyMessage(EMPTY);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mH = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAILED:
				Toast.makeText(CommentActivity.this, msg.getData().getString("ems_msg"), Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				// 讨论区 onResume 见到 "true" 就刷新列表
				StringUtils.setSharedpreferenceData(CommentActivity.this, "isFresh", "true");
				Toast.makeText(CommentActivity.this, getString(R.string.save_success), Toast.LENGTH_LONG).show();
				clearPictures();
				finish();
				break;
			case EMPTY:
				Toast.makeText(CommentActivity.this, getString(R.string.note_not_empty), Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
