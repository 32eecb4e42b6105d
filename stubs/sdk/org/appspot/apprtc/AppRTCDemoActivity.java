/*
 * Stand-in for the WebRTC video call screen (camera, microphone and media server can't be had here).
 * It drives the call signalling of VideoChatController: an incoming call ("type" = "ask") can be
 * answered or refused; an outgoing or answered call can be hung up; the peer's answers close it.
 */
package org.appspot.apprtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.imdemo.controller.webrtc.VideoChatController;
import com.fenvatia.imdemo.controller.webrtc.VideoChatListener;

public class AppRTCDemoActivity extends Activity implements VideoChatListener {
	private TextView status;
	private Button answer;
	private Button refuse;
	private Button hangUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoChatController.listener = this;
		boolean incoming = "ask".equals(getIntent().getStringExtra("type"));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		status = new TextView(this);
		status.setText((incoming ? "来电：" : "正在呼叫：") + VideoChatController.instance.getUserName());
		answer = new Button(this);
		answer.setText("接听");
		refuse = new Button(this);
		refuse.setText("拒绝");
		hangUp = new Button(this);
		hangUp.setText("挂断");
		answer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoChatController.instance.agreeVideoChat();
				onVideoChatAgree();
			}
		});
		refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoChatController.instance.refuseVideoChat();
				finish();
			}
		});
		hangUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoChatController.instance.endVideoChat();
				finish();
			}
		});
		root.addView(status);
		root.addView(answer);
		root.addView(refuse);
		root.addView(hangUp);
		setContentView(root);
		answer.setVisibility(incoming ? View.VISIBLE : View.GONE);
		refuse.setVisibility(incoming ? View.VISIBLE : View.GONE);
		hangUp.setVisibility(incoming ? View.GONE : View.VISIBLE);
		if (!incoming) {
			VideoChatController.instance.startTiming();
		}
	}

	@Override
	protected void onDestroy() {
		if (VideoChatController.listener == this) {
			VideoChatController.listener = null;
		}
		super.onDestroy();
	}

	@Override
	public void onVideoChatAgree() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				status.setText("通话中：" + VideoChatController.instance.getUserName());
				answer.setVisibility(View.GONE);
				refuse.setVisibility(View.GONE);
				hangUp.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onVideoChatRefuse() {
		finish();
	}

	@Override
	public void onTimeOut() {
		VideoChatController.instance.endVideoChat();
		finish();
	}

	@Override
	public void onVersionLow() {
		finish();
	}

	@Override
	public void onVideoChatAsk() {
	}
}
