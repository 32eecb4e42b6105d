/*
 * Callback that receives which schedule menu option was picked, as one of the four int constants
 * below.
 */
package com.fenvatia.imdemo.view.schedulemenudialog;

public interface ScheduleMenuDialogListener {
    public final static int MEETING = 1;
    public final static int DATE = 2;
    public final static int ACTIVITY = 3;
    public final static int OTHER = 4;
    
    public void processResult(int v);
    
}
