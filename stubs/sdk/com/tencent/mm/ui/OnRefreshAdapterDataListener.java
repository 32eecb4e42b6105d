// Stand-in for OnRefreshAdapterDataListener of the MMPullDownView pull-to-refresh widget
// (com.tencent.mm.ui), copied into the app from elsewhere and not served by any registry.
package com.tencent.mm.ui;

public interface OnRefreshAdapterDataListener {
	/** type 0: pulled down at the top (refresh); 1: pulled up at the bottom (load more). */
	public void refreshData(int type);
}
