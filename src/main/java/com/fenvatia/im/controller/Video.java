/*
 * Describes a video attachment by its remote file, local file, suffix and size, all kept as
 * strings.
 */
package com.fenvatia.im.controller;

public class Video {
	/**
	 * This field is static and shared by every instance, so setMime_type on any one Video changes
	 * the value all Videos return.
	 */
	public static String mime_type="mov_extra";

	private String netFile;
	private String localFile;
	private String suffix;
	private String size;

	/**
	 * The no-argument constructor leaves every instance field null.
	 */
	public Video() {
	}

	public Video(String netFile, String localFile, String suffix, String size) {
		this.netFile = netFile;
		this.localFile = localFile;
		this.suffix = suffix;
		this.size = size;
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

	public String getMime_type() {
		return mime_type;
	}

	public void setMime_type(String mime_type) {
		this.mime_type = mime_type;
	}

}
