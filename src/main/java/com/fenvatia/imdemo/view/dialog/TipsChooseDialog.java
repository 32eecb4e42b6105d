/*
 * Lays out its content through TipsDialog.showLayout with the given title and message. A click on
 * either text button goes to the matching listener method, and then the dialog is dismissed.
 */
package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * Question with two ways on: "完成" calls onComplate, "名片模板" calls onCreateTemplate. Either
 * closes the dialog after the listener ran; Back just closes it.
 */
public class TipsChooseDialog extends Dialog implements View.OnClickListener {

	private String mTitle;
	private String mMessage;
	private TipsChooseDialogListener mListener;
	/**
	 * Kept so onClick can tell the two buttons apart by identity.
	 */
	private TextView tvComplete;
	private TextView tvTemplate;

	public TipsChooseDialog(Context context, String title, String message, TipsChooseDialogListener listener) {
		// Unlike TipsDialog, this leaves the dialog cancelable, so Back closes it without a
		// listener call.
		super(context, R.style.myDialogTheme);
		mTitle = title;
		mMessage = message;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TipsDialog.showLayout(this, R.layout.choose_tips_dialog);
		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		((TextView) findViewById(R.id.dialog_tv_message)).setText(mMessage);
		tvComplete = (TextView) findViewById(R.id.tv_dialog_complete);
		tvTemplate = (TextView) findViewById(R.id.tv_dialog_template);
		tvComplete.setOnClickListener(this);
		tvTemplate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == tvComplete) {
			mListener.onComplate();
		} else if (v == tvTemplate) {
			mListener.onCreateTemplate();
		}
		// Only the two text views have this listener, so each dismissal here follows exactly one
		// listener call.
		dismiss();
	}

	public interface TipsChooseDialogListener {
		public void onComplate();

		public void onCreateTemplate();
	}
}
