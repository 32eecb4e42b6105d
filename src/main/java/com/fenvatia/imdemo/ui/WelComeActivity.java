/*
 * Splash screen. Before choosing the next screen, it applies the saved server address to IMManager
 * and copies the saved account into IMApplication.mySelf. onCreate does both synchronously, shows
 * the host, and posts mStartNext after DELAY. startNext then either starts three background
 * services and opens MainActivity, or opens LoginActivity. The posted runnable is the only pending
 * work; tapping server settings or destroying the activity removes it, so leaving early cancels
 * the jump.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.service.LocationSharedService;
import com.fenvatia.imdemo.service.OfflineCheckService;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

/**
 * 启动页：按保存的服务器设置配置 IMManager，按保存的账号填好 mySelf，
 * 然后在保存了密码且用户没有退出时进入主界面，否则进入登录界面
 */
public class WelComeActivity extends Activity implements View.OnClickListener {
	/**
	 * 停留时间，期间可以进入服务器设置
	 */
	private static final long DELAY = 1500;

	/**
	 * Created on the main thread with the activity, so the posted startNext runs on the UI thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mStartNext = new Runnable() {
		@Override
		public void run() {
			startNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_welcome);
		findViewById(R.id.tv_server_setting).setOnClickListener(this);

		// Runs before the host label is set, so the label shows the saved host rather than the
		// previous one.
		loadServerSetting();
		((TextView) findViewById(R.id.tv_welcome_server)).setText(IMManager.getImManager().getHost());
		loadAccount();
		mHandler.postDelayed(mStartNext, DELAY);
	}

	/**
	 * 服务器设置保存为"地址:XMPP端口"，可再跟":HTTP接口端口"
	 */
	private void loadServerSetting() {
		String server = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_SERVER);
		if (StringUtil.isEmpty(server)) {
			return;
		}
		// For example, 'h:5000:8080' sets host h, XMPP port 5000 and HTTP port 8080, while a plain
		// 'h' sets only the host.
		String[] parts = server.split(":");
		try {
			if (parts.length >= 2) {
				// Any parse failure jumps to the catch before setHost, so 'h:abc' changes no
				// setting at all; the third part is parsed before setPort, so a bad HTTP port also
				// leaves the XMPP port unchanged.
				int port = Integer.parseInt(parts[1].trim());
				if (parts.length >= 3) {
					IMManager.tomcat_port = Integer.parseInt(parts[2].trim());
				}
				IMManager.getImManager().setPort(port);
			}
			IMManager.getImManager().setHost(parts[0].trim());
		} catch (NumberFormatException e) {
			FenvatiaLog.e("WelComeActivity", "服务器设置有误：" + server);
		}
	}

	/**
	 * 用保存的账号信息填 mySelf
	 */
	private void loadAccount() {
		IMApplication.mySelf.setUserId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_USERNAME));
		IMApplication.mySelf.setEntId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));
		IMApplication.mySelf.setPassWord(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD));
		IMApplication.mySelf.setNickName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
		IMApplication.mySelf.setAipimId(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		IMApplication.mySelf.setAipimPwd(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD));
		String subordinatenum = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_SUBORDINATENUM);
		// Both checks guard parseInt; an empty or non-numeric value leaves subordinatenum as it
		// was.
		if (StringUtil.isNumeric(subordinatenum) && !StringUtil.isEmpty(subordinatenum)) {
			IMApplication.mySelf.setSubordinatenum(Integer.parseInt(subordinatenum));
		}
	}

	private void startNext() {
		String entId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
		String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
		// The logout flag overrides saved credentials, so after logging out the login screen
		// appears even though an id and password are stored.
		boolean isLoginOut = SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT);
		Intent intent;
		// 注册后只存了手机号和密码，还没有企业账号，要先登录
		if (!StringUtil.isEmpty(entId) && !StringUtil.isEmpty(pwd) && !isLoginOut) {
			// 自动登录：服务在后台用保存的账号登录，主界面等待登录结果
			startService(new Intent(IMApplication.context, CoreService.class));
			startService(new Intent(IMApplication.context, OfflineCheckService.class));
			startService(new Intent(IMApplication.context, LocationSharedService.class));
			intent = new Intent(this, MainActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removes the pending jump so a destroyed splash does not start the next screen.
		mHandler.removeCallbacks(mStartNext);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_server_setting:
			// Cancels the timer so main or login is not also opened behind the settings screen.
			mHandler.removeCallbacks(mStartNext);
			startActivity(new Intent(this, ServerSettingActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
