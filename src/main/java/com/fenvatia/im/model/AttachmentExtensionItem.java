/*
 * One entry of an AttachmentExtension, made of plain strings that toXML writes as attributes of an
 * item element; each field is null until set.
 */
package com.fenvatia.im.model;

/**
 * 附件消息扩展中的一项
 */
public class AttachmentExtensionItem {
	private String id;
	/**
	 * Written as the mime_type attribute; Image.mime_type is one such value.
	 */
	private String minetype;
	private String filename1;
	private String filesize;
	/**
	 * Goes out under its own name, while filename1 is written as "filename" and suffix as
	 * "fileExt".
	 */
	private String filename2;
	private String suffix;

	/**
	 * Static because every item shares this element name; AttachmentExtension.toXML calls it for
	 * each item.
	 */
	public static String getElementName() {
		return "item";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMinetype() {
		return minetype;
	}

	public void setMinetype(String minetype) {
		this.minetype = minetype;
	}

	public String getFilename1() {
		return filename1;
	}

	public void setFilename1(String filename1) {
		this.filename1 = filename1;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFilename2() {
		return filename2;
	}

	public void setFilename2(String filename2) {
		this.filename2 = filename2;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
