package com.privetia.meetme.entity;

import com.privetia.meetme.utils.DateUtil;

/**
 * 活动。privacy 为 true 表示私有活动
 */
public class Event {

	private String mid;
	private String name;
	private String lang;
	private boolean privacy;
	private String startTime;
	private String endTime;
	private String logo;
	private String addr;
	private String hotel;

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public boolean isPrivacy() {
		return privacy;
	}

	public void setPrivacy(boolean privacy) {
		this.privacy = privacy;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	/**
	 * 活动时间显示，如 "2015-06-01 - 2015-06-02"（时间格式 yyyyMMdd HH:mm）
	 */
	public String getEventTimeStr(String startTime, String endTime) {
		return DateUtil.dateStrFormat(startTime, false) + " - " + DateUtil.dateStrFormat(endTime, false);
	}

}
