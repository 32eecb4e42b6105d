package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenvatia.entcc.R;

/**
 * Asks for a new member's name and mobile number. Confirm hands both texts, as typed, to
 * onConfirm(name, phone); cancel calls onCancel. Both close the dialog and empty the fields, so
 * the same dialog can be shown again (an activity's managed dialog is).
 */
public class AddMemberDiloag extends Dialog implements View.OnClickListener {

	private AddMemberDialogListener mListener;
	private EditText etName;
	private EditText etPhone;

	public AddMemberDiloag(Context context, AddMemberDialogListener listener) {
		super(context, R.style.myDialogTheme);
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TipsDialog.showLayout(this, R.layout.dialog_bulk_add_single);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
		findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_dialog_confirm:
			mListener.onConfirm(etName.getText().toString(), etPhone.getText().toString());
			break;
		case R.id.tv_dialog_cancel:
			mListener.onCancel();
			break;
		default:
			return;
		}
		etName.setText("");
		etPhone.setText("");
		dismiss();
	}

	public interface AddMemberDialogListener {
		/**
		 * phone is the mobile number.
		 */
		public void onConfirm(String name, String phone);

		public void onCancel();
	}
}
