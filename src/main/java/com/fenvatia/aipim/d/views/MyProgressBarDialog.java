/*
 * Shows a spinning indeterminate ProgressBar next to a message in a white box, with no title bar.
 * The constructor only stores the text and the two cancel flags. onCreate builds the layout in
 * code, then applies the flags and makes the window's own background transparent.
 */
package com.fenvatia.aipim.d.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待对话框：转圈进度条和提示文字
 */
public class MyProgressBarDialog extends Dialog {

	private Context mContext;
	private String content;
	private boolean cancelable;
	/**
	 * Passed to setCanceledOnTouchOutside: whether a tap outside the box closes the dialog.
	 */
	private boolean canceledOnTouchCancelale;

	/**
	 * The flags take effect in onCreate, when the dialog is first shown.
	 */
	public MyProgressBarDialog(Context context, String content, boolean cancelable, boolean canceledOnTouchCancelale) {
		super(context);
		this.mContext = context;
		this.content = content;
		this.cancelable = cancelable;
		this.canceledOnTouchCancelale = canceledOnTouchCancelale;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = mContext.getResources().getDisplayMetrics().density;
		// 20dp in pixels, used for the inner padding and for the gap between spinner and text; at
		// density 3 this is 60 pixels.
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setIndeterminate(true);
		// The spinner is fixed at 40dp square, whatever the ProgressBar's default size.
		int size = (int) (40 * density);
		layout.addView(progressBar, new LinearLayout.LayoutParams(size, size));

		TextView contentMsg = new TextView(mContext);
		contentMsg.setText(content);
		contentMsg.setTextColor(Color.parseColor("#333333"));
		contentMsg.setTextSize(16);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = padding;
		layout.addView(contentMsg, textParams);

		setContentView(layout);
		// cancelable false also stops the back key from closing the dialog, so the caller must
		// dismiss it.
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchCancelale);
		// Leaves only the white layout visible, without the theme's frame around it.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
