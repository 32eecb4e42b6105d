package com.fenvatia.imdemo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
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
		LinearLayout layout = DialogUtil.newPanel(mContext);
		DialogUtil.addTitle(layout, mTitle);
		DialogUtil.addMessage(layout, mMessage);
		LinearLayout llButtons = DialogUtil.addButtonRow(layout);
		tvComplete = DialogUtil.addButton(llButtons, false, View.NO_ID,
				mContext.getString(R.string.main_activity_finish), 0xFF228B22, this);
		tvTemplate = DialogUtil.addButton(llButtons, true, View.NO_ID,
				mContext.getString(R.string.mycard_template), 0xFF228B22, this);

		DialogUtil.setContentView(this, layout, 32);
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

	public interface TipsChooseDialogListener {
		public void onComplate();

		public void onCreateTemplate();
	}
}
