package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

/**
 * Question with a title, a message and two buttons. The confirm and cancel buttons report to the
 * listener and then close the dialog. Back and a touch outside do not close it unless the
 * constructor with a leading cancelable flag allows it; closed that way, the listener hears
 * nothing.
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

	private String mTitle;
	private String mMessage;
	private boolean isShowCancel = true;
	private TipsDialogListener mListener;

	public TipsDialog(Context context, String title, String message, TipsDialogListener listener) {
		super(context, R.style.myDialogTheme);
		mTitle = title;
		mMessage = message;
		mListener = listener;
		setCancelable(false);
	}

	/**
	 * cancelable true lets Back or a touch outside close the dialog without an answer.
	 */
	public TipsDialog(Context context, boolean cancelable, String title, String message,
			TipsDialogListener listener) {
		this(context, title, message, listener);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}

	/**
	 * showCancel false leaves only the confirm button, for a dialog that just reports something.
	 */
	public TipsDialog(Context context, String title, String message, boolean showCancel,
			TipsDialogListener listener) {
		this(context, title, message, listener);
		isShowCancel = showCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showLayout(this, R.layout.dialog_tips);
		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		((TextView) findViewById(R.id.dialog_tv_message)).setText(mMessage);
		findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		if (!isShowCancel) {
			findViewById(R.id.tv_dialog_cancel).setVisibility(View.GONE);
			findViewById(R.id.v_dialog_split).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows layout in dialog, the screen width minus 32dp wide, as tall as its content.
	 */
	static void showLayout(Dialog dialog, int layout) {
		Context context = dialog.getContext();
		dialog.setContentView(layout);
		dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels
				- DensityUtil.dip2px(context, 32), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		// The listener runs before the dialog closes.
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			mListener.onConfirm();
			dismiss();
			break;
		case R.id.tv_dialog_cancel:
			mListener.onCancel();
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface TipsDialogListener {
		public void onConfirm();

		public void onCancel();
	}
}
