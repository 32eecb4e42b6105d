/*
 * Appends the difference between two caller-supplied millisecond times as one line to cc_time.txt
 * on external storage. TimeCountUtil, by contrast, keeps the times itself.
 */
package com.fenvatia.imdemo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 打印时间损耗
 */
public class TimePrintUtil {
	private static boolean isPrintTime = true;
	private static String txtPath = Environment.getExternalStorageDirectory()
			.getPath() + "/cc_time.txt";

	/**
	 * 将某一段耗时时间追加写入文件
	 * 
	 * @param startTime
	 *            开始时间
	 * @param endTime
	 *            结束时间
	 */
	public static void printTime(long startTime, long endTime) {
		if (!isPrintTime) {
			return;
		}
		long time = endTime - startTime;
		FileOutputStream outStream = null;
		try {
			File txtFile = new File(txtPath);
			// Opening in append mode creates the file if it is missing. An endTime before
			// startTime writes a negative duration.
			outStream = new FileOutputStream(txtFile, true);
			outStream.write((time + "ms" + "\n").getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
