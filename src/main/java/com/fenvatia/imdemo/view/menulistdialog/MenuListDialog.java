package com.fenvatia.imdemo.view.menulistdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatia.imdemo.view.dialog.DialogUtil;

import java.util.List;

/**
 * Titled list of strings. A tap hands the tapped string to the listener and then closes the
 * dialog; Back closes it without a choice.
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
		DialogUtil.setListContentView(this, mContext, mTitle, mList, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onMenuListDialogItemClick(mList.get(position));
		dismiss();
	}
}
