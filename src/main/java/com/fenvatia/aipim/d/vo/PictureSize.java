/*
 * An immutable width and height pair set once in the constructor; there is no range check, so zero
 * or negative sizes pass through.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 拍照分辨率
 */
public class PictureSize {

	private int width;
	private int height;

	public PictureSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
