package com.fenvatia.imdemo.view.approvedialog;

/**
 * Called with the position of the clicked approval type in the list the dialog was given.
 */
public interface OnEventTypeMenuListDialogCallBackListener {
	public void onMenuListDialogItemClick(int position);
}
