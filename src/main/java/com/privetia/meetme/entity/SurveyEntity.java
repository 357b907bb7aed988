package com.privetia.meetme.entity;

/**
 * 问卷。sPrivacy: 0 公开，1 不公开（需登录）；is_voted 为 "true" 表示已答
 */
public class SurveyEntity {

	private String id;
	private String name;
	private String is_voted;
	private int sPrivacy;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIs_voted() {
		return is_voted;
	}

	public void setIs_voted(String is_voted) {
		this.is_voted = is_voted;
	}

	public int getsPrivacy() {
		return sPrivacy;
	}

	public void setsPrivacy(int sPrivacy) {
		this.sPrivacy = sPrivacy;
	}

}
