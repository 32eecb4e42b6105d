package com.fenvatia.imdemo.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's pager; it pages like MyScrollLayout.
 */
public class MyMainScrollLayout extends MyScrollLayout {

	public MyMainScrollLayout(Context context) {
		super(context);
	}

	public MyMainScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
