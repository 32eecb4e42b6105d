// Stand-in for OnListViewBottomListener of the MMPullDownView pull-to-refresh widget
// (com.tencent.mm.ui): tells the widget whether its list shows its last row at the bottom.
package com.tencent.mm.ui;

public interface OnListViewBottomListener {
	public boolean getIsListViewToBottom();
}
