/*
 * Shows a dialog with a title, a memo field, and confirm and cancel buttons for handling an
 * approval. onCreate removes the title bar, inflates the layout, wires the buttons and sizes the
 * window to the screen width less 32dp. Confirm passes the memo text to the callback and then
 * closes the dialog. Cancel only closes it and makes no callback.
 */
package com.fenvatia.imdemo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

// 审批处理对话框
public class ApprovalDealDialog extends Dialog implements View.OnClickListener {
	private ApprovalDealDialogCallBack mListener;
	private String mTitle;
	private Context mContext;

	public ApprovalDealDialog(Context context, String title,
			ApprovalDealDialogCallBack listenr) {
		super(context);
		this.mContext = context;
		this.mTitle = title;
		this.mListener = listenr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_approval_deal);
		initView();

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is the display width minus DensityUtil.dip2px(mContext, 32). The height follows
		// the content.
		lp.width = display.getWidth() - DensityUtil.dip2px(mContext, 32); // 设置窗口宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
	}

	private void initView() {
		findViewById(R.id.btn_dialog_approval_ok).setOnClickListener(this);
		findViewById(R.id.btn_dialog_approval_cancel).setOnClickListener(this);
		

		((TextView) findViewById(R.id.tv_dialog_approval_title))
				.setText(mTitle);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_approval_ok:
			// The memo is passed exactly as typed; it is not trimmed and may be empty.
			String result = ((TextView) findViewById(R.id.et_dialog_approval_memo))
					.getText().toString();
			mListener.onApprovalDealConfirmCallBack(result);
			dismiss();
			break;

		case R.id.btn_dialog_approval_cancel:
			dismiss();
			break;

		default:
			break;
		}

	}

	public interface ApprovalDealDialogCallBack {
		public void onApprovalDealConfirmCallBack(String memo);

		public void onApprovalDealCancelCallBack();
	}
}
