/*
 * Asks the user for a line of text in a dialog with a title, a hint line, an input field and
 * cancel/confirm buttons, then hands the result to a listener. The constructors just keep their
 * arguments. onCreate removes the title bar, sets the window width and calls initView, which fills
 * the views and attaches the button handlers. Confirm sends the typed text to onConfrim and closes
 * the dialog only if isCancelDialogInside is true, so the caller can leave it open after checking
 * the text.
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
public class LollipopDialogWithEditText extends Dialog {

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
    private OnLollipopDialogWithEditTextClickListener onMyAlertDialogClickListener;
    private EmojiEditText et;
    /**
     * True unless the eight-argument constructor passes false.
     */
    private boolean isCancelDialogInside = true;

    /**
     * Leaves title, hint, content and listener null, since only the context is stored.
     */
    public LollipopDialogWithEditText(Context context) {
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
    public LollipopDialogWithEditText(Context context, String title, String edittextHint, String edittextContent, boolean cancelable,
                                      boolean canceledOnTouchCancelale, OnLollipopDialogWithEditTextClickListener onMyAlertDialogClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.hint = edittextHint;
        this.content = edittextContent;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
    }

    public LollipopDialogWithEditText(Context context, String title, String edittextHint, String edittextContent, boolean cancelable,
                                      boolean canceledOnTouchCancelale, OnLollipopDialogWithEditTextClickListener onMyAlertDialogClickListener,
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
        // Requested after super.onCreate but before setContentView, which is the order window
        // features require.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_dialog_with_edittext);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog takes 90% of the display width with the fraction dropped, so 720 gives 648.
        // Its height wraps the content.
        params.width = (int) (d.getWidth() * 0.9);
        // The attributes object is a WindowManager.LayoutParams, so the cast is needed to hand it
        // back.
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
        // Labels are trimmed and upper-cased in the default locale, so " cancel " becomes
        // "CANCEL".
        syncCancel.setText(cancelText.trim().toUpperCase());
        syncConfirm.setText(confirmText.trim().toUpperCase());
        syncTitle.setText(title);
        // The same hint text fills both the content line and the field's hint.
        syncContent.setText(hint);
        et = (EmojiEditText) findViewById(R.id.new_groupname);
        et.setHint(hint);
        et.setText(content);
        // Moves the cursor to the end of the preset text. A null content fails here.
        et.setSelection(content.length());
        syncCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always notifies the listener first and then closes the dialog.
                onMyAlertDialogClickListener.onCancel();
                dismiss();
            }
        });
        syncConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onMyAlertDialogClickListener.onConfrim(et.getText().toString());
                // If this is false, the dialog remains shown after confirm until the caller
                // dismisses it.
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

    public interface OnLollipopDialogWithEditTextClickListener {
        void onCancel();

        void onConfrim(String groupName);
    }

}
