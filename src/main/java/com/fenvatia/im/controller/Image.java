/*
 * Attachment data for an image message: the full image and its thumbnail, each known by a server
 * path and a device path, with the file suffix and both sizes kept as strings. A class-wide mime
 * type tags image items inside an attachment extension. The object is a plain holder with no
 * checks, so any field may be null until it is set.
 */
package com.fenvatia.im.controller;

/**
 * Image attachment: the big image and its thumbnail, each with a remote and a local path.
 */
public class Image {
	/**
	 * Static, like Video and Voice: the mime type of image items in an attachment extension.
	 */
	public static String mime_type = "img_extra";

	private String netBigImage;
	private String netSmallImage;
	private String localBigImage;
	private String localSmallImage;
	private String suffix;
	/**
	 * Sizes are kept as the given text, not parsed into numbers.
	 */
	private String bigImageSize;
	private String smallImageSize;

	public Image() {
	}

	/**
	 * All seven parameters are Strings, so the compiler cannot catch a swapped order: net big, net
	 * small, local big, local small, suffix, big size, small size.
	 */
	public Image(String netBigImage, String netSmallImage, String localBigImage,
			String localSmallImage, String suffix, String bigImageSize,
			String smallImageSize) {
		this.netBigImage = netBigImage;
		this.netSmallImage = netSmallImage;
		this.localBigImage = localBigImage;
		this.localSmallImage = localSmallImage;
		this.suffix = suffix;
		this.bigImageSize = bigImageSize;
		this.smallImageSize = smallImageSize;
	}

	public String getNetBigImage() {
		return netBigImage;
	}

	public void setNetBigImage(String netBigImage) {
		this.netBigImage = netBigImage;
	}

	public String getNetSmallImage() {
		return netSmallImage;
	}

	public void setNetSmallImage(String netSmallImage) {
		this.netSmallImage = netSmallImage;
	}

	public String getLocalBigImage() {
		return localBigImage;
	}

	public void setLocalBigImage(String localBigImage) {
		this.localBigImage = localBigImage;
	}

	public String getLocalSmallImage() {
		return localSmallImage;
	}

	public void setLocalSmallImage(String localSmallImage) {
		this.localSmallImage = localSmallImage;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getBigImageSize() {
		return bigImageSize;
	}

	public void setBigImageSize(String bigImageSize) {
		this.bigImageSize = bigImageSize;
	}

	public String getSmallImageSize() {
		return smallImageSize;
	}

	public void setSmallImageSize(String smallImageSize) {
		this.smallImageSize = smallImageSize;
	}
}
