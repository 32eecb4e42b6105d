package com.fenvatia.aipim.d.vo;

import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable, so changing field types or serialVersionUID breaks reading back instances stored
 * in serialized form.
 */
public class DCharacterInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String text;//字符
	private transient Rect rect;
	private int[] rectBounds;
	/**
	 * textStr is stored apart from text, and nothing here keeps the two in step.
	 */
	private String textStr;
	/**
	 * textCredibility, rowcount and wordState default to 0 and are stored without range checks.
	 */
	private int textCredibility;
	private int rowcount;
	private int wordState;
	/**
	 * @return the wordState
	 */
	public int getWordState() {
		return wordState;
	}

	/**
	 * @param wordState the wordState to set
	 */
	public void setWordState(int wordState) {
		this.wordState = wordState;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	public Rect getRect() {
		return rect;
	}

	public void setRect(Rect rect) {
		this.rect = rect;
	}

	public String getTextStr() {
		return textStr;
	}

	public void setTextStr(String textStr) {
		this.textStr = textStr;
	}

	/**
	 * @return the textCredibility
	 */
	public int getTextCredibility() {
		return textCredibility;
	}

	/**
	 * @param textCredibility the textCredibility to set
	 */
	public void setTextCredibility(int textCredibility) {
		this.textCredibility = textCredibility;
	}

	/**
	 * @return the rowcount
	 */
	public int getRowcount() {
		return rowcount;
	}

	/**
	 * @param rowcount the rowcount to set
	 */
	public void setRowcount(int rowcount) {
		this.rowcount = rowcount;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		rectBounds = rect == null ? null : new int[]{rect.left, rect.top, rect.right, rect.bottom};
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		rect = rectBounds == null ? null : new Rect(rectBounds[0], rectBounds[1], rectBounds[2], rectBounds[3]);
	}
}
