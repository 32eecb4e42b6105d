package com.fenvatia.aipim.m.other;

import android.graphics.BitmapFactory;

/**
 * 图片缩放
 */
public class ImageUtil {

	/**
	 * 按 options.outWidth / outHeight 算 inSampleSize（2 的幂）：先缩到像素数不超过 maxNumOfPixels，
	 * 再在短边不小于 minSideLength 的前提下尽量缩小。尺寸未知（不大于 0）时为 1。
	 * 如 3000x2000、minSideLength 60、maxNumOfPixels 4800 得 64。
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		long w = options.outWidth;
		long h = options.outHeight;
		int sample = 1;
		if (w <= 0 || h <= 0) {
			return sample;
		}
		while ((w / sample) * (h / sample) > maxNumOfPixels && sample < Math.max(w, h)) {
			sample *= 2;
		}
		while (Math.min(w, h) / (sample * 2) >= minSideLength) {
			sample *= 2;
		}
		return sample;
	}
}
