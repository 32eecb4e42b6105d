/*
 * Shows and edits the members of one group, whose id and name arrive as the "groupid" and
 * "groupName" extras. On start it loads the members from the group controller on a worker thread.
 * Members are added by picking users in ChooseFriendsActivity and calling addGroupMember for each
 * one; a long-press context menu deletes one member. After a change it updates the member list in
 * MainActivity.groupMap and sends two group messages: a control message whose ClusterExtension is
 * tagged "add_member" or "del_member", and a readable notice tagged "msg". memberChangeHandler,
 * registered with HandlerUnit, rebuilds the list from groupMap when it receives message 1.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ClusterExtension;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingActivity extends Activity implements OnClickListener {

	private ListView lv_member;
	private ArrayList<FriendInfo> memberList = new ArrayList<FriendInfo>();
	private String curGroupId;
	private String curGroupName;
	private Button btn_add;
	private LinearLayout backLayout;
	private FriendsAdapter friendsAdapter = null;
	private ProgressDialog dialog;
	/**
	 * Return code of the most recent addGroupMember call, written on the add worker thread and
	 * later read for the notice check and the toast.
	 */
	private int result;
	/**
	 * Return code of delGroupMember, written on the delete worker thread and read by the UI-thread
	 * toast.
	 */
	private int resultCode;
	/**
	 * List position of the long-pressed row, read by the delete worker thread after it starts.
	 */
	private int position;
	private final int FLAG_DEL_ID = 0;
	/**
	 * Built while the activity is constructed on the main thread, so it runs on the UI looper and
	 * worker threads can post member changes to it.
	 */
	Handler memberChangeHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				memberList.clear();
				// If the group has no entry in groupMap, the list stays empty after the clear.
				if (MainActivity.groupMap.containsKey(curGroupId)) {
					memberList.addAll(MainActivity.groupMap.get(curGroupId).getMemberList());
				}

				if (friendsAdapter != null) {
					friendsAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication)getApplication()).addActivity(this);
		setContentView(R.layout.activity_groupsetting);
		curGroupId = getIntent().getStringExtra("groupid");
		curGroupName = getIntent().getStringExtra("groupName");
		btn_add = (Button) findViewById(R.id.add_member);
		btn_add.setOnClickListener(this);
		lv_member = (ListView) findViewById(R.id.lv_groupMember);
		friendsAdapter = new FriendsAdapter();
		lv_member.setAdapter(friendsAdapter);
		registerForContextMenu(lv_member);
		// Lets code outside this activity send message 1 to refresh the member list.
		HandlerUnit.setMemberChangeHandler(memberChangeHandler);

		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);

		backLayout.setOnClickListener(this);

		dialog = ProgressDialog.show(GroupSettingActivity.this, null,
				getResources().getString(R.string.group_setting_activity_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The member query runs off the UI thread and the list changes on it; a null
				// result keeps the current list.
				final List<FriendInfo> temp = IMManager.getImManager().getGroupController().queryGroupMember(curGroupId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (temp != null) {
							memberList.clear();
							memberList.addAll(temp);
						}
						friendsAdapter.notifyDataSetChanged();
						// The toast text is the controller's last error code mapped through
						// ErrorMsg, and it is shown whether or not the query returned a list.
						dialog.dismiss();
						Toast.makeText(
								GroupSettingActivity.this,
								ErrorMsg.getErrMsg(IMManager.getImManager().getGroupController().getErrorCode()),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			GroupSettingActivity.this.finish();
			break;

		case R.id.add_member:
			Intent intent = new Intent(this, ChooseFriendsActivity.class);
			intent.putExtra("choose_multiple", true);
			Bundle bundle = new Bundle();
			// The current members go along under "memberList", and the picked users come back
			// under "users".
			bundle.putParcelableArrayList("memberList", memberList);
			intent.putExtras(bundle);
			// onActivityResult does not check this request code; any result whose data holds a
			// "users" list starts the add flow.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			final ArrayList<FriendInfo> list = data.getParcelableArrayListExtra("users");
			if (list != null) {
				dialog = ProgressDialog.show(GroupSettingActivity.this, null,
						getResources().getString(R.string.group_setting_activity_adding));
				dialog.show();
				new Thread(new Runnable() {
					public void run() {
						// Users are added one call at a time, and a return of 1 counts as success.
						// The adapter's list is changed on the UI thread, while the groupMap copy
						// is changed here on the worker thread, which relies on curGroupId having
						// an entry in groupMap.
						for (FriendInfo user : list) {
							result = IMManager.getImManager().getGroupController()
									.addGroupMember(curGroupId, user.getUser());
							if (result == 1) {
								final FriendInfo added = user;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										memberList.add(added);
										friendsAdapter.notifyDataSetChanged();
									}
								});
								MainActivity.groupMap.get(curGroupId).getMemberList().add(user);
							}
						}
						// A control message with blank text, tagged "add_member" with the group
						// name. It is sent to the updated member list, so newly added members
						// receive it too.
						ImMsg imMsg = new ImMsg(null, curGroupId, " ", null,
								System.currentTimeMillis(), true, 0);
						imMsg.setGroupid(curGroupId);
						imMsg.setClusterExtension(new ClusterExtension(curGroupId, "add_member", curGroupName));
						IMManager.getImManager().getChatController()
								.sendGroupMsg(imMsg, MainActivity.groupMap.get(curGroupId).getMemberList());
						
						// Picked names are joined with ";", so Ann and Bob give "Ann;Bob;", and
						// the add-to-group text is appended after them.
						StringBuffer sb = new StringBuffer();
						for (FriendInfo user : list) {
							sb.append(user.getName()).append(";");
						}
						// 延迟2s
						try {
							Thread.sleep(2000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ImMsg imMsg1 = new ImMsg(null, curGroupId,
								sb.toString() + getResources().getString(R.string.group_setting_activity_add_to_group), null,
								System.currentTimeMillis(), true, 0);
						imMsg1.setGroupid(curGroupId);
						imMsg1.setClusterExtension(new ClusterExtension(curGroupId, "msg", ""));
						String errorStr = getResources().getString(R.string.group_setting_activity_group_member_exist);
						// The readable notice is skipped only when the message for the last add
						// result equals the "member exists" text; with several users, only the
						// last result decides.
						if (!ErrorMsg.getErrMsg(result).equals(errorStr)) {
							IMManager.getImManager().getChatController()
									.sendGroupMsg(imMsg1, MainActivity.groupMap.get(curGroupId).getMemberList());
						}
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Only the last user's add result is reported.
								dialog.dismiss();
								Toast.makeText(GroupSettingActivity.this, ErrorMsg.getErrMsg(result),
										Toast.LENGTH_SHORT).show();
								
								if (friendsAdapter != null) {
									friendsAdapter.notifyDataSetChanged();
								}
							}
						});
					}
				}).start();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, FLAG_DEL_ID, 0, R.string.main_activity_del_member);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// With no header on this list, info.position indexes memberList directly.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		position = info.position;
		switch (item.getItemId()) {
		case FLAG_DEL_ID:
			// This local dialog shadows the field, so the loading dialog from onCreate or from the
			// add flow is not affected.
			final ProgressDialog dialog = ProgressDialog.show(GroupSettingActivity.this, null,
					getResources().getString(R.string.create_group_activity_deling));
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					resultCode = IMManager.getImManager().getGroupController()
							.delGroupMember(curGroupId, memberList.get(position).getUser());
					if (resultCode == 1) {
						// Breaking right after remove stops the for-each loop from advancing its
						// iterator over the changed list.
						for (FriendInfo fi : MainActivity.groupMap.get(curGroupId).getMemberList()) {
							if (fi.getUser().equals(memberList.get(position).getUser())) {
								MainActivity.groupMap.get(curGroupId).getMemberList().remove(fi);
								break;
							}
						}

						ImMsg imMsg = new ImMsg(null, curGroupId, " ", null,
								System.currentTimeMillis(), true, 0);
						imMsg.setGroupid(curGroupId);
						imMsg.setClusterExtension(new ClusterExtension(curGroupId, "del_member", ""));
						IMManager.getImManager().getChatController()
								.sendGroupMsg(imMsg, MainActivity.groupMap.get(curGroupId).getMemberList());

						// memberList still holds the removed member at this point, because it is
						// rebuilt from groupMap only when the handler receives message 1.
						String memberName = memberList.get(position).getName();
						ImMsg imMsg1 = new ImMsg(null, curGroupId, memberName
								+ getString(R.string.create_group_activity_out_group),
								null, System.currentTimeMillis(), true, 0);
						imMsg1.setGroupid(curGroupId);
						imMsg1.setClusterExtension(new ClusterExtension(curGroupId, "msg", ""));
						IMManager.getImManager().getChatController()
								.sendGroupMsg(imMsg1, MainActivity.groupMap.get(curGroupId).getMemberList());
						// The handler rebuilds memberList on the UI thread from groupMap, which no
						// longer holds the removed member.
						memberChangeHandler.obtainMessage(1).sendToTarget();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GroupSettingActivity.this, ErrorMsg.getErrMsg(resultCode), Toast.LENGTH_SHORT).show();
						}
					});
					dialog.dismiss();
				}
			}).start();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	private class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return memberList.size();
		}

		@Override
		public Object getItem(int position) {
			return memberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.friends_item, null);
				// 行有点击监听，长按要由行自己接住，才能打开列表的上下文菜单
				convertView.setLongClickable(true);
			}
			final FriendInfo friendInfo = memberList.get(position);
			// A null or empty name falls back to the user id.
			if ((friendInfo.getName() != null) && !friendInfo.getName().equals("")) {
				((TextView) convertView.findViewById(R.id.name)).setText(friendInfo.getName());
			} else {
				((TextView) convertView.findViewById(R.id.name)).setText(friendInfo.getUser());
			}

			final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        	// Every bind starts a thread that fetches the avatar and sets it on the UI thread. A
        	// null bitmap shows ic_launcher, and an IMException shows its message as a toast and
        	// leaves the image unchanged.
        	new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap;
					try {
						bitmap = IMManager.getImManager().getFriendController()
										.getFriendAvatar(friendInfo.getUser());
					} catch (IMException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(GroupSettingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					final Bitmap bm = bitmap;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (bm == null) {
								avatar.setImageResource(R.drawable.ic_launcher);
							} else {
								avatar.setImageBitmap(bm);
							}
						}
					});
				}
			}).start();
			
			IMApplication application = (IMApplication)getApplication();
			// The own row is found by comparing the account's nickname with the member's name.
			// That row gets an empty listener, which replaces any listener left on a recycled
			// view.
			if (!application.mySelf.getNickName().equals(friendInfo.getName())) {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupSettingActivity.this, PersonDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						FriendInfo tempFriendInfo = friendInfo;
						// A user id without "@" gets "@" plus IMManager.domain appended, so "bob"
						// becomes "bob@" followed by the domain. tempFriendInfo is the same object
						// as the list entry, so the stored entry changes as well.
						if (!friendInfo.getUser().contains("@")) {
							tempFriendInfo.setUser(friendInfo.getUser() + "@" + IMManager.domain);
						} else {
							tempFriendInfo.setUser(friendInfo.getUser());
						}
						intent.putExtra("FriendInfo", friendInfo);
						startActivity(intent);
					}
				});
			} else {
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			
			return convertView;
		}
	}

}
