package com.fenvatia.aipim.d.util.blur;

import android.graphics.Bitmap;

/**
 * 图片模糊：水平和垂直各做一遍滑动窗口的均值模糊(box blur)
 */
public class FastBlur {

	/**
	 * Blurs each pixel with the mean of the (2 * radius + 1) pixels around it, first along rows
	 * and then along columns; edge pixels repeat past the border. With canReuseInBitmap the
	 * given bitmap is changed and returned (it must be mutable), otherwise a blurred copy is
	 * returned. A radius below 1 returns the bitmap unblurred.
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap;
		if (canReuseInBitmap) {
			bitmap = sentBitmap;
		} else {
			bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
		}
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Rows: pix -> tmp.
		for (int y = 0; y < h; y++) {
			blurLine(pix, tmp, y * w, 1, w, radius);
		}
		// Columns: tmp -> pix.
		for (int x = 0; x < w; x++) {
			blurLine(tmp, pix, x, w, h, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs one line of length pixels starting at offset, step apart, from src into dst.
	 */
	private static void blurLine(int[] src, int[] dst, int offset, int step, int length, int radius) {
		int div = radius * 2 + 1;
		int sa = 0, sr = 0, sg = 0, sb = 0;
		for (int i = -radius; i <= radius; i++) {
			int p = src[offset + clamp(i, length) * step];
			sa += p >>> 24;
			sr += (p >> 16) & 0xff;
			sg += (p >> 8) & 0xff;
			sb += p & 0xff;
		}
		for (int i = 0; i < length; i++) {
			dst[offset + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
			// Slides the window one pixel: the pixel entering on the right replaces the one
			// leaving on the left.
			int in = src[offset + clamp(i + radius + 1, length) * step];
			int out = src[offset + clamp(i - radius, length) * step];
			sa += (in >>> 24) - (out >>> 24);
			sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			sb += (in & 0xff) - (out & 0xff);
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
