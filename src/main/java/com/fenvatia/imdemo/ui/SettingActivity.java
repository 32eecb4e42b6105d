/*
 * Implements the app's settings screen. On creation it shows the installed version name and wires
 * every row to onClick, which opens sub-screens or starts a flow. On each resume the
 * location-sharing switch is reloaded from preferences and writes back on every toggle. Changing
 * the password first checks the old password in a small input dialog against the stored one.
 * Update checks and logout run network or service work on plain background threads and return to
 * the UI thread through runOnUiThread before touching views. Several logout variants share
 * stopService and the same preference resets but differ in order and in what they clear.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.d.activity.DSettingActivity;
import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.views.switch_btn.SwitchButton;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.doc_update.UpdateManager;
import com.fenvatia.imdemo.doc_update.VersionEntity;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.service.LocationSharedService;
import com.fenvatia.imdemo.ui.consumer_authority.ConsumerAuthorityMainActivity;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.SharedPreferencesUtil;
import com.fenvatia.imdemo.view.ExitMenuDialog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.mymenudialog.MyMenuDialogListener;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.TimerTask;

public class SettingActivity extends Activity implements View.OnClickListener {
	/**
	 * Preference key for the location-sharing switch; the value is read and saved as a Boolean
	 * through SharedPreferencesUtil.
	 */
	private static final String SHARED_PREFERENCES_SHARE_LOCATION 		= "com.fenvatia.entcc.shared_location";

	private static final String TAG = "SettingActivity";
	public static final int DIALOG_CHANGE_PWD = 5;
	public static final int RESULT_FINISH 		= 12;

	private LoadingDialog mLogoutCurrentAccountDialog;
	private EditText oldPwdEditText, newPwdEditText1, newPwdEditText2;
	private TextView tvAuthority;

	private VersionEntity versionEntity;
	private boolean isShareLocationed = false;

	private LoadingDialog checkUpdateDialog;

	private TimerTask mLogoutTimeOutTimerTask = new TimerTask() {
		@Override
		public void run() {
		}
	};

	/**
	 * Creates a new cancelable loading dialog only when none is showing, so repeated taps on the
	 * update row never stack dialogs.
	 */
	private void showCheckUpdateDialog() {
		if (checkUpdateDialog == null || !checkUpdateDialog.isShowing()) {
			checkUpdateDialog = new LoadingDialog(this,
					getResources().getString(R.string.check_updating));
			checkUpdateDialog.setCancelable(true);
			checkUpdateDialog.show();
		}

	}

	/**
	 * Dismisses the dialog and clears the reference, so the next showCheckUpdateDialog call builds
	 * a fresh one.
	 */
	private void dismissCheckUpdateDialog() {
		if (checkUpdateDialog != null && checkUpdateDialog.isShowing()) {
			checkUpdateDialog.dismiss();
			checkUpdateDialog = null;
		}
	}

	/**
	 * 当活动第一次创建的时候会被调用，可用来完成基本上全局性的静态设置，比如创建视图和绑定数据到列表等。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Listeners are attached here once, while the location switch is set up in onResume so it
		// reflects the stored value each time the screen returns.
		initUI();
		((IMApplication) this.getApplication()).addActivity(this);

	}

	/**
	 * The checked state is applied before the listener is attached. On later resumes the listener
	 * from the earlier pass is already set, but any write it makes saves the value that was just
	 * read.
	 */
	private void initLocationSharedButton() {
		isShareLocationed = getShareLocationStatus();
		SwitchButton btnSharedLocation = (SwitchButton)this.findViewById(R.id.toggle_btn_share_location);
		if (isShareLocationed==true) {
			btnSharedLocation.setChecked(true);
		}else {
			btnSharedLocation.setChecked(false);
		}
		btnSharedLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setShareLocationStatus(isChecked);
			}
		});
		return;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Re-reading on every resume picks up changes made to the preference while this screen was
		// in the background.
		initLocationSharedButton();
	}
	
	private boolean getShareLocationStatus() {
		// Falls back to false when the key has never been saved, so a fresh install shows the
		// switch off.
		return (Boolean) SharedPreferencesUtil.get(this.getApplicationContext(), SHARED_PREFERENCES_SHARE_LOCATION, false);
		
	}
	private void setShareLocationStatus(boolean isSharedLocationed) {
		SharedPreferencesUtil.save(this.getApplicationContext(), SHARED_PREFERENCES_SHARE_LOCATION, isSharedLocationed);
	}
	private boolean isAdmin(){
		return IMManager.getImManager().isCreator();
	}

	private void initUI(){
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.tv_update_psw).setOnClickListener(this);
		findViewById(R.id.tv_update_psw).setOnClickListener(this);
		findViewById(R.id.tv_docsmatter).setOnClickListener(this);
		findViewById(R.id.tv_vcard).setOnClickListener(this);
		findViewById(R.id.tv_authority).setOnClickListener(this);
		findViewById(R.id.tv_feedback).setOnClickListener(this);
		findViewById(R.id.tv_about).setOnClickListener(this);
		findViewById(R.id.tv_check_update).setOnClickListener(this);
		findViewById(R.id.tv_logout).setOnClickListener(this);

		((TextView)findViewById(R.id.tv_version_name)).setText(getVerName(this,getPackageName()));
	}

	/**
	 * Step one of the password change. The trimmed text is compared with the saved password, and
	 * only an exact match opens SetPswActivity; empty input or a mismatch shows a toast and leaves
	 * the user here.
	 */
	private void showInputOldPswDialog() {
		InputOldPswDialog dialog = new InputOldPswDialog(this, new InputOldPswDialogListener() {

			@Override
			public void onConfirm(String text) {
				if (StringUtil.isEmpty(text)) {
					Toast.makeText(SettingActivity.this, getString(R.string.setpsw_psw_is_null), Toast.LENGTH_SHORT).show();
					return;
				}
				// This is a plain string comparison against the locally stored value, so it fails
				// whenever the saved password has been cleared to an empty string, for example
				// after a logout.
				if (!text.equals(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD))) {
					Toast.makeText(SettingActivity.this, getString(R.string.setting_psw_wrong), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(SettingActivity.this,SetPswActivity.class);
				SettingActivity.this.startActivity(intent);
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	/**
	 * Rejects any non-ASCII input in the old-password field. The before/after snapshot works as a
	 * recursion guard, because setText fires the watcher again and stops once the text equals
	 * strBefore.
	 */
	TextWatcher mOldPwdTextWatcher = new TextWatcher() {
		// 输入之前记录输入内容
		private String strBefore;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			strBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 判断输入的中文，并进行相应的限制
			if (!s.toString().equals(strBefore)) {
				int editStart = oldPwdEditText.getSelectionStart();
				// offset is the number of characters just added. For example, "ab" becoming "ab中"
				// gives offset 1.
				int offset = s.toString().length() - strBefore.length();
				if (isCN(s.toString())) {// 区分中英文
					// 删除新增输入的中文
					s.delete(s.toString().length() - offset, s.toString()
							.length());
					// Moves the cursor back by the same amount; with the cursor at 3 and offset 1
					// it lands on 2.
					int tempSelection = editStart - offset;
					oldPwdEditText.setText(s);
					oldPwdEditText.setSelection(tempSelection);
				} else {
					// Accepted input becomes the new baseline before setText re-triggers the
					// watcher, so the nested call sees no change and returns.
					strBefore = s.toString();
					oldPwdEditText.setText(s);
					oldPwdEditText.setSelection(editStart);
				}

			}
		}
	};
	/**
	 * Same filtering as mOldPwdTextWatcher, applied to the first new-password field.
	 */
	TextWatcher mNewPwd1TextWatcher = new TextWatcher() {
		// 输入之前记录输入内容
		private String strBefore;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			strBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 判断输入的中文，并进行相应的限制
			if (!s.toString().equals(strBefore)) {
				int editStart = newPwdEditText1.getSelectionStart();
				int offset = s.toString().length() - strBefore.length();
				if (isCN(s.toString())) {// 区分中英文
					// 删除新增输入的中文
					s.delete(s.toString().length() - offset, s.toString()
							.length());
					int tempSelection = editStart - offset;
					newPwdEditText1.setText(s);
					newPwdEditText1.setSelection(tempSelection);
				} else {
					strBefore = s.toString();
					newPwdEditText1.setText(s);
					newPwdEditText1.setSelection(editStart);
				}

			}
		}
	};
	/**
	 * Same filtering as mOldPwdTextWatcher, applied to the confirmation field.
	 */
	TextWatcher mNewPwd2TextWatcher = new TextWatcher() {
		// 输入之前记录输入内容
		private String strBefore;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			strBefore = s.toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 判断输入的中文，并进行相应的限制
			if (!s.toString().equals(strBefore)) {
				int editStart = newPwdEditText2.getSelectionStart();
				int offset = s.toString().length() - strBefore.length();
				if (isCN(s.toString())) {// 区分中英文
					// 删除新增输入的中文
					s.delete(s.toString().length() - offset, s.toString()
							.length());
					int tempSelection = editStart - offset;
					newPwdEditText2.setText(s);
					newPwdEditText2.setSelection(tempSelection);
				} else {
					strBefore = s.toString();
					newPwdEditText2.setText(s);
					newPwdEditText2.setSelection(editStart);
				}

			}
		}
	};

	// 判断是否包含中文
	public boolean isCN(String text) {
		// Any character outside ASCII takes more than one UTF-8 byte, so a length mismatch means
		// non-ASCII text. For example, "ab中" has 3 chars but 5 bytes and returns true. Empty text
		// returns false.
		boolean result = false;
		try {
			byte[] bytelen = text.getBytes("UTF-8");
			if (bytelen.length != text.length()) {
				result = true;
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so this branch is not reached in
			// practice and the method would return false.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {

			// Builds the change-password dialog once for this id. The activity's dialog cache
			// reuses the dialog and its three EditTexts on later shows.
			case DIALOG_CHANGE_PWD: {
				AlertDialog.Builder changeDialog = new AlertDialog.Builder(this);
				changeDialog.setTitle(getResources().getString(R.string.dialog_titile_change_pwd));

				LayoutInflater factory = LayoutInflater.from(this);
				View changePwd = factory.inflate(R.layout.dialog_change_pwd, null);

				oldPwdEditText = (EditText) changePwd.findViewById(R.id.old_pwd);
				newPwdEditText1 = (EditText) changePwd.findViewById(R.id.new_pwd1);
				newPwdEditText2 = (EditText) changePwd.findViewById(R.id.new_pwd2);

				oldPwdEditText.addTextChangedListener(mOldPwdTextWatcher);
				newPwdEditText1.addTextChangedListener(mNewPwd1TextWatcher);
				newPwdEditText2.addTextChangedListener(mNewPwd2TextWatcher);

				changeDialog.setView(changePwd);
				changeDialog.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								try {
									// AlertDialog's superclass Dialog keeps mShowing. Setting it
									// to false makes the automatic dismiss after a button press do
									// nothing, so the dialog stays open while the input is
									// validated.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Trimming applies only to the emptiness check. An all-space entry
								// is reported as empty, but the comparisons below use the
								// untrimmed text.
								if (StringUtil.isEmpty(oldPwdEditText.getText().toString().trim())
										|| StringUtil.isEmpty(newPwdEditText1.getText().toString().trim())
										|| StringUtil.isEmpty(newPwdEditText2.getText().toString().trim())) {
									Toast.makeText(SettingActivity.this, getResources().getString(R.string.dialog_pwd_null),
											Toast.LENGTH_SHORT).show();
								} else if (!oldPwdEditText.getText().toString()
										.equals(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD))) {
									Toast.makeText(SettingActivity.this, getResources().getString(R.string.dialog_pwd_error),
											Toast.LENGTH_SHORT).show();
								} else if (!newPwdEditText1.getText().toString().equals(newPwdEditText2.getText().toString())) {
									Toast.makeText(SettingActivity.this,
											getResources().getString(R.string.dialog_new_pwd_error), Toast.LENGTH_SHORT)
											.show();
								} else {
									// The length limit is inclusive: 6 to 16 characters pass,
									// while 5 or 17 show the limit toast and keep the dialog open.
									int len = newPwdEditText1.getText().toString().length();
									if (len < 6 || len > 16) {
										Toast.makeText(SettingActivity.this,
												getResources().getString(R.string.dialog_pwd_length_limit),
												Toast.LENGTH_SHORT).show();
									} else {
										try {
											// changePassword reports failure either as false or as
											// an IMException. Both paths show the same failure
											// toast, and the dialog stays open because mShowing is
											// still false.
											if (IMManager.getImManager().changePassword(newPwdEditText1.getText().toString())) {
												// Clearing the stored password forces a fresh login
												// with the new password.
												SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
												Toast.makeText(SettingActivity.this, getResources().getString(R.string.dialog_change_pwd_success), Toast.LENGTH_SHORT).show();
												try {
													// Restores mShowing to true so the dialog can be
													// dismissed normally again, now that the change has
													// gone through.
													Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
													field.setAccessible(true);
													// 将mShowing变量设为true，表示对话框已显示
													field.set(dialog, true);
												} catch (Exception e) {
													e.printStackTrace();
												}
												try {
													final LoadingDialog pd = new LoadingDialog(SettingActivity.this, getResources().getString(R.string.main_activity_logining_out));
													pd.setCancelable(false);
													pd.show();
													// Services, logout and preference writes run off the
													// UI thread. The broadcast and navigation follow
													// only after they finish, through runOnUiThread.
													new Thread(new Runnable() {

														@Override
														public void run() {
															stopService();

															IMManager.getImManager().loginOut();
															HandlerUnit
																	.clear();
															SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT,true);
															SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
															runOnUiThread(new Runnable() {

																@Override
																public void run() {
																	pd.dismiss();
																	Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
																	SettingActivity.this.startActivity(intent);

																	Intent mintent = new Intent();
																	// Unlike logoutCurrentAccount and logout, this
																	// broadcast carries no "DATA" extra.
																	mintent.setAction("com.fenvatia.imdemo.CONNECTION_STATUS_ACTION");
																	SettingActivity.this.sendBroadcast(mintent);
																	SettingActivity.this.finish();
																}
															});

														}
													}).start();
												} catch (Exception e) {
												}
											} else {
												Toast.makeText(SettingActivity.this, getResources().getString(R.string.dialog_change_pwd_fail), Toast.LENGTH_SHORT).show();
											}
										} catch (IMException e) {
											e.printStackTrace();
											Toast.makeText(SettingActivity.this, getResources().getString(R.string.dialog_change_pwd_fail), Toast.LENGTH_SHORT).show();
										}
									}

								}

							}
						});

				changeDialog.setNegativeButton(getString(R.string.main_activity_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Cancel resets mShowing to true, which undoes any false left by an
							// earlier confirm attempt, so the cancel press actually closes the
							// dialog.
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，表示对话框已显示
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				dialog = changeDialog.create();

				break;
			}
			default:
				break;
		}
		// Returns null for any id other than DIALOG_CHANGE_PWD.
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Each row maps to one action. Rows whose id has no case here fall through and do nothing.
		switch (v.getId()){
			case R.id.chatting_back_btn:
				this.finish();
				break;
			case R.id.tv_update_psw:
				showInputOldPswDialog();
				break;
			case R.id.tv_check_update:
				checkUpdate();
				break;
			case R.id.tv_docsmatter:{
                Intent intent = new Intent(this,DSettingActivity.class);
                startActivity(intent);
			} break;
			case R.id.tv_vcard:{
                Intent intent = new Intent(this,BSettingActivity.class);
                startActivity(intent);
			} break;
			case R.id.tv_feedback:{
				Intent intent = new Intent(this,FeekbackActivity.class);
				startActivity(intent);
				} break;
			case R.id.tv_about:{
				Intent intent = new Intent(this,AboutActivity.class);
				startActivity(intent);
				} break;
			case R.id.tv_authority:{
				Intent intent = new Intent(this,ConsumerAuthorityMainActivity.class);
				startActivity(intent);
			} break;
			case R.id.tv_logout:
				showChooseDialog();
				break;
		}

	}

	/**
	 * Announces through an app-wide broadcast that the task should go to the background, then
	 * closes only this screen. The session and stored password are left untouched.
	 */
	private void moveTaskToBackground(){
		Intent mintent = new Intent();
		mintent.setAction("com.fenvatia.imdemo.MOVE_TO_BACKGROUND_ACTION");
		SettingActivity.this.sendBroadcast(mintent);
		SettingActivity.this.finish();
	}

	/**
	 * showChooseDialog(注销或切换账号)
	 */
	private void showChooseDialog() {

		// Opens the exit menu with the custom theme; the result code chooses between a full
		// account logout and backgrounding the app.
		ExitMenuDialog dialog = new ExitMenuDialog(this, new MyMenuDialogListener() {

			@Override
			public void processResult(int reslutCode) {
				// EXIT_APPLICATION only sends the app to the background and keeps the session.
				switch (reslutCode){
					case ExitMenuDialog.LOGOUT_CURRENT_ACCOUNT:
						logoutCurrentAccount();
						break;
					case ExitMenuDialog.EXIT_APPLICATION:
						moveTaskToBackground();
						break;
				}
			}
		}, R.style.myDialogTheme);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * LoginActivity is started before the background work begins, and this activity finishes right
	 * away with a slide animation. The logout broadcast, service shutdown, preference resets,
	 * sync-state reset and loginOut then run on a separate thread, without waiting for the UI.
	 */
	public void logoutCurrentAccount() {
		// Resetting the last load time to 0 makes OrgnizationActivity1 treat its data as never
		// loaded.
		OrgnizationActivity1.last_load_time = 0;
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, ""); // 清除密码，用户重新登录
		try {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);

			new Thread(new Runnable() {
				@Override
				public void run() {
					Intent mintent = new Intent();
					mintent.setAction("com.fenvatia.imdemo.CONNECTION_STATUS_ACTION");
					mintent.putExtra("DATA", "logout");
					SettingActivity.this.sendBroadcast(mintent);

					stopService();
					HandlerUnit.clear();
					SharedPreferenceUtil.saveBooleanValue(
							SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
					SharedPreferenceUtil.saveStringValue(
							SharedPreferenceUtil.KEY_PASSWORD, "");
					// Clears the stored sync time and success count so the next account starts
					// sync tracking from scratch.
					BcrPreference.saveDSynctime(SettingActivity.this, "");
					BcrPreference.saveDSyncSuccessCount(SettingActivity.this, 0);

					IMManager.getImManager().loginOut();
				}
			}).start();
			finish();
			this.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} catch (Exception e1) {
		}
	}

	/**
	 * Returns at once with a toast when no network is active. Otherwise the online version is
	 * fetched on a worker thread and compared with the installed versionCode on the UI thread. For
	 * example, installed 12 against online "13" opens the update dialog, while 13 against "13"
	 * shows the latest-version toast.
	 */
	public void checkUpdate() {
		if (!NetWorkUtil.isNetworkConnectionActive(this)) {
			Toast.makeText(this, getResources().getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
			return ;
		}

		showCheckUpdateDialog();
		new Thread(){
			public void run() {
				// versionEntity is a field written here and read in the UI runnable, so a second
				// check started before the first finishes overwrites the same field.
				versionEntity = UpdateManager.getOnlineVersion();

				SettingActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// A null result is treated as a network error, and the loading dialog is
						// dismissed on every branch.
						if(versionEntity != null){
							try {
								String packageName = SettingActivity.this.getPackageName();
								PackageInfo info = SettingActivity.this.getPackageManager().getPackageInfo(packageName, 0);
								int version = info.versionCode;

								if(version < Integer.valueOf(versionEntity.getVersionCode())){
									UpdateManager.showUpdataDialog(SettingActivity.this, versionEntity);
								}else{
									Toast.makeText(SettingActivity.this.getApplicationContext(), getResources().getString(R.string.last_version), Toast.LENGTH_SHORT).show();
								}
								dismissCheckUpdateDialog();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
								dismissCheckUpdateDialog();
							}
						}else{
							dismissCheckUpdateDialog();
							Toast.makeText(SettingActivity.this, getResources().getString(R.string.err_http_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * stopService(停止服务)
	 * void
	 * exception
	 *
	 */
	private void stopService() {
		// Stops the core service, then the location service. The static flags are set first so the
		// service's sharing and monitor threads can see they should stop.
		Intent intent  = new Intent(IMApplication.context, CoreService.class);
		stopService(intent);

		//停止共享位置和轨迹服务
		LocationSharedService.mIsSharedLocationThreadRunning = false;
		LocationSharedService.mShutdownSharedLocationThread = true;
		LocationSharedService.mIsMonitorThreadRunning = false;
		LocationSharedService.mShutdownMonitorThread = true;
		Intent intent1  = new Intent(IMApplication.context, LocationSharedService.class);
		stopService(intent1);

	}

	/**
	 * 用于实现用户退出
	 */
	private void exit() {
		// Logs out behind a non-cancelable loading dialog without clearing the stored password.
		// The logout broadcast and finish happen only after loginOut returns.
		try {
			final LoadingDialog pd = new LoadingDialog(SettingActivity.this, getResources().getString(R.string.main_activity_logining_out));
			pd.setCancelable(false);
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					stopService();
					IMManager.getImManager().loginOut();
					HandlerUnit.clear();
					SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT,true);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();

							Intent mintent = new Intent();
							mintent.setAction("com.fenvatia.imdemo.CONNECTION_STATUS_ACTION");
							mintent.putExtra("DATA", "logout");
							SettingActivity.this.sendBroadcast(mintent);

							SettingActivity.this.finish();
						}
					});

				}
			}).start();
		} catch (Exception e) {
		}

	}

	/**
	 * 用于实现用户注销
	 */
	private void logout() {
		// Same sequence as exit, except that the stored password is also cleared before the logout
		// broadcast is sent.
		try {
			final LoadingDialog pd = new LoadingDialog(SettingActivity.this, getResources().getString(R.string.main_activity_logining_out));
			pd.setCancelable(false);
			pd.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					stopService();

					IMManager.getImManager().loginOut();
					HandlerUnit.clear();
					SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT,true);
					SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							Intent mintent = new Intent();
							mintent.setAction("com.fenvatia.imdemo.CONNECTION_STATUS_ACTION");
							mintent.putExtra("DATA", "logout");
							SettingActivity.this.sendBroadcast(mintent);
							SettingActivity.this.finish();
						}
					});

				}
			}).start();
		} catch (Exception e) {
		}
	}

	public static String getVerName(Context context,String packName){
		// Returns null when the package cannot be found, which initUI then passes straight to
		// setText.
		String verName=null;
		try {
			verName = context.getPackageManager().
					getPackageInfo(packName,0).
					versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;

	}

	public int dp2px(Context context,float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating. For example, 11dp at
		// density 1.5 gives 16.5 + 0.5, which casts to 17.
		return (int)(dp * scale + 0.5f);
	}

	/**
	 * Callback for InputOldPswDialog. onConfirm receives the trimmed input, and onCancel is part
	 * of the contract but the dialog never calls it.
	 */
	interface InputOldPswDialogListener{
		void onConfirm(String text);
		void onCancel();
	}
	/**
	 * Plain dialog that collects the old password. Its only action is handing the text to the
	 * listener on confirm.
	 */
	private class InputOldPswDialog extends Dialog implements View.OnClickListener{
		private Context mContext;
		private InputOldPswDialogListener mListener;
		private EditText mEt;

		/**
		 * This constructor leaves mListener null, so pressing confirm on such a dialog
		 * dereferences a null listener.
		 */
		public InputOldPswDialog(Context context) {
			super(context);
			mContext = context;
		}
		public InputOldPswDialog(Context context,InputOldPswDialogListener listener) {
			super(context);
			mContext = context;
			mListener = listener;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.tv_dialog_confirm:
					// The listener runs before dismiss, so any toast or activity it starts appears
					// over a dialog that is still closing.
					mListener.onConfirm(mEt.getText().toString().trim());
					dismiss();
					break;
				case R.id.tv_dialog_cancel:
					dismiss();
					break;
			}
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_input_old_psw);
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Width is the screen width minus a 32dp margin. On a 1080px screen at density 3 that
			// is 1080 - 96 = 984px.
			lp.width = display.getWidth()-dp2px(mContext,32);
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(lp);
			initView();
		}
		private void initView(){
			findViewById(R.id.tv_dialog_confirm).setOnClickListener(this);
			findViewById(R.id.tv_dialog_cancel).setOnClickListener(this);
			// An empty BitmapDrawable replaces the default window background, so only the layout's
			// own background shows.
			getWindow().setBackgroundDrawable(new BitmapDrawable());
			mEt = (EditText) findViewById(R.id.et_dialog);
			mEt.requestFocus();
		}

	}

}
