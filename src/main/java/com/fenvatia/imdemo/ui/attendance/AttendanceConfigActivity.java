/*
 * Builds a form for the attendance setup: company longitude and latitude, a valid-area range and
 * on/off work times, then saves it to the server. The nested UIWidget finds the views and sends
 * their clicks to doConfirm, the time-picker dialogs, the locate action or back navigation. On
 * open, loadWebConfig fills the form from the server on a background thread, unless the page was
 * opened from registration. doConfirm runs check, queries the server on a worker thread, then
 * updates the existing config or adds a new one. Every UI change from a worker thread is posted
 * back through runOnUiThread.
 */
package com.fenvatia.imdemo.ui.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.attendance.AttendanceController;
import com.fenvatia.imdemo.controller.attendance.AttendanceManager;
import com.fenvatia.imdemo.controller.attendance.model.AttendanceConfig;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.ui.LoginActivity;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.time_picker.TimePickerDialog;

/**
 * 功 能：考勤统计页-配置界面
 */
public class AttendanceConfigActivity extends Activity {

	/**
	 * 定义页面中使用的一些数据作为公共数据
	 */
	private class DataContainer {
		/**
		 * 标识是否从注册页面跳向此页面，如若是 则点击返回按钮 跳转到登录界面
		 */
		boolean isFromRegisterActivity = false;
		/**
		 * Written only by loadWebConfig and used only to fill the form; doConfirm queries the
		 * server again instead of reading this field.
		 */
		AttendanceConfig config;
	}

	/**
	 * UI 控件初始化以及事件响应
	 */
	private class UIWidget {
		LinearLayout llBtnLocate;
		LinearLayout llBtnOk;
		LinearLayout llBtnBack;
		EditText etLg;
		EditText etLt;
		EditText etValidateArea;
		TextView tvOffAttendTime;
		TextView tvOnAttendTime;

		/**
		 * One listener instance serves every clickable view and picks the action by view id.
		 */
		UIWidgetOnClickListener mListener = new UIWidgetOnClickListener();

		/**
		 * The context is cast to Activity and searched with findViewById, so the content view must
		 * already be set, as onCreate does before constructing this.
		 */
		public UIWidget(Context context) {
			this.llBtnLocate = ((LinearLayout) ((Activity) context)
					.findViewById(R.id.ll_btn_locate));
			this.etLg = ((EditText) ((Activity) context)
					.findViewById(R.id.et_company_lg));

			this.etLt = ((EditText) ((Activity) context)
					.findViewById(R.id.et_company_lt));
			
			this.llBtnBack = ((LinearLayout) ((Activity) context)
					.findViewById(R.id.chatting_back_btn));

			this.llBtnLocate.setOnClickListener(mListener);
			this.llBtnBack.setOnClickListener(mListener);
			
			this.llBtnOk = ((LinearLayout) ((Activity) context)
					.findViewById(R.id.btn_ok));
			this.llBtnOk.setOnClickListener(mListener);
			
			this.etValidateArea = ((EditText) ((Activity) context)
					.findViewById(R.id.et_config_area));
			this.tvOnAttendTime = ((TextView) ((Activity) context)
					.findViewById(R.id.tv_attend_on_time));
			this.tvOffAttendTime = ((TextView) ((Activity) context)
					.findViewById(R.id.tv_attend_off_time));
			((Activity)context).findViewById(R.id.ll_btn_off_work_time).setOnClickListener(mListener);
			((Activity)context).findViewById(R.id.ll_btn_on_work_time).setOnClickListener(mListener);
		}

		class UIWidgetOnClickListener implements View.OnClickListener {

			public void onClick(View v) {
				switch (v.getId()) {
				// Uses whatever location the location controller currently holds; when it returns
				// null, the fields keep their old text and only a toast is shown.
				case R.id.ll_btn_locate: {
					BaiduLocationController controller = BaiduLocationController
							.getinstance();
					BaiduLocationController.MyLocation location = controller.getLocation();
					if (location != null) {
						// Concatenating with "" turns the numeric coordinate into the text placed
						// in the field.
						etLg.setText(location.longittude+"");
						etLt.setText(location.latitude+"");
					}else {
						Toast.makeText(AttendanceConfigActivity.this, R.string.chat_activity_not_location, Toast.LENGTH_SHORT).show();	
					}
					break;
				}
					
				// Acts the same as the hardware back key in onKeyDown: after registration it opens
				// LoginActivity before finishing, otherwise it just finishes.
				case R.id.chatting_back_btn:
					if (mDataContainer.isFromRegisterActivity) {
						Intent intent = new Intent();
						intent.setClass(AttendanceConfigActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					break;
					
				case R.id.btn_ok: {
					doConfirm();
					break;
				}
				
				case R.id.ll_btn_on_work_time:
					showOnWorkTimeSetDialog();
					break;
					
				case R.id.ll_btn_off_work_time:
					showOffWorkTimeSetDialog();
					break;
					
				default:
					break;
				}
			}

		}
	}


	private UIWidget mUIWidget;
	private DataContainer mDataContainer;

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: every field
	 * filled, range text at most four characters, then off time strictly later than on time.
	 */
	private boolean check() {
		if (mUIWidget.etLg.getText().toString().equals("")
				||
		mUIWidget.etLt.getText().toString().equals("")
				||
		mUIWidget.etValidateArea.getText().toString().equals("")||
		mUIWidget.tvOnAttendTime.getText().toString().equals("")||
		mUIWidget.tvOffAttendTime.getText().toString().equals("")) {
			Toast.makeText(this, R.string.data_not_complete, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// The limit counts characters, not value, so "9999" passes and "10000" is rejected.
		if (mUIWidget.etValidateArea.getText().toString().length() > 4) {
			Toast.makeText(this, R.string.attendance_validate_area_over_limited, Toast.LENGTH_SHORT)
			.show();	
			return false;
		}
		// Time text has the form hour:minute as written by the picker dialogs, so "8:05" splits
		// into "8" and "05", which parse to 8 and 5.
		String[] onTime = mUIWidget.tvOnAttendTime.getText().toString().split(":");
		String[] offTime = mUIWidget.tvOffAttendTime.getText().toString().split(":");
		
		// Hours are compared first and minutes only on a tie. For example, on 9:00 and off 9:00
		// gives minutes 0 <= 0 and is rejected, while on 9:00 and off 9:01 passes.
		if (Integer.valueOf(offTime[0]) < Integer.valueOf(onTime[0])) {
			Toast.makeText(this, R.string.time_config_invalid, Toast.LENGTH_SHORT)
			.show();
			return false;
		}else if (Integer.valueOf(offTime[0]) == Integer.valueOf(onTime[0])) {
			if (Integer.valueOf(offTime[1]) <= Integer.valueOf(onTime[1])) {
				Toast.makeText(this, R.string.time_config_invalid, Toast.LENGTH_SHORT)
				.show();
				return false;
			}
		}
		
		return true;
	}

	private void doConfirm() {
		if (check()) {
			 
			// On the registration path, the stored login name and password are copied into the
			// keys this branch writes before anything is sent.
			if (mDataContainer.isFromRegisterActivity) {
				String userid = SharedPreferenceUtil
						.getStringValue(SharedPreferenceUtil.KEY_USERNAME);
				String psw = SharedPreferenceUtil
						.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
				// The account is the user id joined to itself with "@", so "abc" becomes
				// "abc@abc".
				SharedPreferenceUtil.saveStringValue(
						SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, userid + "@"
								+ userid);
				SharedPreferenceUtil.saveStringValue(
						SharedPreferenceUtil.KEY_AIPIM_PASSWORD, psw);
			}

			// The dialog is shown here on the UI thread, and every result branch below dismisses
			// it through runOnUiThread.
			final LoadingDialog dialog = new LoadingDialog(this,
					getString(R.string.messageitem_saving));
			dialog.show();

			
			// check has already passed, so none of these fields is empty before parsing.
			AttendanceConfig temp = new AttendanceConfig();
			temp.setLatitude(Double.valueOf(mUIWidget.etLt.getText().toString()));
			temp.setLongitude(Double.valueOf(mUIWidget.etLg.getText().toString()));
			temp.setRange(Integer.valueOf(mUIWidget.etValidateArea.getText().toString()));
			temp.setOnAttendTime(mUIWidget.tvOnAttendTime.getText().toString());
			temp.setOffAttendTime(mUIWidget.tvOffAttendTime.getText().toString());
			
			// Held in a final local so the anonymous Runnable below can capture it.
			final AttendanceConfig submitConfig = temp;
			// Called on the worker thread when a request times out.
			final HttpUtils.TimeOutCallBack overtime = new HttpUtils.TimeOutCallBack() {
				public void callBack() {
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(
									AttendanceConfigActivity.this,
									R.string.schedule_attach_overtime,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
			
			// Network calls run off the UI thread: first a query for the current config, then
			// either an update or an add, all sharing the same timeout callback.
			new Thread(new Runnable() {
				public void run() {
					AttendanceConfig config = AttendanceController.getInstance().queryConfig(overtime);
					boolean isConfigExist = true;
					// isConfigExist becomes false only when there is no config and the error code
					// is -1. The branch below also needs a non-null config, so a null result goes
					// to the add branch whatever the error code.
					if (config == null&&AttendanceManager.getErrorCode()==-1) {
						isConfigExist = false;
					}
					
					// The form values are copied onto the config object fetched from the server
					// rather than onto submitConfig, so any other fields the server returned are
					// kept when updating.
					if (isConfigExist&&config!=null) {
						//服务器已存在公司，做更新操作
						config.setLatitude(submitConfig.getLatitude());
						config.setLongitude(submitConfig.getLongitude());
						config.setRange(submitConfig.getRange());
						config.setOnAttendTime(submitConfig.getOnAttendTime());
						config.setOffAttendTime(submitConfig.getOffAttendTime());
						
						boolean isOK = AttendanceController.getInstance().updateConfig(config, overtime);
						
						if (isOK) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									Toast.makeText(
											AttendanceConfigActivity.this,
											R.string.messageitem_save_success,
											Toast.LENGTH_SHORT).show();	
										// Same navigation as the back button: after registration
										// it goes on to LoginActivity, otherwise it returns to the
										// caller.
										if (mDataContainer.isFromRegisterActivity) {
											Intent intent = new Intent();
											intent.setClass(AttendanceConfigActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										} else {
											finish();
										}
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									Toast.makeText(
											AttendanceConfigActivity.this,
											AttendanceManager.getErrorMsg(),
											Toast.LENGTH_SHORT).show();	
								}
							});
						}
						
					}else {
						//服务器不存在，做新增操作
						
						boolean isOK = AttendanceController.getInstance().addConfig(submitConfig, overtime);
						
						// On success, the page shows a toast and leaves with the same navigation
						// as the update branch; on failure, it stays open for another try.
						if (isOK) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									Toast.makeText(
											AttendanceConfigActivity.this,
											R.string.messageitem_save_success,
											Toast.LENGTH_SHORT).show();	
										 
										if (mDataContainer.isFromRegisterActivity) {
											Intent intent = new Intent();
											intent.setClass(AttendanceConfigActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										} else {
											finish();
										}
									 	finish();
								}
							});
						}else{
							// The failure text comes from AttendanceManager.getErrorMsg, read on
							// the UI thread after the add call has returned.
							runOnUiThread(new Runnable() {
								public void run() {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									Toast.makeText(
											AttendanceConfigActivity.this,
											AttendanceManager.getErrorMsg(),
											Toast.LENGTH_SHORT).show();	
								}
							});
						}
					}
				}
			}).start();
		}
	}

	/**
	 * The title bar is removed before setContentView, and the content view is set before UIWidget
	 * looks up its views. mDataContainer is set before any click can be delivered.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attendance_config);
		mUIWidget = new UIWidget(this);
		mDataContainer = new DataContainer();
		if (getIntent() != null) {
			mDataContainer.isFromRegisterActivity = getIntent()
					.getBooleanExtra("isFromRegisterActivity", false);
		}

		// After registration there is nothing saved yet, so the form starts empty and no server
		// query is made.
		if (!mDataContainer.isFromRegisterActivity) {
			loadWebConfig();
		}
	}

	/**
	 * Shows a loading dialog, queries the config on a worker thread and sends each outcome back to
	 * the UI thread.
	 */
	private void loadWebConfig() {
		final LoadingDialog dialog = new LoadingDialog(this,
				getString(R.string.bcr_file_progressbar_load_title));
		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				AttendanceConfig config = AttendanceController.getInstance().queryConfig(new HttpUtils.TimeOutCallBack() {
					public void callBack() {
						runOnUiThread(new Runnable() {
							public void run() {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								Toast.makeText(AttendanceConfigActivity.this,
										R.string.schedule_attach_overtime,
										Toast.LENGTH_SHORT).show();
								// A timeout while loading closes the page, whereas a timeout while
								// saving in doConfirm only shows a toast.
								finish();
							}
						});
					}
				});
				// Outcomes: a config fills every form field, a null result with an error code
				// other than -1 shows the error message, and a null result with -1 only dismisses
				// the dialog, leaving the form empty.
				if (config != null) {
					mDataContainer.config = config;
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							
							mUIWidget.tvOffAttendTime.setText(mDataContainer.config.getOffAttendTime());
							mUIWidget.tvOnAttendTime.setText(mDataContainer.config.getOnAttendTime());
							// Numbers are turned into text with +"" so the edit fields can show
							// them.
							mUIWidget.etLg.setText(mDataContainer.config.getLongitude()+"");
							mUIWidget.etLt.setText(mDataContainer.config.getLatitude()+"");
							mUIWidget.etValidateArea.setText(mDataContainer.config.getRange()+"");
						}
					});
				} else if (AttendanceManager.getErrorCode() != -1) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							Toast.makeText(AttendanceConfigActivity.this,
									AttendanceManager.getErrorMsg(),
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});
				}
			}
		}).start();
	}

	protected void onDestroy() {
		// Hides the soft keyboard using the window token of one of the form's edit fields before
		// the activity is torn down.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(
				mUIWidget.etLt.getWindowToken(), 0);
		super.onDestroy();
	}

	
	/**
	 * Opens a time picker set to the current on-work time and writes the chosen time back to the
	 * on-work time field.
	 */
	private void showOnWorkTimeSetDialog() {
		
		String temp = mUIWidget.tvOnAttendTime.getText().toString();
		Time time = new Time();
		// An empty field passes null to the picker instead of a Time; otherwise the text is split
		// on ":" into hour and minute.
		if (temp.equals("")) {
			time = null;
		}else {
			String[] sp0 = temp.split(":");
	 		time.setHour(Integer.valueOf(sp0[0]));
			time.setMinute(Integer.valueOf(sp0[1]));
		}
		
		TimePickerDialog dialog = new TimePickerDialog(this,time,R.style.datePickerDialogTheme, new TimePickerDialog.TimePickerDialogCallBack() {
			
			public void onTimeChosed(Time time) {
				String minStr ;
				
				// Only minutes are zero-padded, so hour 8 and minute 5 become "8:05", the form
				// check and doConfirm parse.
				if (time.getMinute()<10) {
					minStr = "0"+time.getMinute();
				}else {
					minStr = time.getMinute()+"";
				}
				mUIWidget.tvOnAttendTime.setText(time.getHour()+":"+minStr);
			}
		});
		dialog.show();
	}
	
	/**
	 * Same as showOnWorkTimeSetDialog, but reads and writes the off-work time field.
	 */
	private void showOffWorkTimeSetDialog() {
		
		String temp = mUIWidget.tvOffAttendTime.getText().toString();
		Time time = new Time();
		if (temp.equals("")) {
			time = null;
		}else {
			String[] sp0 = temp.split(":");
	 		time.setHour(Integer.valueOf(sp0[0]));
			time.setMinute(Integer.valueOf(sp0[1]));
		}
		TimePickerDialog dialog = new TimePickerDialog(this,time,R.style.datePickerDialogTheme, new TimePickerDialog.TimePickerDialogCallBack() {
			
			public void onTimeChosed(Time time) {
				String minStr ;
				
				if (time.getMinute()<10) {
					minStr = "0"+time.getMinute();
				}else {
					minStr = time.getMinute()+"";
				}
				mUIWidget.tvOffAttendTime.setText(time.getHour()+":"+minStr);
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * Returning true consumes the back key so the default back handling does not also run; every
	 * other key goes to the superclass.
	 */
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count test acts only on the first press, so a
		// held key does not trigger this more than once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mDataContainer.isFromRegisterActivity) {
				Intent intent = new Intent();
				intent.setClass(AttendanceConfigActivity.this,
						LoginActivity.class);
				startActivity(intent);
				
				finish();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

}
