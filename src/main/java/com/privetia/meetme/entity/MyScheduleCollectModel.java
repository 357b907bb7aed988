/*
 * Carries one collected schedule item as strings: an owner mMId, schedule id, title, map, address,
 * time, map file and calendar value, English variants of title, address and map, and a type with
 * its typeName. Each field is set and read on its own through getters and setters. Nothing keeps
 * the plain and English variants in step or checks formats such as the time string, so callers
 * decide what each holds. toString is the only method with behaviour of its own.
 */
package com.privetia.meetme.entity;

public class MyScheduleCollectModel {
	private String scheduleCalendar;
	private String mMId;
	private String mScheduleId;
	private String mScheduleTitle;
	private String mScheduleMap;
	private String mScheduleAddr;
	private String mScheduleTime;
	private String mScheduleMapFile;
	/**
	 * type and typeName are two independent strings; setting one leaves the other unchanged.
	 */
	private String type;
	private String mScheduleTitleEn;
	private String mScheduleAddrEn;
	private String mScheduleMapEn;
	private String typeName;


	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getmScheduleTitleEn() {
		return mScheduleTitleEn;
	}

	public void setmScheduleTitleEn(String mScheduleTitleEn) {
		this.mScheduleTitleEn = mScheduleTitleEn;
	}

	public String getmScheduleAddrEn() {
		return mScheduleAddrEn;
	}

	public void setmScheduleAddrEn(String mScheduleAddrEn) {
		this.mScheduleAddrEn = mScheduleAddrEn;
	}

	public String getmScheduleMapEn() {
		return mScheduleMapEn;
	}

	public void setmScheduleMapEn(String mScheduleMapEn) {
		this.mScheduleMapEn = mScheduleMapEn;
	}

	public String getScheduleCalendar() {
		return scheduleCalendar;
	}

	public void setScheduleCalendar(String scheduleCalendar) {
		this.scheduleCalendar = scheduleCalendar;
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

	public String getmScheduleTitle() {
		return mScheduleTitle;
	}

	public void setmScheduleTitle(String mScheduleTitle) {
		this.mScheduleTitle = mScheduleTitle;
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

	public String getmScheduleTime() {
		return mScheduleTime;
	}

	public void setmScheduleTime(String mScheduleTime) {
		this.mScheduleTime = mScheduleTime;
	}

	public String getmScheduleMapFile() {
		return mScheduleMapFile;
	}

	public void setmScheduleMapFile(String mScheduleMapFile) {
		this.mScheduleMapFile = mScheduleMapFile;
	}

	@Override
	public String toString() {
		// Builds a verbose debug string: most fields are printed once directly and again through
		// their getters, followed by getClass(), which prints as "class " and the full class name,
		// then hashCode() and Object's toString. Since hashCode is not overridden, the hash is
		// identity-based, so two models with equal fields still produce different strings.
		return "MyScheduleCollectModel [mMId=" + mMId + ", mScheduleId="
				+ mScheduleId + ", mScheduleTitle=" + mScheduleTitle
				+ ", mScheduleMap=" + mScheduleMap + ", mScheduleAddr="
				+ mScheduleAddr + ", mScheduleTime=" + mScheduleTime
				+ ", mScheduleMapFile=" + mScheduleMapFile
				+ ", scheduleCalendar=" + scheduleCalendar
				+ ", mScheduleTitleEn=" + mScheduleTitleEn
				+ ", mScheduleAddrEn=" + mScheduleAddrEn + ", mScheduleMapEn="
				+ mScheduleMapEn + ", getmScheduleTitleEn()="
				+ getmScheduleTitleEn() + ", getmScheduleAddrEn()="
				+ getmScheduleAddrEn() + ", getmScheduleMapEn()="
				+ getmScheduleMapEn() + ", getScheduleCalendar()="
				+ getScheduleCalendar() + ", getmMId()=" + getmMId()
				+ ", getmScheduleId()=" + getmScheduleId()
				+ ", getmScheduleTitle()=" + getmScheduleTitle()
				+ ", getmScheduleMap()=" + getmScheduleMap()
				+ ", getmScheduleAddr()=" + getmScheduleAddr()
				+ ", getmScheduleTime()=" + getmScheduleTime()
				+ ", getmScheduleMapFile()=" + getmScheduleMapFile()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

	

}
