/*
 * Lets the user choose which of their other friends hold a permission tied to the contact passed
 * in the intent, then saves that choice. The checklist is built from MainActivity.friendsInfos,
 * leaving out the contact itself. getAuthUserList then fetches the current holders on a worker
 * thread and ticks the matching rows. Saving sends the same list, with its checked flags, on
 * another worker thread. Results and timeouts are posted back to the UI thread, and all of them
 * share one mLoadingDialog reference.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.d.adapter.AuthorityAdapter;
import com.fenvatia.aipim.d.control.AuthSettingController;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.vo.UserVo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class AuthorityDetailActivity extends Activity implements View.OnClickListener{

	private TextView title;
	private LinearLayout saveBtn;
	private ListView authorityUserListView;
	/**
	 * Shared by the adapter, the row-click toggle, the fetch that marks existing holders and the
	 * save call; each entry's checked flag is the state that gets saved.
	 */
	private List<UserVo> list = new ArrayList<UserVo>();
	private AuthorityAdapter authorityAdapter;
	private FriendInfo fi;
	private MyAlertDialog myAlertDialog;
	private LoadingDialog mLoadingDialog;
	private MyProgressBarDialog wtdialog;
	/**
	 * Set to 0 when the caller's "fromWhere" extra is "docmatter" and 1 for anything else,
	 * including a missing extra; it is passed to both the fetch and the save call.
	 */
	private int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission_detail);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.ll_permission_detail_back_btn).setOnClickListener(this);
		title = (TextView)findViewById(R.id.tv_permission_detail_title);
		saveBtn = (LinearLayout)findViewById(R.id.d_save_image_btn_layout);
		saveBtn.setOnClickListener(this);
		authorityUserListView = (ListView)findViewById(R.id.lv_authority_user);
	}

	private void initData() {
		// The contact whose permissions are edited; only the part of its user id before "@" is
		// sent to the controller.
		fi = getIntent().getParcelableExtra("user");
		String fromWhere = getIntent().getStringExtra("fromWhere");
		if ("docmatter".equals(fromWhere)) {
			type = 0;
		} else {
			type = 1;
		}
		if (fi != null) {
			title.setText(new StringBuilder(String.valueOf(fi.getName())).append(getString(R.string.permission_detail_title)).toString());
		}
		// Users are compared by their full user string, so only an exact match with the edited
		// contact is left out of the checklist.
		for (FriendInfo f : MainActivity.friendsInfos) {
			if (!f.getUser().equals(fi.getUser())) {
				list.add(UserVo.from(f));
			}
		}
		authorityAdapter = new AuthorityAdapter(list, this, true);
		authorityUserListView.setAdapter(authorityAdapter);

		authorityUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap flips the row's checked flag in the shared list, and notifyDataSetChanged
				// redraws the rows from it.
				UserVo user = list.get(position);
				if (user.isChecked()) {
					user.setChecked(false);
				} else {
					user.setChecked(true);
				}
				authorityAdapter.notifyDataSetChanged();
			}
		});
		// Runs only after the adapter is set, because its result marks entries in list and then
		// refreshes the adapter.
		getAuthUserList();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_permission_detail_back_btn:
			finish();
			break;
		case R.id.d_save_image_btn_layout:
			if (!Utils.isMobileConnected(this)) {
				ToastUtil.showLollipopToast(getString(R.string.main_No_network), this);
				break;
			}
			// The dialog is created only when none is held; every completion path dismisses it and
			// nulls the field, so the next request creates a fresh one.
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this, getString(R.string.consumer_loading));
				mLoadingDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Blocking call on the worker thread; the id is cut at "@", so "u1@host" is
					// sent as "u1". A timeout shows its own toast through showTimeOut, and the
					// runOnUiThread block below still runs afterwards.
					final boolean isSaveSuccess = AuthSettingController.getInstance(AuthorityDetailActivity.this).saveAuthUserList(fi.getUser().split("@")[0],list,type, new HttpUtils.TimeOutCallBack() {

						@Override
						public void callBack() {
							showTimeOut(R.string.permission_save_fail);
						}
					});
					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog!=null && mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
							if (isSaveSuccess) {
								// A nonzero nbCount from the controller is formatted into
								// permission_save_tip and shown in a dialog whose button handlers
								// do nothing extra; a zero count gives a plain success toast.
								if (AuthSettingController.nbCount!=0) {
									String count = String.format(getString(R.string.permission_save_tip),AuthSettingController.nbCount);
									myAlertDialog = new MyAlertDialog(
											AuthorityDetailActivity.this,
											getString(R.string.reco_dialog_title),
											count, true, false,
											new MyAlertDialog.OnMyAlertDialogClickListener() {

												@Override
												public void onConfrim() {
												}

												@Override
												public void onCancel() {
												}
											}, false);
									myAlertDialog.show();
								}else {
									ToastUtil.showLollipopToast(getResources().getString(R.string.permission_save_success), AuthorityDetailActivity.this);
								}
							} else {
								// An errorCode of -11 from the controller selects a separate
								// failure message; every other failure shows the generic one.
								if (AuthSettingController.errorCode==-11) {
									ToastUtil.showLollipopToast(getResources().getString(R.string.permission_save_fail_1),AuthorityDetailActivity.this);
								}else {
									ToastUtil.showLollipopToast(getResources().getString(R.string.permission_save_fail), AuthorityDetailActivity.this);
								}
							}
						};
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void getAuthUserList() {
		if (!Utils.isMobileConnected(this)) {
			ToastUtil.showLollipopToast(getString(R.string.main_No_network), this);
		} else {
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(this, getString(R.string.consumer_loading));
				mLoadingDialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<UserVo> userList = AuthSettingController.getInstance(AuthorityDetailActivity.this).getAuthUserList(fi.getUser().split("@")[0],type, new HttpUtils.TimeOutCallBack() {

						@Override
						public void callBack() {
							showTimeOut(R.string.permission_get_data_fail);
						}
					});

					runOnUiThread(new Runnable() {
						public void run() {
							if (mLoadingDialog!=null && mLoadingDialog.isShowing()) {
								mLoadingDialog.dismiss();
								mLoadingDialog = null;
							}
							// A null or empty result leaves every row as it was.
							if (userList !=null && userList.size()>0) {
								// mark users that already have the permission
								for (UserVo uv : userList) {
									for (UserVo userV : list) {
										// Stored users carry the full "id@domain" form while the
										// fetched ones are compared as bare ids, so the local side
										// is cut at "@" first: local "u1@host" matches fetched
										// "u1".
										if (userV.getUser().split("@")[0].equals(uv.getUser())) {
											userV.setChecked(true);
										}
									}
								}
								authorityAdapter.notifyDataSetChanged();
							}
						};
					});
				}
			}).start();
		}	
	}
	
	/** A timeout callback runs on the worker thread, so the dialog and toast are posted to the UI thread. */
	private void showTimeOut(final int messageId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadingDialog!=null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
				ToastUtil.showLollipopToast(getResources().getString(messageId), AuthorityDetailActivity.this);
			}
		});
	}
}
