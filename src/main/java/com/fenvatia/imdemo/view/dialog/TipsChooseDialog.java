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
 * Question with two ways on: "完成" calls onComplate, "名片模板" calls onCreateTemplate. Either
 * closes the dialog after the listener ran; Back just closes it.
 */
public class TipsChooseDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String mTitle;
	private String mMessage;
	private TipsChooseDialogListener mListener;
	private TextView tvComplete;
	private TextView tvTemplate;

	public TipsChooseDialog(Context context, String title, String message, TipsChooseDialogListener listener) {
		super(context, R.style.myDialogTheme);
		mContext = context;
		mTitle = title;
		mMessage = message;
		mListener = listener;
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
		tvComplete = addButton(llButtons, mContext.getString(R.string.main_activity_finish));
		View split = new View(mContext);
		split.setBackgroundColor(0xFFD0D0D0);
		llButtons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		tvTemplate = addButton(llButtons, mContext.getString(R.string.mycard_template));
		layout.addView(llButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));

		setContentView(layout);
		getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels - dp2px(32),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private TextView addButton(LinearLayout parent, String text) {
		TextView button = new TextView(mContext);
		button.setText(text);
		button.setTextColor(0xFF228B22);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(this);
		parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == tvComplete) {
			mListener.onComplate();
		} else if (v == tvTemplate) {
			mListener.onCreateTemplate();
		}
		dismiss();
	}

	private int dp2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface TipsChooseDialogListener {
		public void onComplate();

		public void onCreateTemplate();
	}
}
