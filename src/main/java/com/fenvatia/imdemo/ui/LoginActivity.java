/*
 * Runs the login screen for the IM client, starting from the username and password fields and
 * ending either with a toast or with a handoff to MainActivity. doLogin checks input on the UI
 * thread and then does network work on a worker thread. A non-numeric account is bound first,
 * which yields the user id, enterprise id and password. A numeric account looks up its enterprises
 * and may ask the user to pick one. Both paths end in loginInThread, which logs in, loads the
 * member profile, saves it to shared preferences and restarts the background services. A separate
 * flow prompts for an account and sends a password-recovery request, possibly through the same
 * enterprise chooser.
 */
package com.fenvatia.imdemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.Enterprise.Enterprise;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.service.LocationSharedService;
import com.fenvatia.imdemo.service.OfflineCheckService;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.TimeCountUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.ClearEditText;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener{

	private Button btnLogin;

	private ClearEditText et_user;
	private ClearEditText et_password;
	private LinearLayout backLayout;
	/**
	 * One loading dialog at a time, shared by the login and recovery flows; the dialog is only
	 * dismissed on the UI thread.
	 */
	private LoadingDialog dialog = null;

	private String username;
	private String password;

	/**
	 * Holds the enterprise suffix (the entId from its first "#" onward), which is appended to the
	 * username to form the IM login name.
	 */
	private String chose_ent = "";
	private final int DIALOG_CHOSE_ENT = 1;
	private final int DIALOG_FINDPWD_CHOSE_ENT = 2;
	/**
	 * ents and entsName are filled in the same order, so a position in the chooser dialog picks
	 * the matching Enterprise; the recovery flow replaces both.
	 */
	private List<Enterprise> ents;
	private String[] entsName;
	/**
	 * The account typed for password recovery, kept so the recovery chooser can append the
	 * selected enterprise suffix to it.
	 */
	private String curUser;
	
	/**
	 * Written on the worker thread in loginInThread and read inside the runnable posted to the UI
	 * thread afterwards.
	 */
	boolean isLoginSuccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		btnLogin = (Button) findViewById(R.id.btn_login);

		// Login starts on the finger-up touch event rather than through onClick; btn_login has no
		// click listener and is not handled in the switch below.
		btnLogin.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") 
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					doLogin();
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the button still gets its normal
				// press and click handling.
				return false;
			}
		});
		findViewById(R.id.btn_reg).setOnClickListener(this);
		findViewById(R.id.rl_find_pwd).setOnClickListener(this);
		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);
		et_user = (ClearEditText) findViewById(R.id.et_user);
		et_password = (ClearEditText) findViewById(R.id.et_password);
		
		// Prefills the fields from the values a previous successful login saved; empty stored
		// values leave the fields as they are.
		String userid = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
		String pwd = SharedPreferenceUtil
				.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
		if (!StringUtil.isEmpty(userid)) {
			et_user.setText(userid);
		}
		if (!StringUtil.isEmpty(pwd)) {
			et_password.setText(pwd);
		}

	}

	/**
	 * Blocking; callers run it off the UI thread and leave the loading dialog showing. Every
	 * outcome ends by posting a runnable that dismisses that dialog, whether by success, a failed
	 * login, a missing profile or an exception.
	 */
	private void loginInThread(final String username, final String chose_ent, final String password) {
		try {
			TimeCountUtil.getInstance().setStartTime();
			FenvatiaLog.d("username==>"+username+"<>"+ chose_ent);
			// The IM account is username plus the enterprise suffix, so "1380000" with chose_ent
			// "#e1" logs in as "1380000#e1".
			isLoginSuccess = IMManager.getImManager().login(username + chose_ent,
					password);
			TimeCountUtil.getInstance().setEndTime();
			TimeCountUtil.getInstance().printTime("登录界面<>openfire(login)==>");
			if (!isLoginSuccess) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// An error code of 401 gets the wrong-account-or-password message; any
						// other failure gets the generic login-failed message.
						if (IMManager.getImManager().getErrCode() == 401) {
							Toast.makeText(
									LoginActivity.this,
									getResources().getString(
											R.string.err_account_pwd_error),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									LoginActivity.this,
									getResources().getString(
											R.string.login_activity_login_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				// Runs on the worker thread right after the toast is posted. isLoginSuccess is
				// false here, so the final runnable only dismisses the dialog.
				IMManager.getImManager().loginOut();
			} else {// 登录成功
				TimeCountUtil.getInstance().setStartTag();
				EnterpriseStaff es = EnterpriseController.getInstance()
						.getMemberInfo(username + chose_ent, password);
				TimeCountUtil.getInstance().setEndTag();
				TimeCountUtil.getInstance().print("MemberInfo");
				// A successful IM login without a member profile is treated as a failure below,
				// and the session is logged out.
				if (es != null) {
					IMApplication.mySelf = es;

					// 保存密码
					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_ENT_NICKNAME,
							es.getNickName());
					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_AIPIM_ACCOUNT,
							IMApplication.mySelf.getAipimId());
					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_AIPIM_PASSWORD,
							IMApplication.mySelf.getAipimPwd());

					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_ENTID,
							IMApplication.mySelf.getEntId());

					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_USERNAME,
							IMApplication.mySelf.getUserId());
					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_PASSWORD,
							IMApplication.mySelf.getPassWord());
					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_SUBORDINATENUM,
							String.valueOf(IMApplication.mySelf.getSubordinatenum()));
					// The connection's full user name is saved only when a connection object
					// exists.
					if (IMManager.getImManager().getXMPPConnection() != null) {
						SharedPreferenceUtil.saveStringValue(
								SharedPreferenceUtil.KEY_ENT_ACCOUNT, IMManager
										.getImManager().getXMPPConnection()
										.getUser());
					}
					
					//取服务器标准时间
					new Thread(new Runnable(){

						@Override
						public void run() {
							// Fetches the server time on its own thread so the UI handoff below
							// does not wait for it.
							String time = IMManager.getImManager().getChatRoomController().getTime(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));
							FenvatiaLog.d("time==>"+time);
							// The time is stored under a key equal to the enterprise id's value,
							// not under a fixed key.
							SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID), time);
						}
						
					}).start();
					
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(
									LoginActivity.this,
									getResources().getString(
											R.string.login_activity_login_fail),
									Toast.LENGTH_SHORT).show();
						}
					});

					// Cleared so the runnable posted below takes the failure branch.
					isLoginSuccess = false;
					IMManager.getImManager().loginOut();
				}
			}
			
			// Posted after any failure toast, so on failure both the toast and the dismissal run
			// on the UI thread in that order.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (isLoginSuccess) {
						Toast.makeText(
								LoginActivity.this,
								getResources().getString(
										R.string.login_activity_login_success),
								Toast.LENGTH_SHORT).show();
						// Saves the password from the loaded profile once more, after the worker's
						// earlier write.
						SharedPreferenceUtil
							.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD,
									IMApplication.mySelf.getPassWord());
						// Stopping and then starting CoreService makes it restart with the new
						// session.
						stopService();
						startService();
						SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT, false);// 正常退出
						SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION, false);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						
						// Sends the close broadcast before launching MainActivity, so earlier
						// screens that listen for it can close first. TAG_FROM_LOGIN=1 marks this
						// launch as coming from login.
						LoginActivity.this.setResult(RESULT_OK);
						//如果已经登录过，退出上次登录
						Intent closeIntent = new Intent();
						closeIntent.setAction("com.fenvatia.cc.CLOSE");
						LoginActivity.this.sendBroadcast(closeIntent);
						//跳转主界面
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this,MainActivity.class);
						intent.putExtra("TAG_FROM_LOGIN", 1);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
						LoginActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						
					} else {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			});
		} catch (Exception e) {
			// Any exception in the flow logs out the IM session, then dismisses the dialog and
			// shows the login-error toast.
			e.printStackTrace();
			IMManager.getImManager().loginOut();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(
									R.string.login_activity_login_err),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * A no-argument wrapper around Activity.stopService for CoreService; it pairs with
	 * startService below.
	 */
	private void stopService() {
		Intent intent = new Intent(IMApplication.context, CoreService.class);
		stopService(intent);
	}

	/**
	 * Runs on the UI thread. It returns early with a toast when there is no network, no username
	 * or no password, and otherwise starts the login thread. Account type decides the route: a
	 * non-numeric username is bound to get the real user id, and a numeric one is treated as a
	 * user id whose enterprises are looked up.
	 */
	private void doLogin() {
		if (!NetWorkUtil.isNetworkConnectionActive(LoginActivity.this)) {
			Toast.makeText(
					LoginActivity.this,
					getResources().getString(
							R.string.login_activity_no_network),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			username = et_user.getText().toString();
			password = et_password.getText().toString();
			

			if (username == null || username.equals("")) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								R.string.login_activity_no_username),
						Toast.LENGTH_SHORT).show();
			} else if (password == null || password.equals("")) {
				Toast.makeText(
						LoginActivity.this,
						getResources().getString(
								R.string.login_activity_no_password),
						Toast.LENGTH_SHORT).show();
			} else {
				// Hides the soft keyboard before the modal loading dialog appears.
				InputMethodManager manager = ((InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Not cancelable, so the user cannot dismiss it while the worker runs. Every
				// branch of the worker dismisses it on the UI thread.
				dialog = new LoadingDialog(this, getResources().getString(
						R.string.login_activity_logining));
				dialog.setCancelable(false);
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 区别登录方式
						if (!StringUtil.isNumeric(username)) {// 手机和AIPIM账号登录
							// Non-numeric account: bindAipimLogin returns the staff record. The
							// AIPIM credentials typed by the user are saved, along with the user
							// id, password and enterprise id from that record.
							TimeCountUtil.getInstance().setStartTag();
							EnterpriseStaff entStaff = EnterpriseController
									.getInstance().bindAipimLogin(username,
											password);
							TimeCountUtil.getInstance().setEndTag();
							TimeCountUtil.getInstance().print("bindAipimLogin");
							if (entStaff != null) {
								IMApplication.mySelf = entStaff;
								
								//保存密码
								SharedPreferenceUtil
										.saveStringValue(
												SharedPreferenceUtil.KEY_AIPIM_ACCOUNT,
												username);
								SharedPreferenceUtil
										.saveStringValue(
												SharedPreferenceUtil.KEY_AIPIM_PASSWORD,
												password);
				

								SharedPreferenceUtil.saveStringValue(
										SharedPreferenceUtil.KEY_USERNAME,
										entStaff.getUserId());
								SharedPreferenceUtil.saveStringValue(
										SharedPreferenceUtil.KEY_PASSWORD,
										entStaff.getPassWord());
								SharedPreferenceUtil.saveStringValue(
										SharedPreferenceUtil.KEY_ENTID,
										entStaff.getEntId());

								// The suffix runs from the first ENT_ID_BREAK_FLAG to the end of
								// the entId. The login then continues on this same worker thread.
								loginInThread(IMApplication.mySelf.getUserId(),
										IMApplication.mySelf.getEntId()
												.substring(
														IMApplication.mySelf
																.getEntId()
																.indexOf(
																		EnterpriseController.ENT_ID_BREAK_FLAG),
														IMApplication.mySelf
																.getEntId()
																.length()),
										IMApplication.mySelf.getPassWord());
								return;
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.dismiss();
											dialog = null;
										}
										Toast.makeText(
												LoginActivity.this,
												ErrorMsg.getErrMsg(EnterpriseController
														.getInstance()
														.getErrorCode()), Toast.LENGTH_SHORT)
												.show();
									}
								});
							}
						} else {
							TimeCountUtil.getInstance().setStartTime();
							// Numeric account: fetch the enterprises the user belongs to. The
							// count picks the branch below.
							ents = IMManager.getImManager().getEnterpriseController().getEnterpriseList(username);
							TimeCountUtil.getInstance().setEndTime();
							TimeCountUtil.getInstance().printTime("登录界面<>ent.entList==>");
							// No enterprises, or a null result, ends the attempt with the
							// controller's error message. The return also skips the card cleanup
							// below.
							if (ents == null || ents.size() == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.dismiss();
											dialog = null;
										}
										Toast.makeText(
												LoginActivity.this,
												ErrorMsg.getErrMsg(IMManager
														.getImManager().getEnterpriseController().getErrorCode()), Toast.LENGTH_SHORT).show();

									}
								});
								return;
							} else if (ents.size() == 1) {// 只存在一个企业
								// With one enterprise, login proceeds at once. An entId "abc#1"
								// yields chose_ent "#1".
								chose_ent = ents.get(0).getEntId().substring(
										ents.get(0).getEntId().indexOf("#"));
								loginInThread(username, chose_ent, password);
							} else {// 存在多个企业 多家企业，弹出选框
								// With several enterprises, the chooser is built from their names.
								// Login then continues from entsSelect when the user taps one.
								entsName = new String[ents.size()];
								for (int i = 0; i < ents.size(); i++) {
									entsName[i] = ents.get(i).getEntName();
								}
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (dialog != null
												&& dialog.isShowing()) {
											dialog.dismiss();
											dialog = null;
										}
										// built anew, with this account's enterprises
										removeDialog(DIALOG_CHOSE_ENT);
										showDialog(DIALOG_CHOSE_ENT);
									}
								});
							}
							// Runs after both the single and the multiple enterprise branches,
							// once loginInThread has returned or the chooser has been posted.
							if (isMyCardExit()) {// 清理名片夹
								delMyCard();
							}
						}

					}
					
				}).start();
			}
		}

	}

	/**
	 * Handles a tap in the login enterprise chooser. It runs on the UI thread, so the blocking
	 * loginInThread is moved to a new thread.
	 */
	final DialogInterface.OnClickListener entsSelect = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dia, int which) {
			chose_ent = ents.get(which).getEntId().substring(ents.get(which).getEntId().indexOf("#"));
			// The loading dialog was set to null when the chooser opened, so a new one is shown
			// here.
			if ((dialog == null) || (!dialog.isShowing())) {
				dialog = new LoadingDialog(LoginActivity.this, getResources()
						.getString(R.string.login_activity_logining));
				dialog.setCancelable(false);
				dialog.show();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					loginInThread(username, chose_ent, password);
				}
			}).start();
		}
	};

	/**
	 * Reports whether the local database holds a stored card; doLogin deletes it on the
	 * numeric-account path.
	 */
	public boolean isMyCardExit() {
		return CoreDBProvider.getInstance().hasMyCard();
	}

	public void delMyCard() {
		CoreDBProvider.getInstance().delMyCard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog's window from outliving the destroyed activity.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.btn_reg:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.rl_find_pwd:// 找回密码
			showFindPWDDialog();

			break;
		
		default:
			break;
		}

	}

	/**
	 * Prompts for the account, prefilled from the username field. Only a numeric entry is sent for
	 * recovery; any other entry shows the message for error code -21.
	 */
	private void showFindPWDDialog() {
		curUser = et_user.getText().toString();
		EditTextDiloag mEditTextDiloag = new EditTextDiloag(
				LoginActivity.this, getResources().getString(
						R.string.login_activity_input_account), curUser ,new EditTextDiloag.EditTextDialogListener() {
					@Override
					public void onConfirm(String text) {
						curUser = text;
						if (!StringUtil.isNumeric(text)) {
							Toast.makeText(LoginActivity.this, ErrorMsg.getErrMsg(-21), Toast.LENGTH_SHORT).show();
						} else {
							findPWDOnThread(curUser);
						}
					}

					@Override
					public void onCancel() {
					}
				});
		mEditTextDiloag.show();
	}

	/**
	 * Builds both choosers from the current entsName. The callers call removeDialog first, so the
	 * list is rebuilt each time and not reused from a cached dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_CHOSE_ENT: {// 多企业列表选择
			dialog = new AlertDialog.Builder(this).setItems(entsName,
					entsSelect).create();

			break;
		}

		case DIALOG_FINDPWD_CHOSE_ENT: {// 找回密码多企业列表选择
			dialog = new AlertDialog.Builder(this).setItems(entsName,
					entsSelectFindPWD).create();
			break;
		}
		}
		return dialog;
	}

	/**
	 * Takes the enterprise suffix from the recovery list and sends recovery again for curUser with
	 * that suffix appended.
	 */
	final DialogInterface.OnClickListener entsSelectFindPWD = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dia, int which) {
			chose_ent = ents.get(which).getEntId().substring(ents.get(which).getEntId().indexOf("#"));

			findPWDOnThread(curUser + chose_ent);
		}
	};

	/**
	 * 找回密码
	 */
	private void findPWDOnThread(final String userid) {// 找回密码
		// Shows its own non-cancelable loading dialog, runs entFindPWD on a worker thread and
		// handles the result on the UI thread.
		dialog = new LoadingDialog(this, getResources().getString(
				R.string.login_activity_setting));
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Enterprise> temp = EnterpriseController
						.getInstance().entFindPWD(userid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						// The branch depends on the controller's error code after the call, not on
						// the returned list.
						if (EnterpriseController.getInstance().getErrorCode() == 1) {// 找回密码成功
							// With code 1, the email toast appears only when exactly one
							// enterprise is returned; any other size shows nothing.
							if (temp.size() == 1) {// 只存在一个企业
								Toast.makeText(
										LoginActivity.this,
										String.format(
												getString(R.string.login_activity_find_pwd_success),
												temp.get(0).getEmail()),
										Toast.LENGTH_SHORT).show();
							}
						} else if (EnterpriseController.getInstance()
								.getErrorCode() == -22) {
							// Code -22 puts the returned enterprises into ents and entsName for
							// the recovery chooser, replacing any login list.
							ents = new ArrayList<Enterprise>();
							ents.addAll(temp);
							entsName = new String[ents.size()];
							for (int i = 0; i < ents.size(); i++) {
								entsName[i] = ents.get(i).getEntName();
							}
							removeDialog(DIALOG_FINDPWD_CHOSE_ENT);
							showDialog(DIALOG_FINDPWD_CHOSE_ENT);

						} else {
							Toast.makeText(
									LoginActivity.this,
									ErrorMsg.getErrMsg(EnterpriseController
											.getInstance().getErrorCode()), Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
			}
		}).start();

	}

	/**
	 * 启动后台服务
	 */
	private void startService() {
		// Starts CoreService every time. The offline-check and location services start only when
		// OfflineCheckService is not found running, so the location service is gated on the
		// offline check's status too.
		Intent intent = new Intent(IMApplication.context, CoreService.class);
		startService(intent);// 首先启动IM核心服务
		if (!isServiceRunning(this, OfflineCheckService.class.getName())) {
			Intent offLineIntent = new Intent(IMApplication.context, OfflineCheckService.class);
			startService(offLineIntent);
			Intent locationSharedIntent = new Intent(IMApplication.context, LocationSharedService.class);
			startService(locationSharedIntent);
		}
	}

	/**
	 * Matches the exact class name against at most 30 running services from ActivityManager. If
	 * the service is not among those returned, this answers false.
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		// An empty list returns false at once.
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * Performs the same success handoff as loginInThread: it dismisses the dialog, sets RESULT_OK,
	 * sends the close broadcast, opens MainActivity and finishes.
	 */
	class LoadingHandler implements Runnable{
		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			LoginActivity.this.setResult(RESULT_OK);
			//如果已经登录过，退出上次登录
			Intent closeIntent = new Intent();
			closeIntent.setAction("com.fenvatia.cc.CLOSE");
			LoginActivity.this.sendBroadcast(closeIntent);
			//跳转主界面
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this,MainActivity.class);
			intent.putExtra("TAG_FROM_LOGIN", 1);
			LoginActivity.this.startActivity(intent);
			LoginActivity.this.finish();
			LoginActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
