package com.fenvatia.imdemo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fixed grid of cells from a GridAdatper, all shown at once (no recycling): 7 columns unless
 * setColums says otherwise, itemMargin pixels between cells. Given an exact height the rows share
 * it; otherwise each row is as tall as its tallest cell and at least as tall as a cell is wide.
 */
public class MyGridLayout extends ViewGroup {

	private int colums = 7;
	private int itemMargin = 1;
	private GridAdatper adapter;
	private OnItemClickListener onItemClickListener;

	public MyGridLayout(Context context) {
		super(context);
	}

	public MyGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColums(int colums) {
		this.colums = colums;
		requestLayout();
	}

	public void setItemMargin(int itemMargin) {
		this.itemMargin = itemMargin;
		requestLayout();
	}

	public GridAdatper getAdapter() {
		return adapter;
	}

	/**
	 * Replaces all cells with getView(0..getCount()-1).
	 */
	public void setGridAdapter(GridAdatper adapter) {
		this.adapter = adapter;
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i));
		}
		// Cells keep their own click handling unless a listener has been set.
		if (onItemClickListener != null) {
			bindItemClick();
		}
	}

	/**
	 * Each cell's click reports the adapter's item, the cell and its index.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		bindItemClick();
	}

	private void bindItemClick() {
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(adapter.getItem(index), v, index);
				}
			});
		}
	}

	private int getRows() {
		return (getChildCount() + colums - 1) / colums;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int rows = getRows();
		int itemWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (colums - 1) * itemMargin) / colums);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);

		int itemHeight;
		if (heightMode == MeasureSpec.EXACTLY && rows > 0) {
			itemHeight = Math.max(0, (heightSize - getPaddingTop() - getPaddingBottom() - (rows - 1) * itemMargin) / rows);
		} else {
			itemHeight = itemWidth;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
			}
		}
		int childHeightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}

		int height = getPaddingTop() + getPaddingBottom() + rows * itemHeight + Math.max(0, rows - 1) * itemMargin;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int row = i / colums;
			int col = i % colums;
			int left = getPaddingLeft() + col * (child.getMeasuredWidth() + itemMargin);
			int top = getPaddingTop() + row * (child.getMeasuredHeight() + itemMargin);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	public interface GridAdatper {
		View getView(int position);

		Object getItem(int position);

		int getCount();
	}

	public interface OnItemClickListener {
		void onItemClick(Object obj, View v, int position);
	}
}
