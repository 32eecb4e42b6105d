/*
 * Shows a modal wait indicator: a progress dialog whose content is replaced by the waiting_dialog
 * layout, with the screen behind it dimmed and the image with id loading spun in place. The spin
 * starts from a show listener set in onCreate, so it begins only once the layout exists and the
 * dialog is on screen.
 */
package com.fenvatia.aipim.m.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.entcc.R;

public class Waitingdialog extends ProgressDialog {

	private TextView content;

	public Waitingdialog(Context context, int theme) {
		super(context, theme);
	}

	public Waitingdialog(Context context) {
		super(context);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before the show listener fires, because that listener looks up the
		// loading view inside this layout.
		setContentView(R.layout.waiting_dialog);
		setScreenBrightness();

		// 监听dialog显示，当显示时开始loading_icon动画
		this.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ImageView footImage = (ImageView) findViewById(R.id.loading);
				// Full turn about the image's own centre (0.5, 0.5 relative to itself). It repeats
				// without end, at one turn per 1000 ms.
				Animation operatingAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				operatingAnim.setRepeatCount(Animation.INFINITE);
				operatingAnim.setDuration(1000);
				operatingAnim.setInterpolator(new LinearInterpolator()); // 匀速
				footImage.startAnimation(operatingAnim);
			}
		});
	}

	/**
	 * 设置背景灰度
	 */
	private void setScreenBrightness() {
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		// On the 0 to 1 dim scale, where 0 means no dimming and 1 means black, 0.4 leaves the
		// content behind visible but darkened.
		attributes.dimAmount = 0.4f;
	}
}
