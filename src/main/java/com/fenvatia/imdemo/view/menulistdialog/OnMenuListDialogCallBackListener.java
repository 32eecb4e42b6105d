/*
 * Callback that receives the string value of a chosen menu-list item.
 */
package com.fenvatia.imdemo.view.menulistdialog;

public interface OnMenuListDialogCallBackListener
{
    public void onMenuListDialogItemClick(String value);
}
