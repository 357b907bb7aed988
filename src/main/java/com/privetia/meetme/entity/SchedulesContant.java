package com.privetia.meetme.entity;

/**
 * 日程。mTime 为 "开始 - 结束"（如 "09:00 - 10:00"），列表按它排序、分组
 */
public class SchedulesContant implements Comparable<SchedulesContant> {
	private String scheduleId;
	private String calendar;
	private String startTime;
	private String endTime;
	private String type;
	private String typeName;
	private String title;
	private String mapName;
	private String mapAddr;

	public String getmTime() {
		return startTime + " - " + endTime;
	}

	@Override
	public int compareTo(SchedulesContant another) {
		// HH:mm 按字符串比较即按时间先后，开始时间相同再比结束时间
		return getmTime().compareTo(another.getmTime());
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getMapAddr() {
		return mapAddr;
	}

	public void setMapAddr(String mapAddr) {
		this.mapAddr = mapAddr;
	}

}
