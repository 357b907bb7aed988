package com.privetia.meetme.map.poisearch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.meetme.R;
import com.privetia.meetme.utils.FileUtils;

/**
 * 地图页的地址搜索（MapDetailFragment 右上按钮，extra "addr"）。It stands for a map service's
 * keyword (POI) search, which can't be had here: this plain stand-in shows the address it was
 * given.
 */
public class PoiKeywordSearchActivity extends Activity {

	private Button mBackButton;
	private TextView mTitle;
	private TextView mAddrText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_search_layout);
		mTitle = (TextView) findViewById(R.id.title);
		mBackButton = (Button) findViewById(R.id.left_button);
		mAddrText = (TextView) findViewById(R.id.poi_addr);

		mTitle.setText(getString(R.string.map));
		mAddrText.setText(getIntent().getStringExtra("addr"));
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		findViewById(R.id.titleParent).setBackgroundColor(FileUtils.getBackgroundColor(5, this));
	}
}
