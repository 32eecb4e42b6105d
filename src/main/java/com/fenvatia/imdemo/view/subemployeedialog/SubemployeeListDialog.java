package com.fenvatia.imdemo.view.subemployeedialog;

import android.content.Context;

import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled list of subordinates by name. A tap hands the tapped position to the listener and then
 * closes the dialog; Back closes it without a choice.
 */
public class SubemployeeListDialog extends MenuListDialog {

	private OnSubemployeeListDialogCallBackListener mListener;

	public SubemployeeListDialog(Context context, List<Underling> list,
			OnSubemployeeListDialogCallBackListener listener, int theme, String title) {
		super(context, names(list), null, theme, title);
		mListener = listener;
	}

	private static List<String> names(List<Underling> list) {
		List<String> names = new ArrayList<String>();
		for (Underling item : list) {
			names.add(item.getName());
		}
		return names;
	}

	@Override
	protected void onItemChosen(int position) {
		mListener.onSubemployeeListDialogItemClick(position);
	}
}
