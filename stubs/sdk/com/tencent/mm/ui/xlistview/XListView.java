// Stand-in for XListView (com.tencent.mm.ui.xlistview), a pull-to-refresh ListView copied into the
// app from elsewhere and not served by any registry. Its first row is a header that holds the
// refresh progress bar (so the adapter's items sit at positions 1..n) and its last row a footer
// that holds the load-more one; neither can be clicked as an item. Pulling down at the top by the
// bar's height starts onRefresh, pulling up at the bottom starts onLoadMore, each while enabled
// and not already running; the bar shows until stopRefresh / stopLoadMore.
package com.tencent.mm.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class XListView extends ListView {
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListViewListener;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private ProgressBar mHeaderBar;
	private ProgressBar mFooterBar;
	/** Height of either progress bar, and the pull distance that starts a run. */
	private int mBarHeight;
	private float mDownY;
	private boolean mDownAtTop;
	private boolean mDownAtEnd;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeaderBar = new ProgressBar(context);
		addHeaderView(newBarRow(context, mHeaderBar), null, false);
		mFooterBar = new ProgressBar(context);
		addFooterView(newBarRow(context, mFooterBar), null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderBar.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterBar.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDownAtTop = isAtTop();
			mDownAtEnd = isAtEnd();
			break;
		case MotionEvent.ACTION_UP:
			float dy = ev.getY() - mDownY;
			if (dy >= mBarHeight && canRefresh()) {
				mRefreshing = true;
				mHeaderBar.setVisibility(View.VISIBLE);
				if (mListViewListener != null) {
					mListViewListener.onRefresh();
				}
			} else if (-dy >= mBarHeight && canLoadMore()) {
				mLoading = true;
				mFooterBar.setVisibility(View.VISIBLE);
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private FrameLayout newBarRow(Context context, ProgressBar bar) {
		FrameLayout row = new FrameLayout(context);
		bar.setVisibility(View.GONE);
		row.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, mBarHeight, Gravity.CENTER));
		return row;
	}

	/** The header row is in view: the list shows its top. */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0;
	}

	/** The footer row is in view: the list shows its end. */
	private boolean isAtEnd() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	/** The pull began and ended with the list at its top. */
	private boolean canRefresh() {
		return mPullRefreshEnable && !mRefreshing && mDownAtTop && isAtTop();
	}

	/** The pull began and ended with the list at its end. */
	private boolean canLoadMore() {
		return mPullLoadEnable && !mLoading && !mRefreshing && mDownAtEnd && isAtEnd();
	}
}
