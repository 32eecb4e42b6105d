/*
 * A read-only description of one text run for Word export; nothing in this class assigns the
 * fields, so fontSize reads 0 and the strings read null unless they are filled from outside.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 导出Word时的一段文字及其格式
 */
public class WordVO {

	private String type;
	private String text;
	private int fontSize;
	private String fontName;
	private String fontColor;
	private String alignment;

	public String getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public int getFontSize() {
		return fontSize;
	}

	public String getFontName() {
		return fontName;
	}

	public String getFontColor() {
		return fontColor;
	}

	public String getAlignment() {
		return alignment;
	}
}
