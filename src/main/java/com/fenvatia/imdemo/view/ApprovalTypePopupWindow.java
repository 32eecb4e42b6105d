/*
 * Popup menu, half the screen wide, with four approval-type rows. The layout and click wiring are
 * built once in the constructor, and the caller shows and positions the popup. Tapping a row
 * closes the popup first and then reports the matching TYPE_ constant to the listener given at
 * construction.
 */
package com.fenvatia.imdemo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvatia.entcc.R;

// 审批类型对话框
public class ApprovalTypePopupWindow extends PopupWindow implements
		View.OnClickListener {
	/**
	 * These codes are what onButtonClick receives; callers compare the type against them.
	 */
	public final static int TYPE_ASK_FOR_LEAVE = 1; // 请假
	public final static int TYPE_REIMBURSEMENT = 2; // 报销
	public final static int TYPE_OVERTIME = 3; // 加班
	public final static int TYPE_OFFICE_SUPPLIES = 4; // 领用物品

	private View mView;
	private Activity mActivity;
	private OnApprovalTypePopupWindowSelectClick mListener;

	/**
	 * Calls the no-argument PopupWindow constructor, unlike the other popups here, which pass the
	 * activity to super.
	 */
	public ApprovalTypePopupWindow(Activity mActivity,
			final OnApprovalTypePopupWindowSelectClick listener) {
		this.mListener = listener;
		this.mActivity = mActivity;
		initView();
	}

	public interface OnApprovalTypePopupWindowSelectClick {
		public void onButtonClick(int type);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.approval_type_pop_window, null);
		// 获取屏幕的高宽
		int h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(mView);

		// 设置弹出窗体的宽
		this.setWidth(w / 2);

		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		this.setFocusable(true);

		// 设置弹出窗体透明背景
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// On older platform versions a popup with no background drawable does not close on an
		// outside touch or Back. A transparent drawable keeps that behavior while drawing nothing.
		this.setBackgroundDrawable(dw);

		mView.findViewById(R.id.ll_approval_ask_for_leave).setOnClickListener(
				this);
		mView.findViewById(R.id.ll_approval_office_supplies)
				.setOnClickListener(this);
		mView.findViewById(R.id.ll_approval_overtime).setOnClickListener(this);
		mView.findViewById(R.id.ll_approval_reimbursement).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_approval_ask_for_leave:
			// dismiss runs before the callback, so the listener sees the popup already closed.
			this.dismiss();
			mListener.onButtonClick(TYPE_ASK_FOR_LEAVE);
			break;
		case R.id.ll_approval_reimbursement:
			this.dismiss();
			mListener.onButtonClick(TYPE_REIMBURSEMENT);
			break;
		case R.id.ll_approval_overtime:
			this.dismiss();
			mListener.onButtonClick(TYPE_OVERTIME);
			break;
		case R.id.ll_approval_office_supplies:
			this.dismiss();
			mListener.onButtonClick(TYPE_OFFICE_SUPPLIES);
			break;
		default:
			break;
		}

	}
}
