package com.fenvatia.imdemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that wraps its rows but grows no taller than the height given to setListViewHeight;
 * beyond that it scrolls. Without a height it measures like a plain ListView.
 */
public class MaxHeighEnableListView extends ListView {

	private int listViewHeight = -1;

	public MaxHeighEnableListView(Context context) {
		super(context);
	}

	public MaxHeighEnableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * height in pixels.
	 */
	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listViewHeight > -1) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
