package com.fenvatia.imdemo.view.approvedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.view.dialog.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled list of approval type names. A tap hands the tapped position to the listener and then
 * closes the dialog; Back closes it without a choice.
 */
public class EventTypeListDialog extends Dialog implements AdapterView.OnItemClickListener {

	private Context mContext;
	private String mTitle;
	private List<EventTypeModel> mList;
	private OnEventTypeMenuListDialogCallBackListener mListener;

	public EventTypeListDialog(Context context, List<EventTypeModel> list,
			OnEventTypeMenuListDialogCallBackListener listener, int theme, String title) {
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
		for (EventTypeModel item : mList) {
			names.add(item.getName());
		}
		DialogUtil.setListContentView(this, mContext, mTitle, names, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mListener.onMenuListDialogItemClick(position);
		dismiss();
	}
}
