/*
 * Plain holder for a keyword match. Its length is end minus start; for example, "ab" found at
 * index 3 gives 3 and 5.
 */
package com.fenvatia.imdemo.entity;

/**
 * 关键字在文本中的位置：起始下标（含）与结束下标（不含）
 */
public class StringIndex {
	private int startIndex;
	private int endIndex;

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
}
