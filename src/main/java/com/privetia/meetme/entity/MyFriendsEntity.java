/*
 * Holds one friend entry as strings: a uid, a nameindex value and the fields speakerimage,
 * speakername, speakercomplay and speakertitle. Each is read and written through its own getter
 * and setter with no checks; toString is the only other method.
 */
package com.privetia.meetme.entity;

public class MyFriendsEntity  {
	private String uid;
	private String nameindex;
	private String speakerimage;
	private String speakername;
	private String speakercomplay;
	private String speakertitle;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNameindex() {
		return nameindex;
	}
	@Override
	public String toString() {
		// Lists nameindex first and uid last, so the printed order differs from the order in which
		// the fields are declared; nulls print as "null".
		return "MyFriendsEntity [nameindex=" + nameindex + ", speakerimage="
				+ speakerimage + ", speakername=" + speakername
				+ ", speakercomplay=" + speakercomplay + ", speakertitle="
				+ speakertitle + ", uid=" + uid + "]";
	}
	public void setNameindex(String nameindex) {
		this.nameindex = nameindex;
	}
	public String getSpeakerimage() {
		return speakerimage;
	}
	public void setSpeakerimage(String speakerimage) {
		this.speakerimage = speakerimage;
	}
	public String getSpeakername() {
		return speakername;
	}
	public void setSpeakername(String speakername) {
		this.speakername = speakername;
	}
	public String getSpeakercomplay() {
		return speakercomplay;
	}
	public void setSpeakercomplay(String speakercomplay) {
		this.speakercomplay = speakercomplay;
	}
	public String getSpeakertitle() {
		return speakertitle;
	}
	public void setSpeakertitle(String speakertitle) {
		this.speakertitle = speakertitle;
	}


}
