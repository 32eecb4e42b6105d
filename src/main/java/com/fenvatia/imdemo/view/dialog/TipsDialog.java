package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvatia.entcc.R;

/**
 * Question with a title, a message and two buttons. The confirm and cancel buttons report to the
 * listener and then close the dialog. Back and a touch outside do not close it unless the
 * constructor with a leading cancelable flag allows it; closed that way, the listener hears
 * nothing.
 */
public class TipsDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private boolean isShowCancel = true;
	private TipsDialogListener mListener;

	public TipsDialog(Context context, String title, String message, TipsDialogListener listener) {
		super(context, R.style.myDialogTheme);
		mContext = context;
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
		LinearLayout layout = DialogUtil.newPanel(mContext);
		DialogUtil.addTitle(layout, mTitle);
		DialogUtil.addMessage(layout, mMessage);
		LinearLayout llButtons = DialogUtil.addButtonRow(layout);
		if (isShowCancel) {
			DialogUtil.addButton(llButtons, false, R.id.tv_dialog_cancel,
					mContext.getString(R.string.main_activity_cancel), 0xFF666666, this);
		}
		DialogUtil.addButton(llButtons, isShowCancel, R.id.tv_dialog_confirm,
				mContext.getString(R.string.ok), 0xFF228B22, this);

		// The dialog is the screen width minus 32dp wide, as tall as its content.
		DialogUtil.setContentView(this, layout, 32);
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
