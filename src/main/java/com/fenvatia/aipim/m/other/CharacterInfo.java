/*
 * A mutable pair of a character's text and its bounding Rect; the Rect is stored as passed, so
 * later changes to that object show here.
 */
package com.fenvatia.aipim.m.other;

import android.graphics.Rect;

/**
 * 识别结果中的一个字符及其在图像上的位置
 */
public class CharacterInfo {
	private String text;
	private Rect rect;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}
}
