/*
 * A write-only row for t_scan_data: the fields are filled through setters and leave only through
 * getContentValues.
 */
package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;

/**
 * 自动扫描到的本地图片，对应t_scan_data表的一行
 */
public class ScanImage {

	private int sid;
	private String userName;
	private String imageName;
	private int imageIndex;
	private String imageMark;

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public void setImageMark(String imageMark) {
		this.imageMark = imageMark;
	}

	/**
	 * sid is the row's _ID and is not written.
	 */
	public ContentValues getContentValues() {
		// Because _ID is absent, an update made with these values never changes a row's id, and
		// imageIndex goes in as 0 when it was never set.
		ContentValues values = new ContentValues();
		values.put("PIM_USER", userName);
		values.put("IMAGE_NAME", imageName);
		values.put("IMAGE_INDEX", imageIndex);
		values.put("IMAGE_MARK", imageMark);
		return values;
	}
}
