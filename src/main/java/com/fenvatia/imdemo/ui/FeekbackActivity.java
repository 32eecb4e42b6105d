/*
 * Sends the trimmed feedback text, together with the saved entId, to the server's XML API over
 * HTTP on a worker thread, then reports success or failure on the UI thread. Empty text or no
 * active network stops before any request is made. On success the activity finishes; on failure
 * the text stays for another try.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

/**
 * 意见反馈：把输入的内容提交到 IM 服务器
 */
public class FeekbackActivity extends Activity implements View.OnClickListener {
	private static final String ACTION_FEEDBACK = "sys.feedback";

	private EditText etContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_feekback);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.ll_feedback_send).setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_feedback_content);
	}

	private void sendFeedback() {
		final String content = etContent.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetWorkUtil.isNetworkConnectionActive(this)) {
			Toast.makeText(this, getString(R.string.login_activity_no_network), Toast.LENGTH_SHORT).show();
			return;
		}
		final LoadingDialog dialog = new LoadingDialog(this, "正在提交...");
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request body starts from GroupApi.getVerify for the sys.feedback action,
				// with the entid and content elements appended after it.
				StringBuffer buffer = GroupApi.getVerify(ACTION_FEEDBACK);
				buffer.append("<entid>").append(escape(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)))
						.append("</entid>");
				buffer.append("<content>").append(escape(content)).append("</content>");
				String url = "http://" + IMManager.getImManager().getHost() + ":" + IMManager.tomcat_port + "/SrvXMLAPI";
				String result = GroupApi.sendXmlShortTime(buffer.toString().getBytes(), url);
				// Success is judged only by the reply containing an OK status element. A null
				// reply counts as failure.
				final boolean success = result != null && result.contains("<status>OK</status>");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (success) {
							Toast.makeText(FeekbackActivity.this, "反馈已提交，谢谢！", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(FeekbackActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private static String escape(String s) {
		// The ampersand is replaced first, so the entities added for < and > are not escaped
		// twice. For example, "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.ll_feedback_send:
			sendFeedback();
			break;
		default:
			break;
		}
	}
}
