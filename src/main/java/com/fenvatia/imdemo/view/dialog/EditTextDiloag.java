package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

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
		LinearLayout layout = DialogUtil.newPanel(mContext);
		DialogUtil.addTitle(layout, mTitle);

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
		int margin = DensityUtil.dip2px(mContext, 16);
		lpInput.setMargins(margin, 0, margin, margin);
		layout.addView(etInput, lpInput);

		LinearLayout llButtons = DialogUtil.addButtonRow(layout);
		DialogUtil.addButton(llButtons, false, R.id.tv_dialog_cancel,
				mContext.getString(R.string.main_activity_cancel), 0xFF666666, this);
		DialogUtil.addButton(llButtons, true, R.id.tv_dialog_confirm,
				mContext.getString(R.string.ok), 0xFF228B22, this);

		DialogUtil.setContentView(this, layout, 32);
		// The keyboard comes up with the dialog, since typing is all it is for.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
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

	public interface EditTextDialogListener {
		public void onConfirm(String text);

		public void onCancel();
	}
}
