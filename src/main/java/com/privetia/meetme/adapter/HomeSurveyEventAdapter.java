/*
 * Lists at most two surveys from a List<SurveyEntity> as name rows, and turns a tap on a row into
 * a fragment switch through MainActivity. The click handler reads login status and ids from shared
 * preferences when the tap happens, not when the row is bound. Logging in after the list appears
 * therefore changes where the next tap goes. context must be a MainActivity for the casts in the
 * handler to work.
 */
package com.privetia.meetme.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.entity.SurveyEntity;
import com.privetia.meetme.utils.StringUtils;

import java.util.List;

/**
 * @Description: 调查问卷展会列表适配器
 * @FileName: HomeSurveyEventAdapter.java
 * @Package com.privetia.meetme.adapter
 */
public class HomeSurveyEventAdapter extends BaseAdapter {
    Context context;
    List<SurveyEntity> mSurveysEvents;
    Activity activity;

    public HomeSurveyEventAdapter(Context context, List<SurveyEntity> mSurveysEvents, Activity activity) {
        this.context        = context;
        this.mSurveysEvents  = mSurveysEvents;
        this.activity=activity;
    }

    @Override
    public int getCount() {
        int count = 0;
        // Row count: 0 surveys give 0, 1 gives 1, and 2 or more give 2, so only the first two
        // surveys are reachable.
        if (mSurveysEvents.size() == 1) {
            count = 1;
        } else if (mSurveysEvents.size() == 0) {
            count = 0;
        } else {
            count = 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the SurveyEntity.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.home_item_detail_layout, null);
        }
        LinearLayout home_event_survey_parent=(LinearLayout)view.findViewById(R.id.home_event_survey_parent);
        TextView mItemDetailName  = (TextView) view.findViewById(R.id.detailName);
        // A new listener is attached on every bind, replacing the one left on a recycled view. The
        // captured final position picks the survey for this row.
        home_event_survey_parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Bundle mBundleData = new Bundle();
		         mBundleData.putString("surveyDetailName", mSurveysEvents.get(position).getName());
		         mBundleData.putString("surveyDetailId", mSurveysEvents.get(position).getId());
		         // mid comes from EVENT_ID. uid comes from UID when LOGIN_STATUS is "true", and
		         // otherwise from the value stored under the key "0".
		         mBundleData.putString("mid", StringUtils.getSharedpreferenceData(activity, "EVENT_ID"));
		         if(StringUtils.getSharedpreferenceData(context, "LOGIN_STATUS").equals("true")){
			         mBundleData.putString("uid", StringUtils.getSharedpreferenceData(activity, "UID"));
		         }else{
			         mBundleData.putString("uid", StringUtils.getSharedpreferenceData(activity, "0"));
		         }
                     // The privacy flag is passed along as text, so 1 becomes "1".
                     mBundleData.putString("sPrivacy", mSurveysEvents.get(position).getsPrivacy() + "");
                     // A logged-out user opens the survey web view directly when sPrivacy is 0,
                     // but is sent to LoginFragment with from=menu when it is 1, without the
                     // survey bundle. Logged-in users, and any other privacy value, open the
                     // survey web view.
                     if(mSurveysEvents.get(position).getsPrivacy()==0&&!StringUtils.getSharedpreferenceData(context, "LOGIN_STATUS").equals("true")){
                           ((MainActivity) context).switchFragment("detail.SurveyWebviewFragment", 2, "detail.SurveyWebviewFragment", mBundleData);
                     }else if(mSurveysEvents.get(position).getsPrivacy()==1&&!StringUtils.getSharedpreferenceData(context, "LOGIN_STATUS").equals("true")){
                          Bundle mBundleLogin = new Bundle();
                          mBundleLogin.putString("from", "menu");
                          ((MainActivity) context).switchFragment("LoginFragment", 1, "LoginFragment", mBundleLogin);
                     }else{
                           ((MainActivity) context).switchFragment("detail.SurveyWebviewFragment", 2, "detail.SurveyWebviewFragment", mBundleData);
                     }
			}
		});
        mItemDetailName.setText(mSurveysEvents.get(position).getName());
        return view;
    }
}
