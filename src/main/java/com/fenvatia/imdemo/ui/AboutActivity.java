/*
 * Shows the application version from SettingActivity.getVerName for this package and finishes on
 * the back button; onCreate also registers the activity with IMApplication.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;

/**
 * 关于：应用名称和版本
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_about);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_about_version)).setText(
				"版本 " + SettingActivity.getVerName(this, getPackageName()));
	}

	@Override
	public void onClick(View v) {
		// Only the back button uses this listener, so any other id falls through to default.
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		default:
			break;
		}
	}
}
