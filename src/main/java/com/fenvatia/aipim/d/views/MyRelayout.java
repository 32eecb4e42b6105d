/*
 * A RelativeLayout that stores one OnTouchDocInfoListen, available through a getter and setter,
 * for touch-on-document handling. This class only keeps the listener and never calls downTouchDoc
 * itself.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 可设置文档触摸监听的相对布局
 */
public class MyRelayout extends RelativeLayout {

	public OnTouchDocInfoListen getOnTouchDocInfoListen() {
		return onTouchDocInfoListen;
	}

	public void setOnTouchDocInfoListen(
			OnTouchDocInfoListen onTouchDocInfoListen) {
		this.onTouchDocInfoListen = onTouchDocInfoListen;
	}

	/**
	 * Null until setOnTouchDocInfoListen is called, and the getter returns it as it is.
	 */
	private OnTouchDocInfoListen onTouchDocInfoListen;

	public interface OnTouchDocInfoListen {
		public void downTouchDoc();
	}

	public MyRelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyRelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelayout(Context context) {
		super(context);
	}

}
