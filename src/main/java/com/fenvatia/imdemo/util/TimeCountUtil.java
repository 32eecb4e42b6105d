/*
 * Times code spans with wall-clock milliseconds and writes the results to a text file on external
 * storage. All timestamps live in static fields, so every holder of the singleton and the static
 * methods share one running measurement. Callers mark a span with setStartTime, then setEndTime,
 * before calling printTime, which appends the span and resets it. printText overwrites the same
 * file.
 */
package com.fenvatia.imdemo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计算API总耗时
 */
public class TimeCountUtil {
	private static TimeCountUtil instance;
	/**
	 * start and end track a total span, while startTime and endTime track a single section; zero
	 * means not set.
	 */
	private static long start = 0, end = 0, startTime = 0, endTime = 0;
	private static boolean isPrintTime = false;
	/**
	 * TimePrintUtil builds the same path, so both classes write into one file.
	 */
	private static String txtPath = Environment.getExternalStorageDirectory().getPath() + "/cc_time.txt";

	private TimeCountUtil() {
	}

	public synchronized static TimeCountUtil getInstance() {
		if (instance == null) {
			instance = new TimeCountUtil();
		}
		return instance;
	}

	// 记录耗时总时间.开始
	public void setStartTag() {
		start = System.currentTimeMillis();
		// Setting end equal to start makes the total read 0 until setEndTag runs.
		end = start;
	}

	// 记录耗时总时间.结束
	public void setEndTag() {
		end = System.currentTimeMillis();
	}

	// 记录某一段耗时时间.开始
	public void setStartTime() {
		startTime = System.currentTimeMillis();
		endTime = startTime;
	}

	// 记录某一段耗时时间.结束
	public void setEndTime() {
		endTime = System.currentTimeMillis();
	}

	/**
	 * 得到耗时总时间
	 * 
	 * @return
	 */
	private long getTotalTimeCount() {
		return end - start;
	}

	public void print(String TAG) {
	}

	/**
	 * 将某一段耗时时间追加写入文件
	 * 
	 * @param whichAPI
	 *            输出内容的前缀
	 */
	public static void printTime(String whichAPI) {
		// Nothing is written unless printing is enabled and both section times have been set since
		// the last print.
		if (!isPrintTime || startTime == 0 || endTime == 0) {
			return;
		}
		long time = endTime - startTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		FileOutputStream outStream = null;
		try {
			File txtFile = new File(txtPath);
			if (!txtFile.exists()) {
				txtFile.createNewFile();
			}
			outStream = new FileOutputStream(txtFile, true);
			// Each line holds the prefix, the duration and a timestamp, e.g. prefix "login" with
			// 120 ms gives "login120ms   " followed by the current time.
			outStream
				.write((whichAPI + time + "ms   " + sdf.format(new Date()) + "\r\n")
					.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reset happens in finally, even after a write error, so one measured span is
			// logged at most once.
			startTime = 0;
			endTime = 0;
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 用text覆盖写入文件
	public static void printText(String text) {
		FileOutputStream outStream = null;
		try {
			File txtFile = new File(txtPath);
			if (!txtFile.exists()) {
				txtFile.createNewFile();
			}
			// Opening with append false truncates the file, discarding earlier timing lines.
			outStream = new FileOutputStream(txtFile, false);
			outStream.write(text.getBytes());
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
