/*
 * Holds one speaker's id, uid, avatar, title, company and name as strings, plus a separate
 * mSpeakerCompare key that alone decides sort order. That key is not derived from the name or any
 * other field, so callers must fill it before sorting.
 */
package com.privetia.meetme.entity;

public class SpeakersContant implements Comparable<SpeakersContant> {
	public String getmSpeakerUid() {
		return mSpeakerUid;
	}

	public void setmSpeakerUid(String mSpeakerUid) {
		this.mSpeakerUid = mSpeakerUid;
	}

	private String mSpeakerId;
	private String mSpeakerUid;
	private String mSpeakerAvatar;
	private String mSpeakerTitle;
	private String mSpeakerCompany;
	private String mSpeakerName;
	private String mSpeakerCompare;

	/**
	 * Uses case-sensitive String.compareTo on the two keys. A null key on either side throws
	 * NullPointerException, and equal keys give 0 even for different speakers.
	 */
	@Override
	public int compareTo(SpeakersContant another) {
		return mSpeakerCompare.compareTo(another
				.getmSpeakerCompare());
	}

	public String getmSpeakerCompare() {
		return mSpeakerCompare;
	}

	public void setmSpeakerCompare(String mSpeakerCompare) {
		this.mSpeakerCompare = mSpeakerCompare;
	}

	public String getmSpeakerName() {
		return mSpeakerName;
	}

	public void setmSpeakerName(String mSpeakerName) {
		this.mSpeakerName = mSpeakerName;
	}

	public String getmSpeakerCompany() {
		return mSpeakerCompany;
	}

	public void setmSpeakerCompany(String mSpeakerCompany) {
		this.mSpeakerCompany = mSpeakerCompany;
	}

	public String getmSpeakerTitle() {
		return mSpeakerTitle;
	}

	public void setmSpeakerTitle(String mSpeakerTitle) {
		this.mSpeakerTitle = mSpeakerTitle;
	}

	public String getmSpeakerAvatar() {
		return mSpeakerAvatar;
	}

	public void setmSpeakerAvatar(String mSpeakerAvatar) {
		this.mSpeakerAvatar = mSpeakerAvatar;
	}

	public String getmSpeakerId() {
		return mSpeakerId;
	}

	public void setmSpeakerId(String mSpeakerId) {
		this.mSpeakerId = mSpeakerId;
	}

}
