/*
 * Builds the account popup, which shows the current user id and nickname and offers settings,
 * change password and logout. Logout shows an uncancellable progress dialog and, on a worker
 * thread, stops CoreService, logs out of IMManager, clears the registered handlers, sets the
 * logout flag and blanks the stored password; it then dismisses the dialog and finishes the
 * Activity on the UI thread. When IMApplication.mySelf has no nickname yet, the constructor
 * fetches the member info in the background, fills mySelf, and only then sets the two labels;
 * otherwise it sets them at once. The settings row goes through this class's own onClick, which
 * needs the context to be MainActivity.
 */
package com.fenvatia.imdemo.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.ui.SettingActivity;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

public class SelectPicPopupWindow extends PopupWindow implements
		android.view.View.OnClickListener {

	/**
	 * This holds the same Activity as the constructor parameter; stopService and the click
	 * handlers use this field, and they cast it to MainActivity for the settings and
	 * change-password rows.
	 */
	private Context context = null;
	private View mMenuView;
	private LinearLayout btnLogout;
	private TextView nickname;
	private TextView jid;
	private LinearLayout change_pwd;
	/**
	 * This value is used as the request code when the settings screen is started for a result.
	 */
	public static final int RESULT_CHANGE_PSW = 1001;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.w_bottomdialog, null);
		context.getWindowManager().getDefaultDisplay().getHeight();
		// The width is half the display plus 50 pixels, the same as the add menu, e.g. 720 wide
		// gives 410.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		btnLogout = (LinearLayout) mMenuView
				.findViewById(R.id.ll_btn_logout);
		mMenuView.findViewById(R.id.ll_setting).setOnClickListener(this);
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// Exceptions from building the dialog or starting the thread are swallowed; the
				// worker's own steps run outside this try.
				try {
					final ProgressDialog pd = new ProgressDialog(context);
					pd.setMessage(context.getResources().getString(
							R.string.main_activity_logining_out));
					pd.setCancelable(false);
					pd.show();
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// The background service is stopped before the IM logout runs, then
							// handlers are cleared.
							stopService();
							IMManager.getImManager().loginOut();
							HandlerUnit.clear();
							// The logout flag and the empty saved password stay in preferences
							// after the Activity finishes.
							SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
							SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									pd.dismiss();
									// Finishing the host Activity happens only after every logout
									// step above has returned.
									context.finish();
								}
							});
						}
					}).start();
				} catch (Exception e) {

				}
			}
		});
		nickname = (TextView) mMenuView.findViewById(R.id.tv_nickname);
		jid = (TextView) mMenuView.findViewById(R.id.tv_jid);
		// An empty nickname is taken to mean the profile has not been loaded yet.
		if (StringUtil.isEmpty(IMApplication.mySelf
				.getNickName())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
					String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
					// This call blocks on the worker thread; a null result leaves mySelf
					// unchanged, so the nickname label then shows an empty string.
					EnterpriseStaff es = EnterpriseController.getInstance()
							.getMemberInfo(entid, pwd);
					if (es != null) {
						IMApplication.mySelf
								.setUserId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME));
						IMApplication.mySelf
								.setPassWord(pwd);
						IMApplication.mySelf.setEMail(es
								.getEMail());
						IMApplication.mySelf.setNickName(es
								.getNickName());
						IMApplication.mySelf.setEntId(es
								.getEntId());
						IMApplication.mySelf.setAipimId(es
								.getAipimId());
						IMApplication.mySelf.setAipimPwd(es
								.getAipimPwd());

					}
					// The labels are updated on the UI thread whether or not the fetch succeeded.
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// An empty saved user name is shown as an empty string.
							jid.setText(StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME)) ? ""
									: SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME));
							
							nickname.setText(StringUtil.isEmpty(IMApplication.mySelf
									.getNickName()) ? "" : IMApplication.mySelf
									.getNickName());
						}
					});
					
				}
			}).start();
		} else {
			// When the profile is already loaded, the labels are filled at once on the calling
			// thread.
			jid.setText(StringUtil.isEmpty(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME)) ? ""
					: SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME));
			nickname.setText(StringUtil.isEmpty(IMApplication.mySelf
					.getNickName()) ? "" : IMApplication.mySelf
					.getNickName());
		}
		change_pwd = (LinearLayout) mMenuView.findViewById(R.id.change_pwd);
		change_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				((MainActivity) context).showDialog(MainActivity.DIALOG_CHANGE_PWD);
			}
		});

		this.setContentView(mMenuView);
		this.setWidth(w / 2 + 50);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		this.setBackgroundDrawable(dw);

	}

	private void stopService() {
		// The intent is built with the application context, but the stop request goes through the
		// Activity.
		Intent intent = new Intent(IMApplication.context, CoreService.class);
		context.stopService(intent);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Only the settings row is routed here; any other id is ignored.
		switch (v.getId()) {

		case R.id.ll_setting:
			intent = new Intent(context, SettingActivity.class);
			((MainActivity)context).startActivityForResult(intent, RESULT_CHANGE_PSW);
			dismiss();
			break;
		default:
			break;
		}

	}

}
