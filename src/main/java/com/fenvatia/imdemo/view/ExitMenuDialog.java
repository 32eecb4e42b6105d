/*
 * Shows a dialog with two rows: log out of the current account, or exit the application. The
 * choice goes to MyMenuDialogListener.processResult as LOGOUT_CURRENT_ACCOUNT or EXIT_APPLICATION,
 * and the dialog then closes. In onCreate the window is sized to the screen width less 32dp before
 * the rows are wired.
 */
package com.fenvatia.imdemo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;

public class ExitMenuDialog extends Dialog implements View.OnClickListener {
	public static final int LOGOUT_CURRENT_ACCOUNT = 1;
	public static final int EXIT_APPLICATION = 2;
	
    private Context mContext;
    private MyMenuDialogListener listener;
    


    /**
     * dialog is a theme resource id handed to the Dialog constructor.
     */
    public ExitMenuDialog(Context context, MyMenuDialogListener listenter, int dialog) {
        super(context, dialog);
        this.mContext = context;
        this.listener = listenter;
    }
    /**
     * This constructor leaves listener null, so clicks only close the dialog; that is why onClick
     * checks for null.
     */
    public ExitMenuDialog(Context context) {
        super(context);
        this.mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit_menu);
        
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE); 
        Display display = wm.getDefaultDisplay();
        WindowManager.LayoutParams lp=getWindow().getAttributes();    
        lp.width= display.getWidth() - DensityUtil.dip2px(mContext, 32);//设置窗口宽度  
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp); 
        
        initView();
    }

    private void initView() {
    	findViewById(R.id.ll_logout_current_account).setOnClickListener(this);
    	findViewById(R.id.ll_close_enter_cc).setOnClickListener(this);
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_logout_current_account: //注销当前用户
			// Reports the choice before dismissing, so the listener runs while the dialog is still
			// showing.
			if (listener != null) {
				listener.processResult(LOGOUT_CURRENT_ACCOUNT);
			}
			dismiss();
			break;
			
		case R.id.ll_close_enter_cc: //退出应用
			if (listener != null) {
				listener.processResult(EXIT_APPLICATION);
			}
			dismiss();
			break;

		default:
			break;
		}
	}
}
