/*
 * Static helpers for naming and writing document files: time-stamped image names, default titles
 * made unique against the stored titles, and text, copy and import operations that create parent
 * folders first. Failures come back as return values and printed stack traces, not exceptions.
 * safeCopyFilesExGal checks the image with a bounds-only decode, then rejects files already inside
 * the image folder, then copies through copyFile.
 */
package com.fenvatia.aipim.m.other;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.fenvatia.aipim.m.base.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 文档图片和文本文件的读写、命名
 */
public class FileUtil {
	/**
	 * 导入图片的短边不能小于这个像素数，再小无法识别
	 */
	private static final int MIN_IMAGE_SIDE = 100;

	/**
	 * 按当前时间生成的图片名（到毫秒），如 "20240102153045123"，不带扩展名
	 */
	public static String newImageName() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * 同 newImageName
	 */
	public static String newPictureName() {
		return newImageName();
	}

	/**
	 * 新文档的默认标题：当前时间，如 "20240102153045"；已有同名文档时加 "(2)"、"(3)"……
	 */
	public static String getNewDocTitle(Context context) {
		String title = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// All stored titles are loaded on every call; the loop tries title, then title(2),
		// title(3) and so on until one is free, e.g. with T and T(2) taken the result is T(3).
		List<String> titles = BizcardManager.get(context).doc_getAllDocTitle();
		String newTitle = title;
		for (int i = 2; titles.contains(newTitle); i++) {
			newTitle = title + "(" + i + ")";
		}
		return newTitle;
	}

	/**
	 * 路径中的文件名去掉扩展名，如 "/a/b/x_3.jpg" 得 "x_3"，"/a/b/x_1" 得 "x_1"
	 */
	public static String getFilenameByPath(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name with only a leading dot, such as .nomedia, whole instead of
		// returning an empty string.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		// isFile skips directories and missing paths; the result of delete is ignored.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 以 UTF-8 写文本文件，覆盖原文件，缺少的上级目录先创建；content 为 null 时写空文件
	 */
	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// UTF-8 is named explicitly so the bytes do not depend on the device's default
				// charset.
				out.write((content == null ? "" : content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 复制文件，缺少的上级目录先创建；源文件不存在或读写出错时为 false
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		File src = new File(srcPath);
		if (!src.isFile()) {
			return false;
		}
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					// Copies in 8 KB chunks, writing only the len bytes each read returned.
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// After a failed copy the file at destPath is deleted, so no half-written file is left
			// behind.
			dest.delete();
			return false;
		}
	}

	/**
	 * 把相册中的图片复制为图片目录下的 imageName。
	 * 1 成功；2 图片太小（短边小于 MIN_IMAGE_SIDE）；3 图片已在图片目录中（已导入）；0 不是图片或复制失败。
	 */
	public static int safeCopyFilesExGal(String filePath, String imageName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the header, filling outWidth and outHeight without
		// allocating pixels; both stay -1 for a file that cannot be decoded as an image.
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return 0;
		}
		// E.g. a 1200 by 80 image has a short side of 80, below 100, and returns 2.
		if (Math.min(options.outWidth, options.outHeight) < MIN_IMAGE_SIDE) {
			return 2;
		}
		try {
			// Canonical paths resolve symlinks and "..", so the same file reached another way
			// still counts as imported; the trailing separator stops a sibling folder whose name
			// merely starts with the same text from matching.
			String imagesDir = new File(App.getImagesDir()).getCanonicalPath() + File.separator;
			if (new File(filePath).getCanonicalPath().startsWith(imagesDir)) {
				return 3;
			}
		} catch (IOException e) {
			return 0;
		}
		return copyFile(filePath, App.getImagePath(imageName)) ? 1 : 0;
	}
}
