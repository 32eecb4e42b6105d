package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setCornerRadius(dp2px(4));
		layout.setBackgroundDrawable(background);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setId(R.id.dialog_tv_title);
		tvTitle.setText(mTitle);
		tvTitle.setTextColor(0xFF000000);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(8));
		layout.addView(tvTitle);

		TextView tvMessage = new TextView(mContext);
		tvMessage.setText(mMessage);
		tvMessage.setTextColor(0xFF333333);
		tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvMessage.setPadding(dp2px(16), 0, dp2px(16), dp2px(16));
		layout.addView(tvMessage);

		View line = new View(mContext);
		line.setBackgroundColor(0xFFD0D0D0);
		layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout llButtons = new LinearLayout(mContext);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		if (isShowCancel) {
			addButton(llButtons, R.id.tv_dialog_cancel, mContext.getString(R.string.main_activity_cancel), 0xFF666666);
			View split = new View(mContext);
			split.setBackgroundColor(0xFFD0D0D0);
			llButtons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		addButton(llButtons, R.id.tv_dialog_confirm, mContext.getString(R.string.ok), 0xFF228B22);
		layout.addView(llButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));

		setContentView(layout);
		// The dialog is the screen width minus 32dp wide, as tall as its content.
		getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels - dp2px(32),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void addButton(LinearLayout parent, int id, String text, int color) {
		TextView button = new TextView(mContext);
		button.setId(id);
		button.setText(text);
		button.setTextColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(this);
		parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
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

	private int dp2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface TipsDialogListener {
		public void onConfirm();

		public void onCancel();
	}
}
