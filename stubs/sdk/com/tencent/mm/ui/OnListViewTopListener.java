// Stand-in for OnListViewTopListener of the MMPullDownView pull-to-refresh widget
// (com.tencent.mm.ui): tells the widget whether its list shows its first row at the top.
package com.tencent.mm.ui;

public interface OnListViewTopListener {
	public boolean getIsListViewToTop();
}
