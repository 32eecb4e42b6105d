/*
 * An immutable record: each field is set once by the constructor and only read back through
 * getters, so a DCharacter never changes after it is built.
 */
package com.fenvatia.aipim.d.vo;

import java.io.Serializable;

/**
 * 下属文档中的一个识别字符：行号、文字和在识别图上的坐标
 */
public class DCharacter implements Serializable {

	private static final long serialVersionUID = 1L;
	private int rowcount;
	private String text;
	/**
	 * left, top, right and bottom are the corners of the character's box; nothing here checks that
	 * left <= right or top <= bottom.
	 */
	private int left;
	private int top;
	private int right;
	private int bottom;

	public DCharacter(int rowcount, String text, int left, int top, int right, int bottom) {
		this.rowcount = rowcount;
		this.text = text;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getRowcount() {
		return rowcount;
	}

	public String getText() {
		return text;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
