// Stand-in for MMPullDownView (com.tencent.mm.ui), a pull-to-refresh container copied into the app
// from elsewhere and not served by any registry. It wraps the list given in the layout. Pulling
// down while the top listener says the list is at the top (or startTopScroll) runs a refresh;
// pulling up while the bottom listener says it is at the bottom runs a load-more. A run shows a
// progress bar at that edge, calls refreshData(0) or refreshData(1) on the main thread and then
// hides the bar again: the callers end nothing themselves.
package com.tencent.mm.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MMPullDownView extends FrameLayout {
	private static final int TYPE_NONE = -1;
	private static final int TYPE_TOP = 0;
	private static final int TYPE_BOTTOM = 1;

	private View mTopView;
	private View mBottomView;
	private boolean mIsCloseTopAllowRefersh = false;
	private boolean mHasbottomViewWithoutscroll = false;
	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;
	private OnListViewTopListener mOnListViewTopListener;
	private OnListViewBottomListener mOnListViewBottomListener;

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private int mTouchSlop;
	/** Height of the progress bar at either edge, and the pull distance that starts a run. */
	private int mEdgeViewHeight;
	private float mDownY;
	private int mPullType = TYPE_NONE;
	private boolean mRunning = false;

	public MMPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeViewHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
	}

	/** Gives the widget its top progress bar, so that pulling down refreshes. */
	public void setTopViewInitialize(boolean initialize) {
		if (initialize && mTopView == null) {
			mTopView = newEdgeView(Gravity.TOP);
		}
	}

	/** Gives the widget its bottom progress bar, so that pulling up loads more. */
	public void setBottomViewInitialize(boolean initialize) {
		if (initialize && mBottomView == null) {
			mBottomView = newEdgeView(Gravity.BOTTOM);
		}
	}

	/** true: pulling down at the top no longer refreshes (everything is loaded). */
	public void setIsCloseTopAllowRefersh(boolean close) {
		mIsCloseTopAllowRefersh = close;
	}

	/** true: the list has reached its end, so pulling up at the bottom no longer loads more. */
	public void setHasbottomViewWithoutscroll(boolean withoutScroll) {
		mHasbottomViewWithoutscroll = withoutScroll;
	}

	public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
		mOnRefreshAdapterDataListener = listener;
	}

	public void setOnListViewTopListener(OnListViewTopListener listener) {
		mOnListViewTopListener = listener;
	}

	public void setOnListViewBottomListener(OnListViewBottomListener listener) {
		mOnListViewBottomListener = listener;
	}

	public int getTopViewHeight() {
		return mEdgeViewHeight;
	}

	/** The list came to rest at its top: refresh, where refreshing at the top is allowed. */
	public void startTopScroll() {
		if (canRun(TYPE_TOP)) {
			run(TYPE_TOP);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullType = TYPE_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullType == TYPE_NONE) {
				mPullType = pullType(ev.getY() - mDownY);
			}
			return mPullType != TYPE_NONE;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullType = TYPE_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullType == TYPE_NONE) {
				mPullType = pullType(ev.getY() - mDownY);
			}
			if (mPullType != TYPE_NONE) {
				edgeView(mPullType).setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPullType != TYPE_NONE) {
				if (Math.abs(ev.getY() - mDownY) >= mEdgeViewHeight) {
					run(mPullType);
				} else if (!mRunning) {
					edgeView(mPullType).setVisibility(View.GONE);
				}
			}
			mPullType = TYPE_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPullType != TYPE_NONE && !mRunning) {
				edgeView(mPullType).setVisibility(View.GONE);
			}
			mPullType = TYPE_NONE;
			return true;
		default:
			return true;
		}
	}

	private View newEdgeView(int gravity) {
		ProgressBar view = new ProgressBar(getContext());
		view.setVisibility(View.GONE);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mEdgeViewHeight,
				gravity | Gravity.CENTER_HORIZONTAL));
		return view;
	}

	private View edgeView(int type) {
		return type == TYPE_TOP ? mTopView : mBottomView;
	}

	/** Which run a drag of dy pixels (down positive) starts, if any. */
	private int pullType(float dy) {
		if (dy > mTouchSlop && canRun(TYPE_TOP)) {
			return TYPE_TOP;
		}
		if (dy < -mTouchSlop && canRun(TYPE_BOTTOM)) {
			return TYPE_BOTTOM;
		}
		return TYPE_NONE;
	}

	private boolean canRun(int type) {
		if (mRunning) {
			return false;
		}
		if (type == TYPE_TOP) {
			return mTopView != null && !mIsCloseTopAllowRefersh && mOnListViewTopListener != null
					&& mOnListViewTopListener.getIsListViewToTop();
		}
		return mBottomView != null && !mHasbottomViewWithoutscroll && mOnListViewBottomListener != null
				&& mOnListViewBottomListener.getIsListViewToBottom();
	}

	private void run(final int type) {
		if (mRunning) {
			return;
		}
		mRunning = true;
		final View edge = edgeView(type);
		edge.setVisibility(View.VISIBLE);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnRefreshAdapterDataListener != null) {
					mOnRefreshAdapterDataListener.refreshData(type);
				}
				edge.setVisibility(View.GONE);
				mRunning = false;
			}
		});
	}
}
