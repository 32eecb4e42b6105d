/*
 * Writes a bitmap to a file as JPEG.
 */
package com.fenvatia.imdemo.util.phoneview;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * 把图片以 JPEG（质量 100）写到 filePath
	 */
	public static void saveBmp(Bitmap bitmap, String filePath) throws IOException {
		// FileOutputStream truncates an existing file and fails if the folder is missing; the
		// IOException reaches the caller, and finally closes the stream even when compress throws.
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
