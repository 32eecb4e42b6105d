/*
 * Popup, half the screen wide, that lists DLabel items through DocLabelSelectAdapter in the
 * lv_doc_label list. The list is bound once in the constructor. Tapping a row closes the popup,
 * then hands the adapter view, row view, position and id to the listener, which maps the position
 * back to its own label list. The transparent background and focusable setting match the other
 * popups in this package.
 */
package com.fenvatia.imdemo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenvatia.aipim.d.adapter.DocLabelSelectAdapter;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.entcc.R;

import java.util.List;

public class LabelSelectPopupWindow extends PopupWindow {
    private View mView;
    private Activity mActivity;
    private OnLabelSelectPopupWindowClickListener mListener;
    private ListView labelListView;
    private List<DLabel> labelList;
    private DocLabelSelectAdapter adapter;

    public LabelSelectPopupWindow(Activity mActivity, List<DLabel> labelList, OnLabelSelectPopupWindowClickListener listener) {
        super(mActivity);
        this.mActivity = mActivity;
        this.labelList = labelList;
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
        
        // 初始化标签列表
        if (labelList != null && labelList.size() > 0) {
            labelListView = (ListView)mView.findViewById(R.id.lv_doc_label); 
            adapter = new DocLabelSelectAdapter(mActivity, labelList, false) ;
            labelListView.setAdapter(adapter);
            labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // dismiss runs before the callback, so the listener sees the popup already
                    // closed.
                    dismiss();
                    mListener.onButtonClick(parent, view, position, id);
                }
            });
        }
    
    }
    public interface OnLabelSelectPopupWindowClickListener {
        /**
         * The position refers to the labelList given to the constructor, in the same order.
         */
        abstract public void onButtonClick(AdapterView<?> parent, View view, int position, long id);
    }
}
