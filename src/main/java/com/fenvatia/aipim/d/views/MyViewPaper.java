/*
 * A ViewPager whose swipe paging can be turned off. Both touch entry points defer to the
 * superclass only while the flag is true.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势翻页的ViewPager；setCurrentItem仍可翻页
 */
public class MyViewPaper extends ViewPager {

	/**
	 * true by default, so the pager swipes normally until told otherwise.
	 */
	private boolean isCanScroll = true;

	public MyViewPaper(Context context) {
		super(context);
	}

	public MyViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * false stops paging by swipe; the pages still get their own touches.
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false without calling super leaves the touches with the child page rather than
		// letting the pager take them.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isCanScroll && super.onTouchEvent(ev);
	}
}
