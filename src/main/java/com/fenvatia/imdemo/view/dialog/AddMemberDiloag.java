package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

/**
 * Asks for a new member's name and mobile number. Confirm hands both texts, as typed, to
 * onConfirm(name, phone); cancel calls onCancel. Both close the dialog and empty the fields, so
 * the same dialog can be shown again (an activity's managed dialog is).
 */
public class AddMemberDiloag extends Dialog implements View.OnClickListener {

	private Context mContext;
	private AddMemberDialogListener mListener;
	private EditText etName;
	private EditText etPhone;

	public AddMemberDiloag(Context context, AddMemberDialogListener listener) {
		super(context, R.style.myDialogTheme);
		mContext = context;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = DialogUtil.newPanel(mContext);
		layout.setPadding(0, DensityUtil.dip2px(mContext, 8), 0, 0);

		etName = addField(layout, mContext.getString(R.string.chat_activity_contact_name), InputType.TYPE_CLASS_TEXT);
		etPhone = addField(layout, mContext.getString(R.string.cell_phone), InputType.TYPE_CLASS_PHONE);
		LinearLayout llButtons = DialogUtil.addButtonRow(layout);
		DialogUtil.addButton(llButtons, false, R.id.tv_dialog_cancel,
				mContext.getString(R.string.main_activity_cancel), 0xFF666666, this);
		DialogUtil.addButton(llButtons, true, R.id.tv_dialog_confirm,
				mContext.getString(R.string.ok), 0xFF228B22, this);

		DialogUtil.setContentView(this, layout, 32);
	}

	private EditText addField(LinearLayout parent, String hint, int inputType) {
		EditText field = new EditText(mContext);
		field.setHint(hint);
		field.setSingleLine(true);
		field.setInputType(inputType);
		field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(DensityUtil.dip2px(mContext, 16), 0, DensityUtil.dip2px(mContext, 16),
				DensityUtil.dip2px(mContext, 8));
		parent.addView(field, lp);
		return field;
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
		 * textOne is the name, textTwo the mobile number.
		 */
		public void onConfirm(String textOne, String textTwo);

		public void onCancel();
	}
}
