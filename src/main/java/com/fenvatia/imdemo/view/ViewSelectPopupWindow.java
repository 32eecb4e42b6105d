/*
 * A popup menu with four buttons reports a chosen view type to its caller. The constructor
 * inflates the layout and configures the window at once, so the popup is ready to show when
 * construction returns. Each button click passes its VIEW_ constant to the listener and then
 * dismisses the popup.
 */
package com.fenvatia.imdemo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenvatia.entcc.R;

public class ViewSelectPopupWindow extends PopupWindow implements View.OnClickListener{
	private View mView;
	private Activity mActivity;
	/**
	 * This receives the chosen type. It is given in the constructor and called on every button
	 * click.
	 */
	private OnViewSelectPopupWindowClickListener mListener;
	/**
	 * Codes 1 to 4 are passed to onButtonClick, one per button.
	 */
	public static final int VIEW_DAY = 1;
	public static final int  VIEW_WEEK = 2;
	public static final int  VIEW_MONTH = 3;
	public static final int VIEW_SUBEMPLOYEE = 4;
	public ViewSelectPopupWindow(Activity activity, OnViewSelectPopupWindowClickListener listener) {
		super(activity);
		mActivity = activity;
		mListener = listener;
		initView();
	}

	private void initView() {
		mView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_select_pop_window, null);
		final int h = mActivity.getWindowManager().getDefaultDisplay().getHeight();
		// The display width is halved below for the popup width; for example, a 1080 px display
		// gives a 540 px popup.
		final int w = mActivity.getWindowManager().getDefaultDisplay().getWidth();

		// 设置弹出窗体的View
		this.setContentView(mView);
		// 设置弹出窗体的宽为屏幕宽度的一半
		this.setWidth(w / 2);
		//(这里设置为WRAP_CONTENT，弹窗自适应根据数据添加的条目变化)
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获得焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// The wiring order has no effect, because onClick picks the code by view id, so the month
		// button still reports VIEW_MONTH.
		mView.findViewById(R.id.ll_btn_view_day).setOnClickListener(this);
		mView.findViewById(R.id.ll_btn_view_month).setOnClickListener(this);
		mView.findViewById(R.id.ll_btn_view_week).setOnClickListener(this);
		mView.findViewById(R.id.ll_btn_view_subemployee).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			// The listener runs before dismiss(), while the popup is still showing.
			case R.id.ll_btn_view_day:
				mListener.onButtonClick(VIEW_DAY);
				dismiss();
				break;
			case R.id.ll_btn_view_week:
				mListener.onButtonClick(VIEW_WEEK);
				dismiss();
				break;
			case R.id.ll_btn_view_month:
				mListener.onButtonClick(VIEW_MONTH);
				dismiss();
				break;
			case R.id.ll_btn_view_subemployee:
				mListener.onButtonClick(VIEW_SUBEMPLOYEE);
				dismiss();
				break;
		}
	}

	public interface OnViewSelectPopupWindowClickListener{
		void onButtonClick(int type);
	}
}
