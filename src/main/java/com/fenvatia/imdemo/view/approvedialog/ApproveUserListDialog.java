package com.fenvatia.imdemo.view.approvedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.approve.model.ApproveUser;
import com.fenvatia.imdemo.view.MaxHeighEnableListView;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Multiple choice of approvers. The list opens with each user's isCheck flag ticked. Confirm
 * writes the ticks back into the isCheck flags of the given users and then calls the callback,
 * which reads the flags; Cancel and Back leave the flags as they were.
 */
public class ApproveUserListDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private List<ApproveUser> mList;
	private String mTitle;
	private ApproveUserDialogCallBack mCallBack;
	private ListView mListView;

	public ApproveUserListDialog(Context context, List<ApproveUser> list, int theme, String title,
			ApproveUserDialogCallBack callBack) {
		super(context, theme);
		mContext = context;
		mList = list;
		mTitle = title;
		mCallBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MaxHeighEnableListView listView = MenuListDialog.setListContentView(this, R.layout.dialog_approve_user_list,
				R.id.lv_approve_user, 250);
		((TextView) findViewById(R.id.tv_approve_user_title)).setText(mTitle);
		findViewById(R.id.btn_approve_user_ok).setOnClickListener(this);
		findViewById(R.id.btn_approve_user_cancel).setOnClickListener(this);

		List<String> names = new ArrayList<String>();
		for (ApproveUser user : mList) {
			names.add(user.getName());
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_multiple_choice, names));
		for (int i = 0; i < mList.size(); i++) {
			listView.setItemChecked(i, mList.get(i).isCheck);
		}
		mListView = listView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_approve_user_ok:
			for (int i = 0; i < mList.size(); i++) {
				mList.get(i).isCheck = mListView.isItemChecked(i);
			}
			if (mCallBack != null) {
				mCallBack.onApproveUserCheckCallBack();
			}
			dismiss();
			break;
		case R.id.btn_approve_user_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Called after Confirm has written the choice into the users' isCheck flags.
	 */
	public interface ApproveUserDialogCallBack {
		public void onApproveUserCheckCallBack();
	}
}
