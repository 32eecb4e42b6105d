package com.fenvatia.aipim.m.other;

/**
 * 防止连续点击
 */
public class EventUtil {
	/**
	 * 两次点击的最小间隔，毫秒
	 */
	private static final long DOUBLE_CLICK_TIME = 800;

	/**
	 * 上一次被当作有效点击的时间；调用方置 0 后下一次点击一定有效
	 */
	public static long lastClickTime = 0;

	/**
	 * 距上一次有效点击不到 DOUBLE_CLICK_TIME 时为 true，此时不更新 lastClickTime；否则记下本次时间并返回 false
	 */
	public static boolean isDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
