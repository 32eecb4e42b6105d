/*
 * Popup, half the screen wide, with four action rows: edit, label, sort and sync. The layout and
 * click wiring are set up once in the constructor, and the caller shows the popup. Each tap
 * reports the matching MORE_ constant to the listener and then closes the popup. Unlike the
 * approval type popup, the callback runs before dismiss.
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

public class MoreSelectPopupWindow extends PopupWindow implements View.OnClickListener {
	/**
	 * These codes are what onButtonClick receives; listeners compare the type against them.
	 */
	public final static int MORE_EDIT = 1; //编辑
	public final static int MORE_LABEL = 2; //标签
	public final static int MORE_SORT = 3; //排序
	public final static int MORE_SYNC = 4; //同步
	
    private View mView;
    private Activity mActivity;
    private OnMoreSelectPopupWindowClickListener mListener;

    public MoreSelectPopupWindow(Activity mActivity, final OnMoreSelectPopupWindowClickListener listener) {
        super(mActivity);
        this.mActivity = mActivity;
        this.mListener = listener;
        initView();
    }

	 public interface OnMoreSelectPopupWindowClickListener {
         abstract public void onButtonClick(int type);
    }
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.more_select_pop_window, null);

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
        // The transparent drawable lets an outside touch or Back close the popup on older platform
        // versions without drawing anything.
        this.setBackgroundDrawable(dw);
        
        mView.findViewById(R.id.ll_btn_edit).setOnClickListener(this);
        mView.findViewById(R.id.ll_btn_label).setOnClickListener(this);
        mView.findViewById(R.id.ll_btn_sort).setOnClickListener(this);
        mView.findViewById(R.id.ll_btn_sync).setOnClickListener(this);
    
    }
	@Override
	public void onClick(View v) {
		  switch (v.getId()) {
		case R.id.ll_btn_edit:
			// The listener runs while the popup is still open; dismiss follows, so any window the
			// listener opens appears before this one closes.
			mListener.onButtonClick(MORE_EDIT);
			dismiss();
			break;
		case R.id.ll_btn_label:
			mListener.onButtonClick(MORE_LABEL);
			dismiss();
			break;
		case R.id.ll_btn_sort:
			mListener.onButtonClick(MORE_SORT);
			dismiss();
			break;
		case R.id.ll_btn_sync:
			mListener.onButtonClick(MORE_SYNC);
			dismiss();
			break;
		default:
			break;
		}
	}
}
