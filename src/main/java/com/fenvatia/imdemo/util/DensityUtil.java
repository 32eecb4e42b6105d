/*
 * Converts dp to pixels with the screen's density factor.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp 转为像素，四舍五入
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds: 3 dp at density 1.5 gives 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
