/*
 * A dialog offers two rows and passes the chosen code to a MyMenuDialogListener before closing.
 * onCreate sets the layout, sizes the window to the display, then wires both rows to onClick.
 * onClick maps the clicked row to GALLERY or PHOTO_MACHINE.
 */
package com.fenvatia.imdemo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;

public class TypeChooseDiloag extends Dialog implements android.view.View.OnClickListener {


	public static final int GALLERY = 1;
    public static final int PHOTO_MACHINE = 2;

    private Context mContext;
    private MyMenuDialogListener listener;
	
	public TypeChooseDiloag(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Only this constructor stores the listener that onClick calls, and theme is handed straight
	 * to Dialog.
	 */
	public TypeChooseDiloag(Context context,MyMenuDialogListener listenter,int theme) {
		super(context,theme);
		mContext = context;
		listener = listenter;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type_menu);
		//得到窗口管理器
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		//指定dialog的宽度
		lp.width = display.getWidth() - DensityUtil.dip2px(mContext, 32);
		//指定dialog的高度：WRAP_CONTENT，按内容自适应
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The edited attributes must be set back for the size to apply. For example, if the 32 dp
		// margin converts to 96 px, a 1080 px display gives a 984 px wide dialog.
		getWindow().setAttributes(lp);
		
		// The row views exist only after setContentView, so listeners are attached last.
		initView();
	}
	
	
	private void initView()
	{
		findViewById(R.id.ll_logout_current_account).setOnClickListener(this);
		findViewById(R.id.ll_close_enter_cc).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// The account row reports GALLERY and the other row PHOTO_MACHINE. The listener runs
			// before dismiss().
			case R.id.ll_logout_current_account:
				listener.processResult(GALLERY);
				TypeChooseDiloag.this.dismiss();
				break;
			case R.id.ll_close_enter_cc:
				listener.processResult(PHOTO_MACHINE);
				TypeChooseDiloag.this.dismiss();
				break;
		}
	}
}
