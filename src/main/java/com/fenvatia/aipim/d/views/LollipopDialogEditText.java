/*
 * Shows a dialog with a title, a hint line, an editable text field and cancel/confirm buttons, and
 * reports the choice to a caller-supplied listener. The constructors only store values. onCreate
 * sizes the window, and initView binds the values to the layout views and wires the buttons.
 * Confirm passes the field's text to the listener and dismisses only when isCancelDialogInside is
 * true, so a caller can keep the dialog open to reject the input.
 */
package com.fenvatia.aipim.d.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvatia.entcc.R;

/**
 * 带输入框的对话框
 */
public class LollipopDialogEditText extends Dialog {

    private Context mContext;
    private TextView  syncTitle;
    private TextView syncContent;
    private TextView syncCancel;
    private TextView syncConfirm;
    private String title;
    private String hint;
    private String content;
    private boolean cancelable;
    private boolean canceledOnTouchCancelale;
    private OnLollipopDialogEditTextClickListener onMyAlertDialogClickListener;
    private EmojiEditText et;
    /**
     * Defaults to true. Only the eight-argument constructor can set it to false.
     */
    private boolean isCancelDialogInside = true;

    /**
     * Sets no other field, so title, hint, content and listener stay null.
     */
    public LollipopDialogEditText(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * @param context
     * @param title                          标题
     * @param edittextHint                   编辑文本框的提示文本
     * @param edittextContent                编辑文本框的内容
     * @param cancelable                     系统Dialog api
     * @param canceledOnTouchCancelale       系统Dialog api
     * @param onMyAlertDialogClickListener
     */
    public LollipopDialogEditText(Context context, String title, String edittextHint,String edittextContent, boolean cancelable,
                                  boolean canceledOnTouchCancelale, OnLollipopDialogEditTextClickListener onMyAlertDialogClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.hint = edittextHint;
        this.content = edittextContent;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
    }

    public LollipopDialogEditText(Context context, String title,String edittextHint,String edittextContent, boolean cancelable,
                                  boolean canceledOnTouchCancelale, OnLollipopDialogEditTextClickListener onMyAlertDialogClickListener,
                                  boolean isCancelDialogInside) {
        super(context);
        mContext = context;
        this.title = title;
        this.hint = edittextHint;
        this.content = edittextContent;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
        this.isCancelDialogInside = isCancelDialogInside;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_dialog_edittext);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 90% of the display width, truncated, so 1080 gives 972. Height follows the
        // content.
        params.width = (int) (d.getWidth() * 0.9);
        // getAttributes returns a WindowManager.LayoutParams, so the modified object is cast back
        // to that type to be applied.
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        syncTitle = (TextView) findViewById(R.id.d_cancel_sync_title);
        syncContent = (TextView) findViewById(R.id.d_cancel_sync_content);
        syncCancel = (TextView) findViewById(R.id.d_sync_cancel_btn);
        syncConfirm = (TextView) findViewById(R.id.d_sync_confirm_btn);
        String cancelText = mContext.getString(R.string.d_cancel_but);
        String confirmText = mContext.getString(R.string.d_confirm_but);
        // Labels are trimmed and upper-cased in the default locale, so " ok " shows as "OK".
        syncCancel.setText(cancelText.trim().toUpperCase());
        syncConfirm.setText(confirmText.trim().toUpperCase());
        syncTitle.setText(title);
        // The hint string serves as both the content line and the field's hint.
        syncContent.setText(hint);
        et = (EmojiEditText) findViewById(R.id.new_groupname);
        et.setHint(hint);
        et.setText(content);
        // Places the cursor after the preset text. content must not be null here.
        et.setSelection(content.length());
        syncCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before the dialog is dismissed.
                onMyAlertDialogClickListener.onCancel();
                dismiss();
            }
        });
        syncConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyAlertDialogClickListener.onConfrim(et.getText().toString());
                // When this is false, the dialog stays open after confirm and the caller must
                // dismiss it.
                if (isCancelDialogInside) {
                    dismiss();
                }

            }
        });
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchCancelale);
        // 设置背景
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    public interface OnLollipopDialogEditTextClickListener {
        void onCancel();

        void onConfrim(String groupId);
    }

}
