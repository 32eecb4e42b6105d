/*
 * Passes through to the system video camera: it launches the capture intent, hands the camera's
 * result code and data back to its own caller unchanged, then finishes. It has no layout of its
 * own.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.fenvatia.entcc.R;

/**
 * 用系统相机录一段视频作为聊天附件，原样返回相机的结果（data 为媒体库里的视频地址）
 */
public class VideoActivity extends Activity {

	private static final int REQUEST_CODE_VIDEO_CAPTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launches only on a fresh start, so recreating the activity after a rotation does not
		// start a second capture.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_VIDEO_CAPTURE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.camera_not_installed, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_VIDEO_CAPTURE) {
			setResult(resultCode, data);
			finish();
		}
	}
}
