/*
 * An overlay view that tells one optional listener when a finger first goes down on it.
 * onTouchEvent returns false every time, so the rest of each gesture is left to the views beneath.
 */
package com.fenvatia.aipim.d.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 盖在文档内容上的透明层：手指按下时通知监听者，触摸事件本身交给下面的视图处理
 */
public class MyView extends View {

	/**
	 * null means the touch is ignored without notice.
	 */
	private MyRelayout.OnTouchDocInfoListen onTouchDocInfoListen;

	public MyView(Context context) {
		super(context);
	}

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchDocInfoListen(MyRelayout.OnTouchDocInfoListen onTouchDocInfoListen) {
		this.onTouchDocInfoListen = onTouchDocInfoListen;
	}

	/**
	 * Always returns false, so the gesture goes on to the views below this one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is reported, so the listener is called once per gesture rather than
		// once per move.
		if (event.getAction() == MotionEvent.ACTION_DOWN && onTouchDocInfoListen != null) {
			onTouchDocInfoListen.downTouchDoc();
		}
		return false;
	}
}
