package com.fenvatia.imdemo.view.subemployeedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled list of subordinates by name. A tap hands the tapped position to the listener and then
 * closes the dialog; Back closes it without a choice.
 */
public class SubemployeeListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private String mTitle;
	private List<Underling> mList;
	private OnSubemployeeListDialogCallBackListener mListener;

	public SubemployeeListDialog(Context context, List<Underling> list,
			OnSubemployeeListDialogCallBackListener listener, int theme, String title) {
		super(context, theme);
		mContext = context;
		mList = list;
		mListener = listener;
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> names = new ArrayList<String>();
		for (Underling item : mList) {
			names.add(item.getName());
		}
		DialogUtil.setListContentView(this, mContext, mTitle, names, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onSubemployeeListDialogItemClick(position);
		dismiss();
	}
}
