/*
 * Single-method callback that receives the position of a clicked list item.
 */
package com.fenvatia.imdemo.view.subemployeedialog;

public interface OnSubemployeeListDialogCallBackListener {
	public void onSubemployeeListDialogItemClick(int position);
}
