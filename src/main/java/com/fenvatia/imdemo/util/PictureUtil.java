/*
 * Loads images at reduced size and saves bitmaps to disk. Both load methods go through
 * loadPicture. It first reads only the bounds, then picks a power-of-two inSampleSize, then
 * decodes for real.
 */
package com.fenvatia.imdemo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 读图时按 2 的幂缩小采样，使长宽都不超过给定边长
 */
public class PictureUtil {
	private static final int BIG_PICTURE_SIDE = 1024;
	private static final int AVATAR_SIDE = 320;

	public static String getFileNameByPath(String path) {
		// With no separator lastIndexOf is -1, so the whole path is returned.
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/**
	 * 读入要发送或查看的图片，长宽不超过 1024；读不出时为 null
	 */
	public static Bitmap loadBigPictureFromPath(String path) {
		return loadPicture(path, BIG_PICTURE_SIDE);
	}

	/**
	 * 读入头像图片，长宽不超过 320；读不出时为 null
	 */
	public static Bitmap loadMyAvatarFromPath(String path) {
		return loadPicture(path, AVATAR_SIDE);
	}

	/**
	 * 按扩展名存为 PNG 或 JPEG（质量 90），目录不存在时先建目录
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// Only a name ending in ".png", in any case, selects PNG; every other name is written as
		// JPEG. Errors are printed and swallowed, so callers get no sign of failure.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static Bitmap loadPicture(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A bounds-only decode leaves width or height non-positive when the file cannot be read as
		// an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles until both sides fit: a 3000x2000 image with maxSide 1024 tries 1 and 2, stops
		// at 4, and decodes to about 750x500.
		while (options.outWidth / sampleSize > maxSide || options.outHeight / sampleSize > maxSide) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
