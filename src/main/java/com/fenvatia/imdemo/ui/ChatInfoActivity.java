/*
 * Chat-info screen for the contact named by the "user" extra. It shows their avatar and name,
 * opens their profile or a group-chat starter, and offers to clear the chat history or remove the
 * whole conversation. Each destructive action asks for confirmation in a TipsDialog and deletes
 * messages on a worker thread. It then finishes on the UI thread, notifies the session list
 * through HandlerUnit's handler if one is registered, and closes with its own result code.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog;

import java.util.ArrayList;

public class ChatInfoActivity extends Activity implements View.OnClickListener{
	
	private TextView tvName;
	private ImageView ivLogo;
	private String user;
	/**
	 * Shared by removeSession and deleteAllChatLogs. Each one replaces it with a new LoadingDialog
	 * before starting its thread, and its UI runnable dismisses it.
	 */
	LoadingDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication)getApplication()).addActivity(this);
		setContentView(R.layout.activity_chat_info);
		initView();
		loadIntentData();
	}
	
	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			user = intent.getStringExtra("user");
			String name = intent.getStringExtra("name");
			// The name is applied only when "user" is present too; without a user, neither avatar
			// nor name is set.
			if (user != null) {
				AsyncImageLoader imageLoader = new AsyncImageLoader();
				imageLoader.loadDrawable(user, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap mDrawable, String imageUrl) {
						if (mDrawable == null) {
							ivLogo.setImageDrawable(ChatInfoActivity.this.getResources().getDrawable(R.drawable.ic_launcher));
						} else {
							ivLogo.setImageBitmap(mDrawable);
						}
					}
				});
				if (name != null) {
					tvName.setText(name);
				}
			}
		}
	}
	
	private void initView() {
		ivLogo = (ImageView) findViewById(R.id.iv_main_me_logo);
		tvName = (TextView) findViewById(R.id.tv_name);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.ll_clearing_chat).setOnClickListener(this);
		findViewById(R.id.ll_remove_chat_session).setOnClickListener(this);
		findViewById(R.id.iv_main_me_logo).setOnClickListener(this);
		findViewById(R.id.iv_main_me_logo1).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			this.finish();
			break;
		case R.id.iv_main_me_logo:
			// The profile opens only when the id resolves to a FriendInfo. FLAG_ACTIVITY_CLEAR_TOP
			// closes any activities above an existing PersonDetailActivity in the task instead of
			// stacking a new one on them.
			FriendInfo friend = MainActivity.getFriendInfoById(user);
			if (friend != null) {
				Intent intent = new Intent(this,
						PersonDetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("FriendInfo", friend);
				startActivity(intent);
			}
			break;
		case R.id.iv_main_me_logo1:	
			// 点击加号建立或者加入群
        	Intent mIntent = new Intent(this,SponsorGroupChatActivity.class);
        	// The current contact is passed pre-selected under "hasChoosed", together with
        	// "hideSelectGroup" set to true.
        	ArrayList <FriendInfo> tempList = new ArrayList <FriendInfo>();
        	FriendInfo friendInfo = MainActivity.getFriendInfoById( user);
        	tempList.add(friendInfo);
        	mIntent.putExtra("hideSelectGroup", true);
    		mIntent.putParcelableArrayListExtra("hasChoosed", tempList);
        	startActivity(mIntent);
			break;
		case R.id.ll_clearing_chat:
			showDeleteChatLogConfirmDialog();
			break;
		case R.id.ll_remove_chat_session:
			showRemoveSessionConfirmDialog();
			break;
		default:
			break;
		}
	}
	
	private void showRemoveSessionConfirmDialog() {
		TipsDialog dialog = new TipsDialog(this, getString(R.string.bind_aipim_dialog_title), getString(R.string.chatinfo_sure_chat_session), new TipsDialog.TipsDialogListener() {

			@Override
			public void onConfirm() {
				// Only confirm acts; cancel leaves everything unchanged.
				removeSession();
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	private void showDeleteChatLogConfirmDialog() {
		TipsDialog dialog = new TipsDialog(this, getString(R.string.bind_aipim_dialog_title), getString(R.string.chatinfo_sure_chat_record), new TipsDialog.TipsDialogListener() {

			@Override
			public void onConfirm() {
				deleteAllChatLogs();
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	private void removeSession() {
		dialog = new LoadingDialog(this,getString(R.string.schedule_deleting));
		dialog.show();

		new Thread(new Runnable() {
			public void run() {
				// Messages are deleted off the UI thread. The session row is deleted afterwards,
				// inside the UI runnable, after the toast is shown.
				CoreDBProvider.getInstance().deleteMsgsByUserId(user);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.chatinfo_has_deleted), Toast.LENGTH_SHORT).show();
						CoreDBProvider.getInstance().deleteSessionByUserId(user);
						if (HandlerUnit.getSessionHandler() != null) {
							// SESSION_DELETE is sent only when a session handler is registered.
							HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_DELETE).sendToTarget();
						}
						// 11101 marks a removed session, distinct from the 10111 set after
						// clearing history.
						ChatInfoActivity.this.setResult(11101);
						finish();
					}
				});
			}
		}).start();

	}

	private void deleteAllChatLogs() {
		dialog = new LoadingDialog(this,getString(R.string.schedule_deleting));
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				CoreDBProvider.getInstance().deleteMsgsByUserId(user);
				runOnUiThread(new Runnable() {
					public void run() {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.chatinfo_clear_complete), Toast.LENGTH_SHORT).show();
						// Clearing keeps the session but blanks its last-message text. It then
						// sends SESSION_REFRESH instead of SESSION_DELETE.
						CoreDBProvider.getInstance().updateSessionLastMsgByUserId(user,"");
						if (HandlerUnit.getSessionHandler() != null) {
							HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
						}
						ChatInfoActivity.this.setResult(10111);
						finish();
					}
				});
			}
		}).start();

	}
}
