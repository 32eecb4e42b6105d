package com.fenvatia.imdemo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenvatia.aipim.d.views.switch_btn.SwitchButton;

/**
 * On/off switch; it is the SwitchButton. OnToggleChanged is the callback GroupInfoActivity
 * implements.
 */
public class ToggleButton extends SwitchButton {

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnToggleChanged {
		public void onToggle(boolean on);
	}
}
