/*
 * Public-field holder that pairs an icon id, title, message and payload with a SlideView.
 */
package com.fenvatia.imdemo.view.slideview;

public class ItemObject {
	public int iconId;
    public String title;
    public String msg;
    public Object data;
    public SlideView slideView;
}
