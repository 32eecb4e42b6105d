/*
 * Records one voice clip with AudioUtil in a layout built in code. The first click creates the
 * attachment directory and a randomly named .amr file, then starts recording. The second click
 * stops recording and returns the path. fileName serves as both the path and the
 * recording-in-progress flag, which onDestroy uses to stop and delete an unfinished clip.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.AudioUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 录一段语音作为聊天附件：点一下开始，再点一下结束并返回 RESULT_OK 与 extra "filename"（录音文件路径），
 * 时长由 AudioUtil.getDuration() 取得。录音中按返回则丢弃
 */
public class AudioActivity extends Activity implements View.OnClickListener {

	private AudioUtil au = new AudioUtil();
	private TextView tvStatus;
	private Button btnRecord;
	/** 正在录的文件，没在录时为 null */
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		tvStatus = new TextView(this);
		tvStatus.setText("点击开始录音");
		tvStatus.setTextSize(18);
		tvStatus.setGravity(Gravity.CENTER);
		btnRecord = new Button(this);
		btnRecord.setText("开始录音");
		btnRecord.setOnClickListener(this);
		layout.addView(tvStatus);
		layout.addView(btnRecord);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (fileName == null) {
			File dir = new File(IMApplication.PROJECT_ATT_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// A random UUID name keeps clips from overwriting each other, giving a path like the
			// attachment directory plus "/<uuid>.amr".
			String file = IMApplication.PROJECT_ATT_DIR + File.separator + UUID.randomUUID().toString() + ".amr";
			try {
				au.startRecord(file);
			} catch (IOException e) {
				Toast.makeText(this, R.string.chat_activity_record_failed, Toast.LENGTH_SHORT).show();
				// If starting fails, fileName stays null, so the next click tries again with a
				// fresh file.
				return;
			}
			fileName = file;
			tvStatus.setText("正在录音…");
			btnRecord.setText("结束并发送");
		} else {
			au.stopRecord();
			Intent data = new Intent();
			data.putExtra("filename", fileName);
			setResult(RESULT_OK, data);
			// Cleared before finish, so onDestroy keeps the returned file instead of deleting it.
			fileName = null;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (fileName != null) {
			au.stopRecord();
			new File(fileName).delete();
			fileName = null;
		}
		super.onDestroy();
	}
}
