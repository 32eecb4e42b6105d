/*
 * Stand-in for the zxing demo's camera QR scanner screen (a camera device can't be had here).
 * It shows a text field for the code's content and hands it back as the result extra "result".
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText content = new EditText(this);
		content.setHint("二维码内容");
		Button done = new Button(this);
		done.setText("完成扫描");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("result", content.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(content);
		root.addView(done);
		setContentView(root);
	}
}
