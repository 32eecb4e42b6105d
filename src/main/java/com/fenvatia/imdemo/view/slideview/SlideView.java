package com.fenvatia.imdemo.view.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * List row that slides left to uncover a menu. The first child is the row's content and fills
 * the width; the children after it form the menu beyond the right edge. Sliding reports
 * SLIDE_STATUS_START_SCROLL when a drag starts and SLIDE_STATUS_ON or SLIDE_STATUS_OFF when the
 * row settles open or closed; shrink closes it.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean isSliding;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * Closes the menu if it is open.
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
			notifySlide(SLIDE_STATUS_OFF);
		}
	}

	private int getMenuWidth() {
		int width = 0;
		for (int i = 1; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// The content gets the full width; the menu items their own widths.
			int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.width);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + child.getMeasuredWidth(), getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = ev.getX();
			isSliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startSliding(ev.getX());
			}
			break;
		}
		return isSliding;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mLastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isSliding) {
				float dx = Math.abs(event.getX() - mDownX);
				if (dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
					startSliding(event.getX());
				}
				break;
			}
			int scrollX = (int) (getScrollX() + mLastX - event.getX());
			mLastX = event.getX();
			scrollTo(Math.max(0, Math.min(scrollX, getMenuWidth())), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isSliding) {
				isSliding = false;
				// Open when more than half the menu shows, else closed.
				if (getScrollX() > getMenuWidth() / 2) {
					smoothScrollTo(getMenuWidth());
					notifySlide(SLIDE_STATUS_ON);
				} else {
					smoothScrollTo(0);
					notifySlide(SLIDE_STATUS_OFF);
				}
			}
			break;
		}
		return isSliding || super.onTouchEvent(event);
	}

	private void startSliding(float x) {
		isSliding = true;
		mLastX = x;
		getParent().requestDisallowInterceptTouchEvent(true);
		notifySlide(SLIDE_STATUS_START_SCROLL);
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int delta = destX - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public interface OnSlideListener {
		/**
		 * status is SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON.
		 */
		public void onSlide(View view, int status);
	}
}
