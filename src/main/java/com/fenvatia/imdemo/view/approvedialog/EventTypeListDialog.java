package com.fenvatia.imdemo.view.approvedialog;

import android.content.Context;

import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled list of approval type names. A tap hands the tapped position to the listener and then
 * closes the dialog; Back closes it without a choice.
 */
public class EventTypeListDialog extends MenuListDialog {

	private OnEventTypeMenuListDialogCallBackListener mListener;

	public EventTypeListDialog(Context context, List<EventTypeModel> list,
			OnEventTypeMenuListDialogCallBackListener listener, int theme, String title) {
		super(context, names(list), null, theme, title);
		mListener = listener;
	}

	private static List<String> names(List<EventTypeModel> list) {
		List<String> names = new ArrayList<String>();
		for (EventTypeModel item : list) {
			names.add(item.getName());
		}
		return names;
	}

	@Override
	protected void onItemChosen(int position) {
		mListener.onMenuListDialogItemClick(position);
	}
}
