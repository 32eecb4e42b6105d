/*
 * Describes a voice attachment: its remote and local file, suffix, size as a string, a play flag
 * and an int time.
 */
package com.fenvatia.im.controller;

public class Voice {
	/**
	 * This field is static and shared by every instance, so setMime_type on any Voice changes the
	 * value seen by all.
	 */
	public static String mime_type = "voi_extra";

	private String netFile;
	private String localFile;
	private String suffix;
	private String size;
	private boolean play;
	private int time;

	public Voice() {
	}

	/**
	 * Neither constructor touches mime_type. The no-argument constructor leaves the strings null,
	 * play false and time zero.
	 */
	public Voice(String netFile, String localFile, String suffix, String size,
			boolean play, int time) {
		this.netFile = netFile;
		this.localFile = localFile;
		this.suffix = suffix;
		this.size = size;
		this.play = play;
		this.time = time;
	}

	public String getNetFile() {
		return netFile;
	}

	public void setNetFile(String netFile) {
		this.netFile = netFile;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	public String getMime_type() {
		return mime_type;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

}
