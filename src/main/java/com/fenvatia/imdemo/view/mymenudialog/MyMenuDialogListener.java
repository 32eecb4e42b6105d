/*
 * Receives the code of the entry tapped in MyMenuDialog: DELETE, MORE, SEND_TO_OTHER or COPY.
 */
package com.fenvatia.imdemo.view.mymenudialog;

public interface MyMenuDialogListener
{
    public void processResult(int result);
}
