package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * Asks for one line of text under a title. Confirm hands the text as typed (untrimmed) to the
 * listener, cancel calls onCancel; both then close the dialog. Checking the text is up to the
 * listener.
 */
public class EditTextDiloag extends Dialog implements View.OnClickListener {

	private Context mContext;
	private String mTitle;
	private String mText;
	private EditTextDialogListener mListener;
	private EditText etInput;

	public EditTextDiloag(Context context, String title, EditTextDialogListener listener) {
		this(context, title, null, listener);
	}

	/**
	 * text is put into the field before it shows, with the cursor after it.
	 */
	public EditTextDiloag(Context context, String title, String text, EditTextDialogListener listener) {
		super(context, R.style.myDialogTheme);
		mContext = context;
		mTitle = title;
		mText = text;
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

		etInput = new EditText(mContext);
		etInput.setId(R.id.et_dialog);
		etInput.setSingleLine(true);
		etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		if (mText != null) {
			etInput.setText(mText);
			etInput.setSelection(mText.length());
		}
		LinearLayout.LayoutParams lpInput = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpInput.setMargins(dp2px(16), 0, dp2px(16), dp2px(16));
		layout.addView(etInput, lpInput);

		View line = new View(mContext);
		line.setBackgroundColor(0xFFD0D0D0);
		layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		LinearLayout llButtons = new LinearLayout(mContext);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		addButton(llButtons, R.id.tv_dialog_cancel, mContext.getString(R.string.main_activity_cancel), 0xFF666666);
		View split = new View(mContext);
		split.setBackgroundColor(0xFFD0D0D0);
		llButtons.addView(split, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
		addButton(llButtons, R.id.tv_dialog_confirm, mContext.getString(R.string.ok), 0xFF228B22);
		layout.addView(llButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));

		setContentView(layout);
		getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels - dp2px(32),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The keyboard comes up with the dialog, since typing is all it is for.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			mListener.onConfirm(etInput.getText().toString());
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

	public interface EditTextDialogListener {
		public void onConfirm(String text);

		public void onCancel();
	}
}
