/*
 * Edits a personal note tied to one schedule item and stores it in a local database through
 * MyDataDao. onActivityCreated looks up a saved note by the argument keys "mid" and "schedulesId".
 * It fills the title, date-time and text from that note if one exists, or from the other fragment
 * arguments if not. The save button runs writeNote, which builds a full note model from the
 * arguments plus the current text, then updates or inserts depending on the same lookup and
 * returns to the previous page. The arguments bundle is read by both steps, so it must be set
 * before the fragment is shown.
 */
package com.privetia.meetme.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.database.MyDataDao;
import com.privetia.meetme.entity.MyScheduleNoteModel;
import com.privetia.meetme.fragment.BaseFragment;
import com.umeng.analytics.MobclickAgent;

public class AddNoteFragment extends BaseFragment {

    private Button mBackButton;
    private ImageView mSendButton;
    private TextView mTitle;
    private EditText mContentEditText;
    private MyDataDao mDao;
    private TextView mScheduleTitle;
    private TextView mScheduleCalendar;
    /**
     * These are the fragment arguments, kept so that writeNote can rebuild the note model later.
     */
    private Bundle mBd;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBackButton = this.getmLeftButton();
        mSendButton = this.getmRightButton();
        mTitle = this.getmTitle();
        mContentEditText = (EditText) getActivity().findViewById(R.id.editText);
        mScheduleTitle = (TextView) getActivity().findViewById(R.id.note_schedule_title);
        mScheduleCalendar = (TextView) getActivity().findViewById(R.id.note_schedule_calendar);
        mBd = this.getArguments();

        mDao = new MyDataDao(getActivity()); // 初始化
        // A stored note takes precedence over the arguments, so reopening the page shows the saved
        // text rather than the "content" argument.
        MyScheduleNoteModel savedNote = mDao.scheduleNoteExisted(mBd.getString("mid"), mBd.getString("schedulesId"));
        if (savedNote != null) {
            String scheduleTitle = savedNote.getmScheduleTitle();
            String scheduleCalendar = savedNote.getScheduleCalendar();
            String scheduleTime = savedNote.getmScheduleTime();
            String content = savedNote.getmScheduleNote();

            // The date and time are joined with one space, so a date "Mon" and a time "9:00"
            // display as "Mon 9:00".
            scheduleCalendar = scheduleCalendar + " " + scheduleTime;
            mScheduleTitle.setText(scheduleTitle);
            mScheduleCalendar.setText(scheduleCalendar);
            mContentEditText.setText(content);
        } else {
            String scheduleTitle = mBd.getString("scheduleTitle");
            String scheduleCalendar = mBd.getString("date");
            String scheduleTime = mBd.getString("time");
            String content = mBd.getString("content");
            scheduleCalendar = scheduleCalendar + " " + scheduleTime;
            mScheduleTitle.setText(scheduleTitle);
            mScheduleCalendar.setText(scheduleCalendar);
            mContentEditText.setText(content);
        }

        // Focuses the edit box so the user can start typing at once.
        mContentEditText.requestFocus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_note_layout, container, false);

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
        mTitle.setText(getResources().getString(R.string.detail_title));

        mBackButton.setBackgroundResource(R.drawable.back);
        // Going back here discards unsaved edits, because only the save button calls writeNote.
        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).back();
            }
        });
        mSendButton.setBackgroundResource(R.drawable.meetme_save_icon);
        mSendButton.setVisibility(View.VISIBLE);
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The note is saved before the keyboard is hidden, and writeNote itself navigates
                // back.
                writeNote();// 保存笔记
                hideKeyBoard(); // 隐藏键盘
            }
        });
    }

    public void writeNote() {
        String mNoteStr = mContentEditText.getText().toString();
        // Every field except the note text comes from the arguments, not from the saved note found
        // earlier.
        MyScheduleNoteModel mModel = new MyScheduleNoteModel();
        mModel.setmMId(mBd.getString("mid"));
        mModel.setmScheduleId(mBd.getString("schedulesId"));
        mModel.setmScheduleTitle(mBd.getString("scheduleTitle"));
        mModel.setmScheduleTitleEn(mBd.getString("scheduleTitleEn"));
        mModel.setmScheduleTime(mBd.getString("time"));
        mModel.setmScheduleMap(mBd.getString("scheduleMap"));
        mModel.setmScheduleMapEn(mBd.getString("scheduleMap_en")); // 添加英文地图名称
        mModel.setmScheduleAddr(mBd.getString("scheduleAddr"));
        mModel.setmScheduleAddrEn(mBd.getString("scheduleAddr_en"));
        mModel.setmScheduleNote(mNoteStr);
        mModel.setScheduleCalendar(mBd.getString("date"));

        // The lookup is repeated at save time, so the choice between update and insert matches the
        // database as it is now, not as it was when the page opened.
        MyScheduleNoteModel savedNote = mDao.scheduleNoteExisted(mBd.getString("mid"), mBd.getString("schedulesId"));
        if (savedNote != null) {
            mDao.saveScheduleNote(mModel); // 保存笔记
            Toast.makeText(getActivity(), getString(R.string.save_success),
                    Toast.LENGTH_SHORT).show();
        } else {
            mDao.insertScheduleNote(mModel); // 保存笔记
            Toast.makeText(getActivity(), getString(R.string.save_success),
                    Toast.LENGTH_SHORT).show();
        }
        ((MainActivity) getActivity()).back();
    }

}
