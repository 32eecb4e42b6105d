/*
 * Shows a confirm dialog with a title, a message and two buttons, and tells a listener which
 * button was pressed. The constructors store different sets of options: custom button texts,
 * whether the cancel button shows, and whether the default labels are yes/no instead of
 * cancel/confirm. onCreate removes the title bar, sizes the window to 90% of the display width and
 * calls initView. initView picks the default labels, applies any custom texts over them, wires
 * both buttons to dismiss and then notify the listener, and shows or hides the cancel button.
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

public class MyAlertDialog extends Dialog {

    private Context mContext;

    private TextView syncTitle;
    private TextView syncContent;
    private TextView syncCancel;
    private TextView syncConfirm;
    private String title;
    private String content;
    /**
     * Only the eight-argument constructor sets these. When non-empty, they replace the default
     * labels.
     */
    private String leftButtonText;
    private String rightButtonText;
    private boolean cancelable;
    private boolean canceledOnTouchCancelale;
    private OnMyAlertDialogClickListener onMyAlertDialogClickListener;

    //isEnableCancle控制是否显示取消按钮；flag为true时按钮文字使用是/否
    private boolean isEnableCancle = true;
    /**
     * Selects the yes/no default labels over cancel/confirm. Only the constructor that takes flag
     * before the listener sets it.
     */
    private boolean flag = false;

    /**
     * Stores only the context, so title, content and listener stay null.
     */
    public MyAlertDialog(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * @param context
     * @param title                        标题
     * @param content                      内容
     * @param leftButtonText               左边按钮的text
     * @param rightButtonText              右边按钮的text
     * @param cancelable                   系统Dialog api
     * @param canceledOnTouchCancelale     系统Dialog api
     * @param onMyAlertDialogClickListener
     */
    public MyAlertDialog(Context context, String title, String content, String leftButtonText, String rightButtonText, boolean cancelable,
                         boolean canceledOnTouchCancelale, OnMyAlertDialogClickListener onMyAlertDialogClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.content = content;
        this.leftButtonText = leftButtonText;
        this.rightButtonText = rightButtonText;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
    }

    /**
     * @param context
     * @param title
     * @param content
     * @param cancelable
     * @param canceledOnTouchCancelale
     */
    public MyAlertDialog(Context context, String title, String content,
                         boolean cancelable,
                         boolean canceledOnTouchCancelale,
                         OnMyAlertDialogClickListener onMyAlertDialogClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.content = content;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
    }

    /**
     * The last argument can hide the cancel button. The labels stay cancel/confirm.
     */
    public MyAlertDialog(Context context, String title, String content,
                         boolean cancelable,
                         boolean canceledOnTouchCancelale,
                         OnMyAlertDialogClickListener onMyAlertDialogClickListener,
                         boolean isEnableCancle) {
        super(context);
        mContext = context;
        this.title = title;
        this.content = content;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
        this.isEnableCancle = isEnableCancle;

    }

    /**
     * @param context
     * @param title
     * @param content
     * @param cancelable
     * @param canceledOnTouchCancelale
     * @param flag                     为true时按钮文字使用是/否
     */
    public MyAlertDialog(Context context, String title, String content,
                         boolean cancelable,
                         boolean canceledOnTouchCancelale, boolean flag,
                         OnMyAlertDialogClickListener onMyAlertDialogClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        this.content = content;
        this.cancelable = cancelable;
        this.canceledOnTouchCancelale = canceledOnTouchCancelale;
        this.onMyAlertDialogClickListener = onMyAlertDialogClickListener;
        this.flag = flag;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request has to come before setContentView, because features cannot be
        // requested once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_cancel_sync_dialog);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 90% of a 720-pixel-wide display gives a 648-pixel dialog. The height wraps the content.
        params.width = (int) (d.getWidth() * 0.9);
        // getAttributes yields a WindowManager.LayoutParams, so the cast is needed to pass the
        // changed object back.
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
        String cancelText;
        String confirmText;
        // Default labels are chosen first and custom texts then override them. With flag true and
        // leftButtonText "later", the left button shows LATER and the right button shows the
        // upper-cased yes resource.
        if (flag) {
            cancelText = mContext.getResources().getString(R.string.d_no_but_text);
            confirmText = mContext.getResources().getString(R.string.d_yes_but_text);
        } else {
            cancelText = mContext.getResources().getString(R.string.d_cancel_but);
            confirmText = mContext.getResources().getString(R.string.d_confirm_but);
        }
        // Trimming and upper-casing use the default locale, so " ok " shows as "OK".
        syncCancel.setText(cancelText.trim().toUpperCase());
        syncConfirm.setText(confirmText.trim().toUpperCase());
        // A null or empty custom text keeps the default label.
        if (leftButtonText != null && !"".equals(leftButtonText)) {
            syncCancel.setText(leftButtonText.trim().toUpperCase());
        }
        if (rightButtonText != null && !"".equals(rightButtonText)) {
            syncConfirm.setText(rightButtonText.trim().toUpperCase());
        }
        syncTitle.setText(title);
        syncContent.setText(content);
        syncCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss before calling back. The listener must be non-null or the
                // click throws after dismissal.
                dismiss();
                onMyAlertDialogClickListener.onCancel();
            }
        });
        syncConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                onMyAlertDialogClickListener.onConfrim();
            }
        });
        // These apply the system rules for the back key and for taps outside the window.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchCancelale);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        // GONE removes the cancel button from the layout, not just from view.
        if (isEnableCancle == true) {
            findViewById(R.id.d_sync_cancel_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.d_sync_cancel_btn).setVisibility(View.GONE);
        }
    }

    public interface OnMyAlertDialogClickListener {
        void onCancel();

        void onConfrim();
    }

}
