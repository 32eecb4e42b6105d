/*
 * Shows a four-option menu dialog and reports the picked option to a ScheduleMenuDialogListener.
 * The constructor stores the listener and context. onCreate inflates the layout, sizes the window
 * to nearly the display width and wires the four text views to onClick. onClick maps the clicked
 * view to one of the listener's constants, calls processResult, then dismisses.
 */
package com.fenvatia.imdemo.view.schedulemenudialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

public class ScheduleMenuDialog extends Dialog implements View.OnClickListener{
    private ScheduleMenuDialogListener mListener;
    private Context mContext;
    public ScheduleMenuDialog(Context context,ScheduleMenuDialogListener listener,int theme) {
        super(context, theme);
        mListener = listener;
        mContext = context;
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_menu_dialog);
        // mContext, not the dialog, supplies the WindowManager and the density conversion; width
        // is the display width less DensityUtil.dip2px(mContext, 32), e.g. 1080 - 96 = 984 when
        // that call returns 96.
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay();  
        WindowManager.LayoutParams p = getWindow().getAttributes();

        p.width = d.getWidth() - DensityUtil.dip2px(mContext, 32);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        // initUI must follow setContentView, since findViewById searches the inflated layout.
        initUI();
    }
    
    private void initUI(){
        findViewById(R.id.dialog_tv_activity).setOnClickListener(this);
        findViewById(R.id.dialog_tv_date).setOnClickListener(this);
        findViewById(R.id.dialog_tv_meeting).setOnClickListener(this);
        findViewById(R.id.dialog_tv_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids outside the four options fall through to default and leave the dialog open.
        switch (v.getId()) {
        case R.id.dialog_tv_meeting:
            mListener.processResult(ScheduleMenuDialogListener.MEETING);
            dismiss();
            break;
        case R.id.dialog_tv_date:
            mListener.processResult(ScheduleMenuDialogListener.DATE);
            dismiss();
            break;
        case R.id.dialog_tv_activity:
            mListener.processResult(ScheduleMenuDialogListener.ACTIVITY);
            dismiss();
            break;
        case R.id.dialog_tv_other:
            mListener.processResult(ScheduleMenuDialogListener.OTHER);
            dismiss();
            break;

        default:
            break;
        }
        
    }

}
