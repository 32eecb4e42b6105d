package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.entcc.R;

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
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, dp2px(8), 0, 0);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFFFFFFF);
		background.setCornerRadius(dp2px(4));
		layout.setBackgroundDrawable(background);

		etName = addField(layout, mContext.getString(R.string.chat_activity_contact_name), InputType.TYPE_CLASS_TEXT);
		etPhone = addField(layout, mContext.getString(R.string.cell_phone), InputType.TYPE_CLASS_PHONE);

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
	}

	private EditText addField(LinearLayout parent, String hint, int inputType) {
		EditText field = new EditText(mContext);
		field.setHint(hint);
		field.setSingleLine(true);
		field.setInputType(inputType);
		field.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(dp2px(16), 0, dp2px(16), dp2px(8));
		parent.addView(field, lp);
		return field;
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

	private int dp2px(float dp) {
		return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}

	public interface AddMemberDialogListener {
		/**
		 * textOne is the name, textTwo the mobile number.
		 */
		public void onConfirm(String textOne, String textTwo);

		public void onCancel();
	}
}
