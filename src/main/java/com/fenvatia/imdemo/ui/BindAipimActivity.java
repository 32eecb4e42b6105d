/*
 * Binds an account and password typed by the user to the signed-in user through
 * EnterpriseController.bindAipim. The bind button's touch listener starts doBind. doBind makes the
 * call on a worker thread and keeps the outcome in resultCode. It then returns to the UI thread to
 * close the loading dialog and show a message; on code 1 it also saves the credentials and closes
 * the screen.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

public class BindAipimActivity extends Activity implements View.OnClickListener{

	private Button btnBind;
	private EditText account;
	private EditText pwd;
	/**
	 * Written by the worker thread and read by the UI runnable it posts afterwards, so the
	 * runnable sees the value set before the post.
	 */
	private int resultCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_aipim);
		btnBind = (Button) findViewById(R.id.btn_bind_aipim);
		btnBind.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and move show the pressed background; up restores it and starts doBind.
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnBind.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_shape_press));
					break;
				case MotionEvent.ACTION_MOVE:
					btnBind.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_shape_press));
					break;
				case MotionEvent.ACTION_UP:
					btnBind.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_login_shape));
					doBind();
					break;
				}
				return false;
			}
		});
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		account = (EditText) findViewById(R.id.edit_aipim_account);
		pwd = (EditText) findViewById(R.id.edit_aipim_pwd);
	}
	
	private void doBind(){
		final LoadingDialog pd =  new LoadingDialog(this, getString(R.string.bind_aipim_waitting));
		pd.show();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					resultCode = EnterpriseController.getInstance().bindAipim(IMApplication.mySelf.getEntId(), IMApplication.mySelf.getPassWord(),account.getText().toString(), pwd.getText().toString());
				} catch (Exception e) {
					// Any exception becomes code 0. The finally block posts the UI update on both
					// paths, so the loading dialog is dismissed either way.
					resultCode = 0;
					e.printStackTrace();
				}finally{
					BindAipimActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(pd != null && pd.isShowing()){
								pd .dismiss();
							}
							// -1106 gets its own message. Every other code, success included, is
							// turned into text by ErrorMsg.getErrMsg.
							if(resultCode == -1106 ){
								Toast.makeText(BindAipimActivity.this, getString(R.string.bind_account_psw_is_null) , Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(BindAipimActivity.this, ErrorMsg.getErrMsg(resultCode), Toast.LENGTH_SHORT).show();
								if(resultCode == 1 ){
									//bind sucess
									IMApplication.mySelf.setAipimId(account.getText().toString());
									IMApplication.mySelf.setAipimPwd(pwd.getText().toString());
									// Credentials are kept on IMApplication.mySelf and also
									// persisted through SharedPreferenceUtil.
									SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT, IMApplication.mySelf.getAipimId());
									SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD, IMApplication.mySelf.getAipimPwd());
									BindAipimActivity.this.finish();
								}
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			this.finish();
			break;
		case R.id.btn_bind_aipim:
			doBind();
			break;
		}
		
	}
}
