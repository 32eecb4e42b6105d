/*
 * Registers an enterprise account from the phone, password, name and verification-code fields.
 * doRegist checks the fields on the UI thread, then shows a loading dialog and calls enterpriseReg
 * on a background thread. The result comes back through runOnUiThread, which dismisses the dialog
 * and maps the result code to a message. On success the phone number and password are stored and
 * AttendanceConfigActivity opens. genrateValidateNum requests a code on another thread while
 * TimeCut counts the shared TIME field down, posting button text updates through mHandler.
 */
package com.fenvatia.imdemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.ui.attendance.AttendanceConfigActivity;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

/**
 * [账号注册]
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class RegisterActivity extends Activity implements OnClickListener {

	private Button btnRegister;
	private LinearLayout backLayout;
	private EditText et_user, et_password, et_username,et_verify;
	private Button btnVerify;
	private Handler mHandler = new Handler();
	
	/**
	 * TIME holds the seconds left in the resend countdown; TimeCut changes it from its own thread,
	 * and it goes back to 60 when a countdown ends.
	 */
	private volatile int TIME = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_register);
		btnRegister = (Button) findViewById(R.id.btn_reg);
		// Registration fires on ACTION_UP; returning false lets the button still process the touch
		// itself.
		btnRegister.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					doRegist();
					break;
				}

				return false;
			}
		});
		backLayout = (LinearLayout) findViewById(R.id.reg_back_btn);
		backLayout.setOnClickListener(this);
		et_user = (EditText) findViewById(R.id.et_user);
		et_password = (EditText) findViewById(R.id.et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		et_verify = (EditText) findViewById(R.id.et_verify);
		btnVerify = (Button) findViewById(R.id.bt_verify);
		btnVerify.setOnClickListener(this);
	}

	/**
	 * @Description 注册
	 */
	public void doRegist() {
		// userid is the phone-number field; it is passed both as the account and as the fifth
		// argument of enterpriseReg.
		final String userid = et_user.getText().toString();
		final String password = et_password.getText().toString();
		final String username = et_username.getText().toString();
		final String verify = et_verify.getText().toString();
		// The checks run in order (name, code, phone format, password length), and only the first
		// failure is reported.
		if (StringUtil.isEmpty(username)) {
			Toast.makeText(this,getResources().getString(R.string.reg_activity_username_wrong),Toast.LENGTH_SHORT).show();
		} else if(StringUtil.isEmpty(verify)){
			Toast.makeText(this, getResources().getString(R.string.reg_activity_validatenum_null), Toast.LENGTH_SHORT).show();
		} else if (!StringUtil.isMobile(userid)) {
			Toast.makeText(this,getResources().getString(R.string.reg_activity_account_wrong),Toast.LENGTH_SHORT).show();
		} else if (!(password.length() >= 6 && password.length() <= 12)) {
			Toast.makeText(this,
					getResources().getString(R.string.reg_activity_password_wrong), Toast.LENGTH_SHORT)
					.show();
		}else {
			// The dialog is final so the success and exception runnables can both dismiss it.
			final LoadingDialog dialog = new LoadingDialog(this, getResources().getString(R.string.reg_activity_reging));
			dialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						//验证码验证，和企业的名称

						final int resultCode = IMManager.getImManager()
								.getEnterpriseController()
								.enterpriseReg(userid, password, username, "",userid,verify);

						// The result is handled on the UI thread because the toasts, the dialog
						// and startActivity need it.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
								// Codes 2 and 3 mean the account exists or contains disallowed
								// characters; any code not listed here is turned into text by
								// ErrorMsg.getErrMsg.
								switch (resultCode) {
								//注册成功
								case 1:
									Toast.makeText(
											RegisterActivity.this,
											getResources()
													.getString(
															R.string.reg_activity_reg_success),
											Toast.LENGTH_SHORT).show();
									// The credentials are stored under KEY_USERNAME and
									// KEY_PASSWORD.
									SharedPreferenceUtil
											.saveStringValue(
													SharedPreferenceUtil.KEY_USERNAME,
													userid);
									SharedPreferenceUtil
											.saveStringValue(
													SharedPreferenceUtil.KEY_PASSWORD,
													password);
									// setResult comes before finish so the calling activity
									// receives RESULT_OK.
									setResult(RESULT_OK);
									Intent attendConfigIntent = new Intent(RegisterActivity.this, AttendanceConfigActivity.class);
									attendConfigIntent.putExtra("isFromRegisterActivity", true);
									startActivity(attendConfigIntent);
									finish();
									break;
								//注册失败
								case 0:
									Toast.makeText(
											RegisterActivity.this,
											getResources()
													.getString(
															R.string.reg_activity_reg_fail),
											Toast.LENGTH_SHORT).show();
									break;

									//验证码不正确
								case -998:
									Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_activity_validatenum_wrong), Toast.LENGTH_SHORT).show();
									break;

									//验证码已过期
								case -997:
									Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_activity_validatenum_expire), Toast.LENGTH_SHORT).show();
									break;

								case 2:
									Toast.makeText(
											RegisterActivity.this,
											getResources()
													.getString(
															R.string.reg_activity_account_exist),
											Toast.LENGTH_SHORT).show();
									break;
								case 3:
									Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_activity_account_contain_limitchar), Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(RegisterActivity.this,ErrorMsg.getErrMsg(resultCode), Toast.LENGTH_SHORT).show();

									break;
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from the request dismisses the dialog and shows the
						// generic failure message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(
										RegisterActivity.this,
										getResources().getString(
												R.string.reg_activity_reg_fail),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			}).start();

		}

	}


	//生成验证码
	private void genrateValidateNum(){

		final String phoneNum = et_user.getText().toString();

		if (!StringUtil.isMobile(phoneNum)) {
			Toast.makeText(this, getResources().getString(R.string.reg_activity_account_wrong), Toast.LENGTH_SHORT).show();

		} else {
			// The button stays disabled until TimeCut's last post re-enables it; the countdown
			// starts whether or not the request later succeeds.
			btnVerify.setEnabled(false);
			new Thread(new TimeCut()).start();

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {

						final int resultCode = IMManager.getImManager().getEnterpriseController().genrateValidateNum(phoneNum);
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Only -996 gets a message here; other result codes show nothing.
								switch (resultCode) {
								case -996:
									Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_activity_validatenum_more_three), Toast.LENGTH_SHORT).show();
									break;
								}	
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(RegisterActivity.this, getResources().getString(R.string.reg_activity_get_validatenum_fail), Toast.LENGTH_SHORT).show();
							}
						}); 
						
					}
				}
			}).start();
			
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_reg:
			doRegist();
			break;
		case R.id.reg_back_btn:
			finish();
			break;
			// The verify button asks for a code for the phone number typed in et_user.
			case R.id.bt_verify:
				genrateValidateNum();
				break;
			
			
		default:
			break;
		}
	}


	class TimeCut implements Runnable{
		@Override
		public void run() {
			// Each pass decrements TIME and posts the new value, so starting from 60 the button
			// shows 59 down to 0, one step per second.
			while(TIME > 0 ){
				// The value is copied to a final local because the posted runnable reads it later,
				// after TIME may have changed again.
				final int remaining = --TIME;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						btnVerify.setText(remaining + " " + getResources().getString(R.string.d_second));
						btnVerify.setBackgroundResource(R.drawable.d_register_send_again);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop continues with the next second.
					e.printStackTrace();
				}
			}

			// The reset happens before the final post, so the next request counts down from 60
			// again.
			TIME = 60;

			// This last post re-enables the button and shows the resend text and background.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					btnVerify.setEnabled(true);
					btnVerify.setBackgroundResource(R.drawable.d_register_get_verify_code);
					btnVerify.setText("重新发送");
				}
			});

		}
	}
}
