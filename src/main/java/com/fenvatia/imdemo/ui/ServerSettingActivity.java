/*
 * Lets the user set the IM server host and port. When the setting button is pressed, both fields
 * must be non-empty and the port must parse as an int. The values then go to IMManager, and
 * "host:port" is saved under KEY_SERVER. Then a core database provider is set, and WelComeActivity
 * replaces this screen.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

/**
 * [服务器地址配置页面]
 * @ClassName ServerSettingActivity.java
 * 
 */
public class ServerSettingActivity extends Activity implements OnClickListener {

	private EditText et_server, et_port;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_server_setting);
		et_server = (EditText) findViewById(R.id.et_server);
		et_port = (EditText) findViewById(R.id.et_port);
		findViewById(R.id.btn_setting).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_setting:
			IMManager imManager = IMManager.getImManager();
			String host = et_server.getText().toString();
			String port = et_port.getText().toString();
			// Checks run host first, then port, and each empty field gets its own toast.
			if(host!=null&&!"".equals(host)){
				if(port!=null&&!"".equals(port)){
					int portValue;
					try {
						// Only the format is checked: "8080" parses, while "80a" shows a toast and
						// returns before anything is changed.
						portValue = Integer.valueOf(port);
					} catch (NumberFormatException e) {
						Toast.makeText(ServerSettingActivity.this, "服务器端口号格式不正确", Toast.LENGTH_SHORT).show();
						return;
					}
					imManager.setHost(host);
					// The port text has been parsed as an int above.
					imManager.setPort(portValue);
					// The saved text uses the port as typed, e.g. host plus ":8080".
					SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_SERVER, host + ":" + port);
					IMManager.setCoreDBProvider(CoreDBProvider.getInstance());
					startActivity(new Intent(ServerSettingActivity.this, WelComeActivity.class));
					finish();
				}else{
					Toast.makeText(ServerSettingActivity.this, "服务器端口号不能为空", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(ServerSettingActivity.this, "服务器域名或者ip不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
