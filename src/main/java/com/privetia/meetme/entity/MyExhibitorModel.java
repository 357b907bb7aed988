/*
 * Carries a saved exhibitor entry as strings: an mMid value plus the exhibitor's id, number, name,
 * content, logo and category name, each behind its own getter and setter. Nothing is validated or
 * derived, and toString is the only method with behaviour beyond field access.
 */
package com.privetia.meetme.entity;

public class MyExhibitorModel {

	private String mMid;
	private String mExhibitorEID;
	private String mExhibitorNum;
	private String mExhibitorName;
	private String mExhibitorContent;
	private String mExhibitorLogo;
	private String mExhibitorCateName;

	public String getmExhibitorCateName() {
		return mExhibitorCateName;
	}

	public void setmExhibitorCateName(String mExhibitorCateName) {
		this.mExhibitorCateName = mExhibitorCateName;
	}

	public String getmMid() {
		return mMid;
	}

	public void setmMid(String mMid) {
		this.mMid = mMid;
	}

	public String getmExhibitorEID() {
		return mExhibitorEID;
	}

	public void setmExhibitorEID(String mExhibitorEID) {
		this.mExhibitorEID = mExhibitorEID;
	}

	public String getmExhibitorNum() {
		return mExhibitorNum;
	}

	public void setmExhibitorNum(String mExhibitorNum) {
		this.mExhibitorNum = mExhibitorNum;
	}

	public String getmExhibitorName() {
		return mExhibitorName;
	}

	public void setmExhibitorName(String mExhibitorName) {
		this.mExhibitorName = mExhibitorName;
	}

	public String getmExhibitorContent() {
		return mExhibitorContent;
	}

	public void setmExhibitorContent(String mExhibitorContent) {
		this.mExhibitorContent = mExhibitorContent;
	}

	public String getmExhibitorLogo() {
		return mExhibitorLogo;
	}

	public void setmExhibitorLogo(String mExhibitorLogo) {
		this.mExhibitorLogo = mExhibitorLogo;
	}

	@Override
	public String toString() {
		// Builds a debug string that shows most fields twice, once read directly and once through
		// its getter. It then appends hashCode() and Object's toString, which is the class name,
		// "@" and the same hash in hex. Because hashCode is not overridden, that hash is
		// identity-based, so two objects with equal field values still produce different strings.
		return "MyExhibitorModel [mMid=" + mMid  + "mExhibitorEID=" + mExhibitorEID + ",mExhibitorNum=" + mExhibitorNum + ", mExhibitorName="
				+ mExhibitorName + ", mExhibitorContent=" + mExhibitorContent
				+ ", mExhibitorLogo=" + mExhibitorLogo + ", getmMid()="
				+ getmMid() + ", getmExhibitorEID()=" + getmExhibitorEID()
				+ ", getmExhibitorNum()=" + getmExhibitorNum()
				+ ", getmExhibitorName()=" + getmExhibitorName()
				+ ", getmExhibitorContent()=" + getmExhibitorContent()
				+ ", getmExhibitorLogo()=" + getmExhibitorLogo() + ", hashCode()="
				+ hashCode() + ", toString()=" + super.toString() + "]";
	}

	
}
