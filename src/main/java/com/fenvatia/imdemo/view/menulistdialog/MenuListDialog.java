package com.fenvatia.imdemo.view.menulistdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.MaxHeighEnableListView;

import java.util.List;

/**
 * Titled list of strings (dialog_menu_list, one tag_list_item row a string). A tap hands the
 * tapped string to the listener and then closes the dialog; Back closes it without a choice.
 */
public class MenuListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private String mTitle;
	private List<String> mList;
	private OnMenuListDialogCallBackListener mListener;

	public MenuListDialog(Context context, List<String> list, OnMenuListDialogCallBackListener listener,
			int theme, String title) {
		super(context, theme);
		mContext = context;
		mList = list;
		mListener = listener;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MaxHeighEnableListView listView = setListContentView(this, R.layout.dialog_menu_list,
				R.id.lv_dialog_menue_list, 200);
		((TextView) findViewById(R.id.dialog_tv_title)).setText(mTitle);
		listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.tag_list_item, R.id.tv_tag_name, mList));
		listView.setOnItemClickListener(this);
	}

	/**
	 * Shows layout in dialog without a title bar, the screen width less 32dp wide; its list
	 * listId scrolls within the screen height less margin dp.
	 */
	public static MaxHeighEnableListView setListContentView(Dialog dialog, int layout, int listId, int margin) {
		Context context = dialog.getContext();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 32);
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(p);

		MaxHeighEnableListView listView = (MaxHeighEnableListView) dialog.findViewById(listId);
		listView.setListViewHeight(context.getResources().getDisplayMetrics().heightPixels
				- DensityUtil.dip2px(context, margin));
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		onItemChosen(position);
		dismiss();
	}

	/**
	 * Hands the tapped string to the listener; a list of other items hands on its position.
	 */
	protected void onItemChosen(int position) {
		mListener.onMenuListDialogItemClick(mList.get(position));
	}
}
