/*
 * Popup, half the screen wide, that lists group names as plain strings. It reuses the label
 * selection layout and shows one spinner_item row per name. Tapping a row closes the popup and
 * hands the adapter view, row view, position and id to the listener, which maps the position back
 * into its own list. The list is bound once in the constructor.
 */
package com.fenvatia.imdemo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvatia.entcc.R;

import java.util.List;

public class GroupSelectPopupWindow extends PopupWindow {
    private View mView;
    private Activity mActivity;
    private OnGroupSelectPopupWindowClickListener mListener;
    private ListView groupListView;
    private List<String> groupList;
    private ArrayAdapter<String> adapter;

    public GroupSelectPopupWindow(Activity mActivity,List<String> groupList, OnGroupSelectPopupWindowClickListener listener) {
        super(mActivity);
        this.mActivity = mActivity;
        this.groupList = groupList;
        this.mListener = listener;
        initView();
    }
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.label_select_pop_window, null);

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
        this.setBackgroundDrawable(dw);
        
        // 初始化分组列表
        if (groupList != null && groupList.size() > 0) {
            groupListView = (ListView)mView.findViewById(R.id.lv_doc_label); 
            // ArrayAdapter given only a layout id needs that layout's root to be a TextView, so
            // spinner_item must be one.
            adapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item , groupList) ;
           groupListView.setAdapter(adapter);
           groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the popup before reporting the selection to the listener.
                dismiss();
                mListener.onButtonClick(parent, view, position, id);
            }
        });
        }
    }
    public interface OnGroupSelectPopupWindowClickListener {
        /**
         * The row position indexes the groupList passed to the constructor, in the same order.
         */
        abstract public void onButtonClick(AdapterView<?> parent, View view, int position, long id);
    }
}
