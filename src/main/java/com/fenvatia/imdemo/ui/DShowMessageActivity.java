/*
 * Displays a stored push notification received as the "XGNotification" serializable extra, showing
 * its title, update time and content. For action type 5 the title becomes an HTML link to the
 * notification's activity string, and tapping the layout opens that URL. For type 4 a tap opens a
 * market details page for the id held in the same field. If nothing can handle either intent, a
 * toast is shown.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.entcc.xinge.db.XGNotification;

/**
 * 信鸽消息展示 类似Html消息
 * 
 */
public class DShowMessageActivity extends Activity implements View.OnClickListener {

	private TextView messageTitle;

	private TextView messageTime;

	private TextView messageContent;

	private XGNotification notification;

	private LinearLayout messageLayout;

	// 返回按钮
	private Button messageDetailBack;

	private final String mPageName = "DShowMessageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.d_show_message_detail);

		initView();

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();


	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void initView() {
		messageLayout = (LinearLayout) findViewById(R.id.d_message_layout);
		messageTitle = (TextView) findViewById(R.id.d_message_title);
		messageTime = (TextView) findViewById(R.id.d_message_time);
		messageContent = (TextView) findViewById(R.id.d_message_content);

		messageLayout.setOnClickListener(this);

		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
	}

	/**
	 * 界面填充初始化
	 */
	private void initData() {
		notification = (XGNotification) getIntent().getSerializableExtra(
				"XGNotification");

		if (notification != null) {
			messageTime.setText(notification.getUpdate_time());
			messageContent.setText(notification.getContent());
			// Type 5 wraps the title in an anchor whose href is the activity string, and
			// LinkMovementMethod makes the link tappable.
			if (notification.getNotificationActionType() == 5) {
				Spanned sp = Html.fromHtml("<a href=\""
						+ notification.getActivity() + "\">"
						+ notification.getTitle() + "</a>");
				messageTitle.setText(sp);
				messageTitle.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				messageTitle.setText(notification.getTitle());
			}
		}
	}

	private void gotoWeb() {
		// Only types 5 and 4 act on a tap; any other type does nothing.
		int type = notification.getNotificationActionType();
		if (type == 5) {
			String url = notification.getActivity().trim();
			Uri uri = Uri.parse(url);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getString(R.string.about_no_install_market), Toast.LENGTH_SHORT).show();
			}
		} else if (type == 4) {
			Uri uri = Uri.parse("market://details?id="
					+ notification.getActivity().trim());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The catch turns a failed start, such as no app handling the URI, into a toast.
			try {
				startActivity(it);
			} catch (Exception e) {
				Toast.makeText(this,
						getResources().getString(R.string.about_no_install_market), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.d_message_layout:
			// gotoWeb dereferences notification, so taps are ignored when the extra was missing.
			if (notification != null) {
				gotoWeb();
			}
			break;
		}
	}
	
}
