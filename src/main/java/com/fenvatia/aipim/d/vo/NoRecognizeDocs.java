/*
 * A read-only pair of document id and image name; neither field is assigned in this class.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 尚未识别的文档：文档ID和图片路径
 */
public class NoRecognizeDocs {

	private long did;
	private String imageName;

	public long getDid() {
		return did;
	}

	public String getImageName() {
		return imageName;
	}
}
