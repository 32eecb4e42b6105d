package com.fenvatia.imdemo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * Busy indicator: a spinner and, when given, a message. Back closes it like any dialog (callers
 * that must not be interrupted call setCancelable(false)); a touch outside closes it only when
 * the three-argument constructor asks for that.
 */
public class LoadingDialog extends Dialog {

	private String mMessage;

	/**
	 * Shows the spinner alone.
	 */
	public LoadingDialog(Context context) {
		this(context, null);
	}

	public LoadingDialog(Context context, String message) {
		super(context, R.style.myDialogTheme);
		mMessage = message;
		setCanceledOnTouchOutside(false);
	}

	/**
	 * cancelOutside true lets a touch outside the dialog close it, for long loads the user may
	 * leave.
	 */
	public LoadingDialog(Context context, String message, boolean cancelOutside) {
		this(context, message);
		setCanceledOnTouchOutside(cancelOutside);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getContext();
		int padding = dp2px(16);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xE0333333);
		background.setCornerRadius(dp2px(6));
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams(dp2px(36), dp2px(36)));

		// Without a message only the spinner shows.
		if (mMessage != null && mMessage.length() > 0) {
			TextView tvMessage = new TextView(context);
			tvMessage.setText(mMessage);
			tvMessage.setTextColor(0xFFFFFFFF);
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = padding;
			layout.addView(tvMessage, lp);
		}
		setContentView(layout);
	}

	private int dp2px(float dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}
}
