package com.privetia.meetme.entity;

/**
 * 一条私信。msgType 为 true 表示自己发出的消息
 */
public class ChatMsgEntity {

	private String name;
	private String date;
	private String text;
	private String avatarPath;
	private boolean msgType;

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

}
