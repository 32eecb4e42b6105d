/*
 * Shows a message dialog with a single cancel button, sized to 90% of the screen width. The
 * five-argument constructor stores the message, the two cancel flags and the click listener.
 * onCreate then sets the layout and window size and calls initView, which binds the text, wires
 * the button to the listener and applies the flags. The one-argument constructor leaves those
 * fields at their Java defaults.
 */
package com.fenvatia.aipim.d.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * 自定义dialog
 */
public class MyAlertProcessDialog extends Dialog {
    private Context mContext;
    private TextView contentMsg, cancelBtn;

    /**
     * Leaves content, both flags and the listener unset, so they stay null and false when initView
     * reads them.
     */
    public MyAlertProcessDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public MyAlertProcessDialog(Context context, String content,
            boolean cancelable, boolean canceledOnTouchCancelale,
            OnMyAlertProcessDialogClickListener onMyAlertProcessDialogClickListener) {
        super(context);
        this.mContext = context;
        this.content = content;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertProcessDialogClickListener = onMyAlertProcessDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_process_dialog);
        WindowManager windowManager = this.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 90% of the default display width, so a 1080 px display gives 972 px; the height
        // follows the content.
        lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
        this.getWindow().setAttributes(lp);
        initView();
    }

    private void initView() {
        contentMsg = (TextView) this.findViewById(R.id.d_content);
        cancelBtn = (TextView) this.findViewById(R.id.d_cancel_btn);
        String str_cancel = mContext.getResources().getString(
                R.string.d_cancel_but);// "取消";
        // The label from resources is trimmed and upper-cased, which changes only letters that
        // have case, so the Chinese text stays as it is.
        cancelBtn.setText(str_cancel.trim().toUpperCase());
        this.contentMsg.setText(content);
        this.cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button only calls the listener and does not dismiss the dialog itself, so
                // closing it is left to the listener.
                onMyAlertProcessDialogClickListener.onCancel();
            }
        });

        this.setCancelable(cancelable);
        // cancelable controls the back key and canceledOnTouchOutside controls taps outside the
        // window; both are applied every time onCreate runs.
        this.setCanceledOnTouchOutside(canceledOnTouchCancelale);
        /**
         * 将window的背景设置成一张空图片，使window的背景变成透明状态
         */
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Set only by the five-argument constructor and read in initView, after the layout has been
     * inflated.
     */
    private String content;
    private boolean cancelable;
    private boolean canceledOnTouchCancelale;

    private OnMyAlertProcessDialogClickListener onMyAlertProcessDialogClickListener;

    public interface OnMyAlertProcessDialogClickListener {
        public void onCancel();
    }
}
