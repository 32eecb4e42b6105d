package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * Asks for one line of text under a title. Confirm hands the text as typed (untrimmed) to the
 * listener, cancel calls onCancel; both then close the dialog. Checking the text is up to the
 * listener.
 */
public class EditTextDiloag extends Dialog implements View.OnClickListener {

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
		mTitle = title;
		mText = text;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TipsDialog.showLayout(this, R.layout.dialog_with_edittext);
		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		etInput = (EditText) findViewById(R.id.et_dialog);
		if (mText != null) {
			etInput.setText(mText);
			etInput.setSelection(mText.length());
		}
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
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
