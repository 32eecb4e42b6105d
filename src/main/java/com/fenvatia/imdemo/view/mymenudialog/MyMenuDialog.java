/*
 * Shows an action menu as a dialog whose copy, forward, delete and more entries each report a
 * result code to a MyMenuDialogListener and then dismiss. onCreate sets the content layout and
 * sizes the window. It then runs initView, which looks up the entry views, wires them to onClick
 * and sets the title passed to the constructor. enableCopy and enableForwarding show or hide an
 * entry together with its bottom-line image. They work only after onCreate has assigned those
 * views.
 */
package com.fenvatia.imdemo.view.mymenudialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

public class MyMenuDialog extends Dialog implements View.OnClickListener
{
    /**
     * Receives the result code in onClick. The one-argument constructor leaves it null, so clicks
     * then only dismiss.
     */
    private MyMenuDialogListener mListener;
    
    private Context mContext;
    
    /**
     * Text that initView puts into the title view; it stays null with the one-argument
     * constructor.
     */
    private String mTitle;
    
    private ImageView ivCopyBottomLine;
    
    private ImageView ivForwardingBottomLine;
    
    // 复制的TextView
    private TextView tvCopy;
    
    // 转发的TextView
    private TextView tvForwarding;
    
    // 判断复制是否启用
    private boolean isCopyEnable = true;
    
    // 判断转发是否启用
    private boolean isForwardingEnable = false;
    
    /**
     * Result codes handed to MyMenuDialogListener.processResult, one per menu entry.
     */
    public static final int DELETE = 1; //删除
    
    public static final int MORE = 2; //更多
    
    public static final int SEND_TO_OTHER = 3; //转发
    
    public static final int COPY = 4; //复制
    
    public MyMenuDialog(Context context)
    {
        super(context);
        mContext = context;
    }
    
    /**
     * theme goes to Dialog as its theme resource. The listener and title are only stored here;
     * they are used once onCreate runs initView.
     */
    public MyMenuDialog(Context context, MyMenuDialogListener listener, int theme, String title)
    {
        super(context, theme);
        mListener = listener;
        mContext = context;
        mTitle = title;
    }
    
    /**
     * 用于启用和禁用复制
     * 
     * @param isEnable 传入
     *            true为启用 false为禁用
     */
    public void enableCopy(boolean isEnable)
    {
        // tvCopy and ivCopyBottomLine stay null until onCreate has called initView, so this must
        // run after onCreate. Hiding uses GONE, so the entry and its line take no space.
        if (isEnable)
        {
            tvCopy.setVisibility(View.VISIBLE);
            ivCopyBottomLine.setVisibility(View.VISIBLE);
            isCopyEnable = true;
        }
        else
        {
            tvCopy.setVisibility(View.GONE);
            ivCopyBottomLine.setVisibility(View.GONE);
            isCopyEnable = false;
        }
    }
    
    /**
     * 用于启用和禁用转发
     * 
     * @param isEnable 传入
     *            true为启用 false为禁用
     */
    public void enableForwarding(boolean isEnable)
    {
        // Same rule as enableCopy: the forwarding views exist only after onCreate.
        if (isEnable)
        {
            tvForwarding.setVisibility(View.VISIBLE);
            ivForwardingBottomLine.setVisibility(View.VISIBLE);
            isForwardingEnable = true;
        }
        else
        {
            tvForwarding.setVisibility(View.GONE);
            ivForwardingBottomLine.setVisibility(View.GONE);
            isForwardingEnable = false;
        }
    }
    
    /**
     * Needs the content view that onCreate sets first, because every lookup here reads that
     * layout. Delete and more get click listeners but no fields, so no method here hides them.
     */
    public void initView()
    {
        tvCopy = (TextView)findViewById(R.id.dialog_tv_copy);
        tvCopy.setOnClickListener(this);
        ivCopyBottomLine = (ImageView)findViewById(R.id.dialog_iv_bottom_line);
        ivForwardingBottomLine = (ImageView)findViewById(R.id.dialog_iv_send_to_other_bottom_line);
        findViewById(R.id.dialog_tv_del).setOnClickListener(this);
        findViewById(R.id.dialog_tv_more).setOnClickListener(this);
        tvForwarding = (TextView)findViewById(R.id.dialog_tv_send_to_other);
        tvForwarding.setOnClickListener(this);
        TextView tvTitle = (TextView)findViewById(R.id.dialog_tv_title);
        tvTitle.setText(mTitle);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView runs, since its lookups read it.
        setContentView(R.layout.dialog_chat_menu);
        WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window width is the default display width less DensityUtil.dip2px(mContext, 32). For
        // example, a 1080-pixel display with a 96-pixel result gives a 984-pixel dialog. Height
        // wraps the content.
        lp.width = display.getWidth() - DensityUtil.dip2px(mContext, 32);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initView();
    }
    
    @Override
    public void onClick(View v)
    {
        // Other ids are ignored. Each handled option notifies the listener, if one is set, before dismissing.
        switch (v.getId())
        {
            case R.id.dialog_tv_copy:
                if (mListener != null) mListener.processResult(COPY);
                dismiss();
                break;
            case R.id.dialog_tv_send_to_other:
                if (mListener != null) mListener.processResult(SEND_TO_OTHER);
                dismiss();
                break;
            case R.id.dialog_tv_del:
                if (mListener != null) mListener.processResult(DELETE);
                dismiss();
                break;
            case R.id.dialog_tv_more:
                if (mListener != null) mListener.processResult(MORE);
                dismiss();
                break;
            default:
                break;
        }
        
    }
}
