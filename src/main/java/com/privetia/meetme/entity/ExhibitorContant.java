/*
 * Holds one exhibitor's id, number, name, category name, content text and logo as strings behind
 * plain getters and setters. Instances order by exhibitor name alone, so a list of them can be
 * sorted directly with Collections.sort or kept in a sorted collection.
 */
package com.privetia.meetme.entity;

public class ExhibitorContant implements Comparable<ExhibitorContant> {
	private String exhibitor_eId;
	private String exhibitor_eNum;
	private String exhibitor_name;
	private String exhibitor_cate_name;
	private String exhibitor_content;
	private String exhibitor_logo;

	public String getExhibitor_eId() {
		return exhibitor_eId;
	}

	public void setExhibitor_eId(String exhibitor_eId) {
		this.exhibitor_eId = exhibitor_eId;
	}

	public String getExhibitor_eNum() {
		return exhibitor_eNum;
	}

	public void setExhibitor_eNum(String exhibitor_eNum) {
		this.exhibitor_eNum = exhibitor_eNum;
	}

	public String getExhibitor_name() {
		return exhibitor_name;
	}

	public void setExhibitor_name(String exhibitor_name) {
		this.exhibitor_name = exhibitor_name;
	}

	public String getExhibitor_cate_name() {
		return exhibitor_cate_name;
	}

	public void setExhibitor_cate_name(String exhibitor_cate_name) {
		this.exhibitor_cate_name = exhibitor_cate_name;
	}

	public String getExhibitor_content() {
		return exhibitor_content;
	}

	public void setExhibitor_content(String exhibitor_content) {
		this.exhibitor_content = exhibitor_content;
	}

	public String getExhibitor_logo() {
		return exhibitor_logo;
	}

	public void setExhibitor_logo(String exhibitor_logo) {
		this.exhibitor_logo = exhibitor_logo;
	}

	@Override
	public String toString() {
		// Builds a debug string listing all six fields in declaration order; null fields print as
		// "null".
		return "ExhibitorContant [exhibitor_eId=" + exhibitor_eId
				+ ", exhibitor_eNum=" + exhibitor_eNum + ", exhibitor_name="
				+ exhibitor_name + ", exhibitor_cate_name="
				+ exhibitor_cate_name + ", exhibitor_content="
				+ exhibitor_content + ", exhibitor_logo=" + exhibitor_logo
				+ "]";
	}

	/**
	 * Compares names with String.compareTo, which is case-sensitive and goes by UTF-16 code units,
	 * so "Zoo" sorts before "apple". Both names must be non-null or a NullPointerException is
	 * thrown. Two exhibitors with equal names compare as 0 even when their ids differ, so a sorted
	 * set would keep only one of them.
	 */
	@Override
	public int compareTo(ExhibitorContant another) {
		return getExhibitor_name().compareTo(
				another.getExhibitor_name());
	}

}
