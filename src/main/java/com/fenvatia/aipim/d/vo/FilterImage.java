/*
 * getFilterImageTitle returns null unless the field is filled from outside this class.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 图片滤镜项
 */
public class FilterImage {

	private String filterImageTitle;

	public String getFilterImageTitle() {
		return filterImageTitle;
	}
}
