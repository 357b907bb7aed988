/*
 * Carries one schedule entry with a user note: an owner mMId, schedule id, title, map, address,
 * time, note text, calendar value, an mTypeView string and English title, map and address, all as
 * strings. Besides these it holds a reference to a SlideView, the only field that is not a string.
 * All access is plain get and set with no checks.
 */
package com.privetia.meetme.entity;

import com.privetia.meetme.common.SlideView;

public class MyScheduleNoteModel {

	private String mMId;
	private String mScheduleId;
	private String mScheduleTitle;
	private String mScheduleMap;
	private String mScheduleAddr;
	private String mScheduleTime;
	private String mScheduleNote;
	private String mTypeView;
	private String mScheduleTitleEn;
	private String mScheduleMapEn;
	private String mScheduleAddrEn;

	public String getmScheduleTitleEn() {
		return mScheduleTitleEn;
	}

	public void setmScheduleTitleEn(String mScheduleTitleEn) {
		this.mScheduleTitleEn = mScheduleTitleEn;
	}

	public String getmScheduleMapEn() {
		return mScheduleMapEn;
	}

	public void setmScheduleMapEn(String mScheduleMapEn) {
		this.mScheduleMapEn = mScheduleMapEn;
	}

	public String getmScheduleAddrEn() {
		return mScheduleAddrEn;
	}

	public void setmScheduleAddrEn(String mScheduleAddrEn) {
		this.mScheduleAddrEn = mScheduleAddrEn;
	}

	public String getmTypeView() {
		return mTypeView;
	}

	public void setmTypeView(String mTypeView) {
		this.mTypeView = mTypeView;
	}

	private String scheduleCalendar;
	/**
	 * Public and also reachable through getSlideView and setSlideView, so other code can assign it
	 * directly without the setter. While a model holds it, the referenced view stays reachable and
	 * cannot be garbage collected.
	 */
	public SlideView slideView;

	public String getScheduleCalendar() {
		return scheduleCalendar;
	}

	public void setScheduleCalendar(String scheduleCalendar) {
		this.scheduleCalendar = scheduleCalendar;
	}

	public SlideView getSlideView() {
		return slideView;
	}

	public void setSlideView(SlideView slideView) {
		this.slideView = slideView;
	}

	public String getmScheduleTime() {
		return mScheduleTime;
	}

	public void setmScheduleTime(String mScheduleTime) {
		this.mScheduleTime = mScheduleTime;
	}

	public String getmScheduleNote() {
		return mScheduleNote;
	}

	public void setmScheduleNote(String mScheduleNote) {
		this.mScheduleNote = mScheduleNote;
	}

	public String getmScheduleMap() {
		return mScheduleMap;
	}

	public void setmScheduleMap(String mScheduleMap) {
		this.mScheduleMap = mScheduleMap;
	}

	public String getmScheduleAddr() {
		return mScheduleAddr;
	}

	public void setmScheduleAddr(String mScheduleAddr) {
		this.mScheduleAddr = mScheduleAddr;
	}

	public String getmScheduleTitle() {
		return mScheduleTitle;
	}

	public void setmScheduleTitle(String mScheduleTitle) {
		this.mScheduleTitle = mScheduleTitle;
	}

	public String getmMId() {
		return mMId;
	}

	public void setmMId(String mMId) {
		this.mMId = mMId;
	}

	public String getmScheduleId() {
		return mScheduleId;
	}

	public void setmScheduleId(String mScheduleId) {
		this.mScheduleId = mScheduleId;
	}

	@Override
	public String toString() {
		// Prints every field directly, mTypeView and the SlideView included; the view's part comes
		// from that object's own toString, and nulls print as "null".
		return "MyScheduleNoteModel [mMId=" + mMId + ", mScheduleId="
				+ mScheduleId + ", mScheduleTitle=" + mScheduleTitle
				+ ", mScheduleMap=" + mScheduleMap + ", mScheduleAddr="
				+ mScheduleAddr + ", mScheduleTime=" + mScheduleTime
				+ ", mScheduleNote=" + mScheduleNote + ", scheduleCalendar="
				+ scheduleCalendar + ", mTypeView=" + mTypeView
				+ ", mScheduleTitleEn=" + mScheduleTitleEn
				+ ", mScheduleMapEn=" + mScheduleMapEn + ", mScheduleAddrEn="
				+ mScheduleAddrEn + ", slideView=" + slideView + "]";
	}

}
