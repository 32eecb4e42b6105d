/*
 * A friend picker that creates a group chat from the ticked friends and can also forward a stored
 * message into a group. onCreate loads friends on a background thread into friendsInfos, and row
 * taps toggle entries in chooseUsers, whose size is shown on the OK button. OK opens a name
 * dialog; createGroup calls addGroup on a worker thread, registers the group in
 * MainActivity.groupMap and the database, then addFriendToGroup adds members, sends two group
 * messages and, back on the UI thread, either opens ChatActivity or calls forwardingImMsg. The
 * dialog field is reassigned by each stage and dismissed by whichever stage ends the flow.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ClusterExtension;
import com.fenvatia.im.controller.FriendController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.Hex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WCreateGroupActivity extends Activity implements View.OnClickListener {
	/** 转发intent 跳转参数 */
	public static final int REQUEST_CODE_FORWARDING = 1001;
	private Button btn_ok;
	private LinearLayout backLayout;
	private View headView;
	/**
	 * Holds the ticked friends; contains and remove follow FriendInfo's equals and hashCode, and
	 * getView redraws every checkbox from this set.
	 */
	private Set<FriendInfo> chooseUsers = new HashSet<FriendInfo>();
	/**
	 * Backing list of the adapter; friend at index i is shown at list position i + 1 because the
	 * header view takes position 0.
	 */
	private List<FriendInfo> friendsInfos = new ArrayList<FriendInfo>();
	private final int INPUT_GROUPNAME_DIALOG = 1;
	private ListView lv_friends;
	private FriendsAdapter friendsAdapter;
	private GroupChat createGroupChat;
	/**
	 * Shared progress dialog reassigned by onActivityResult, createGroup and addFriendToGroup, and
	 * dismissed in addFriendToGroup's UI step or in sendMessage.
	 */
	ProgressDialog dialog;
	private static final int MENU_ALLPICK_ID = 1;
	private static final int MENU_CLEAR_PICK_ID = 2;
	/**
	 * Written from worker threads: first the id returned by addGroup, then overwritten by each
	 * addGroupMember result, so the last member call decides the toast text and whether forwarding
	 * starts.
	 */
	private int resultCode;
	/** 是否转发 */
	private boolean isForwarding = false;
	private long imMsgId;
	/**
	 * Filled in place by the thread in loadIntentData; the same instance is later passed to
	 * forwardingImMsg.
	 */
	private ImMsg mImMsg = new ImMsg();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwarding starts only when the child screen returns this code, using the group id and
		// name it put into the result extras.
		if (resultCode == REQUEST_CODE_FORWARDING) {
			dialog = ProgressDialog.show(WCreateGroupActivity.this, null,
					getResources().getString(R.string.wcreaet_group_activity_forwarding));
			dialog.show();
			String groupId = data.getStringExtra("groupId");
			String groupName = data.getStringExtra("groupName");
			forwardingImMsg(mImMsg, groupId, groupName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.w_create_group);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		btn_ok.setText(getResources().getString(R.string.wcreate_group_actitity_ok) + "("
				+ chooseUsers.size() + ")");
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		headView = LayoutInflater.from(this).inflate(R.layout.w_lv_headview, null);
		// Added before setAdapter so the header sits at position 0 and shifts every friend row
		// down by one.
		lv_friends.addHeaderView(headView);
		headView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(WCreateGroupActivity.this, CreateGroupActivity.class);
				// When this screen is forwarding, the tag and message id are passed on so the
				// child screen can also be used to forward.
				if (isForwarding) {
					intent.putExtra("OperTag", "Forwarding");
					intent.putExtra("imMsgId", imMsgId);
				}
				startActivityForResult(intent, REQUEST_CODE_FORWARDING);
			}
		});
		friendsAdapter = new FriendsAdapter();
		lv_friends.setAdapter(friendsAdapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 切换好友的选中状态（position 包含列表头，需减一）
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
				boolean isChecked = !checkBox.isChecked();
				checkBox.setChecked(isChecked);
				FriendInfo user = friendsInfos.get(position - 1);
				// The set, not the checkbox, is the real selection state, because rows are
				// recycled and getView resets each checkbox from chooseUsers.
				if (chooseUsers.contains(user)) {
					chooseUsers.remove(user);
				} else {
					chooseUsers.add(user);
				}
				btn_ok.setText(getResources().getString(
						R.string.wcreate_group_actitity_ok)
						+ "("
						+ chooseUsers.size() + ")");
			}
		});

		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);

		// Both calls start background threads, so the friend list and the forwarded message may
		// arrive in either order.
		loadIntentData();
		loadFriends();
	}

	/**
	 * 解析是否是转发，是则获取ImMsg
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		String operType = intent.getStringExtra("OperTag");
		// Only the exact tag "Forwarding", ignoring surrounding spaces, switches the screen into
		// forwarding mode; a missing imMsgId defaults to 0.
		if (operType != null && operType.trim().equals("Forwarding")) {
			isForwarding = true;
			imMsgId = intent.getLongExtra("imMsgId", 0);
			// The database read runs off the UI thread; fields are copied into mImMsg rather than
			// replacing it, the date is reset to now, the message is marked as sent and its status
			// reset to 0.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ImMsg tempImMsg = CoreDBProvider.getInstance().queryMsg(String.valueOf(imMsgId));
					mImMsg.setAttachment(tempImMsg.getAttachment());
					mImMsg.setBody(tempImMsg.getBody());
					mImMsg.setClusterExtension(tempImMsg.getClusterExtension());
					mImMsg.setDate(System.currentTimeMillis());
					mImMsg.setMsgType(tempImMsg.getMsgType());
					mImMsg.setSend(true);
					mImMsg.setStatus(0);
				}
			}).start();
		}
	}

	private void loadFriends() {
		// This local dialog shadows the field, so later progress dialogs do not replace it.
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.wcreate_group_activity_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FriendController friendController = IMManager.getImManager().getFriendController();
					final List<FriendInfo> friendinfos = friendController.getFriends();
					dialog.dismiss();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null or empty result leaves the list unchanged; the list is filled
							// on the UI thread because the adapter reads friendsInfos there.
							if (friendinfos != null && !friendinfos.isEmpty()) {
								friendsInfos.addAll(friendinfos);
								friendsAdapter.notifyDataSetChanged();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}).start();
	}

	private class FriendsAdapter extends BaseAdapter {
		/**
		 * One loader serves every row of this adapter.
		 */
		private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

		@Override
		public int getCount() {
			return friendsInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final HolderView view;
			// View-holder reuse: a new row inflates friends_item and stores its views in a
			// HolderView tag, and a recycled row just reads that tag back.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.friends_item, null);
				view = new HolderView();
				view.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				view.name = (TextView) convertView.findViewById(R.id.name);
				view.checkBox = ((CheckBox) convertView.findViewById(R.id.checkBox1));
				convertView.setTag(view);
			} else {
				view = (HolderView) convertView.getTag();
			}
			FriendInfo friendInfo = friendsInfos.get(position);
			// Falls back to the user string when the friend has no display name.
			if (friendInfo.getName() != null) {
				view.name.setText(friendInfo.getName());
			} else {
				view.name.setText(friendInfo.getUser());
			}
			view.checkBox.setVisibility(View.VISIBLE);
			view.checkBox.setChecked(chooseUsers.contains(friendInfo));
			// Not clickable, so taps reach the list's item listener, which owns the toggle.
			view.checkBox.setClickable(false);
			// The avatar is tagged with the user it should show; the callback only draws when the
			// tag still equals entCc, so a row recycled for another friend ignores a late image,
			// and a null bitmap gets the launcher icon.
			view.avatar.setTag(friendInfo.getUser());
			asyncImageLoader.loadDrawable(friendInfo.getUser(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap mDrawable, String entCc) {
					if (view.avatar.getTag() != null && view.avatar.getTag().equals(entCc)) {
						if (mDrawable == null) {
							view.avatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
						} else {
							view.avatar.setImageBitmap(mDrawable);
						}
					}
				}
			});
			return convertView;
		}
	}

	class HolderView {
		ImageView avatar;
		TextView name;
		CheckBox checkBox;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.btn_ok: // 触发Dialog
			showDialog(INPUT_GROUPNAME_DIALOG);
			break;

		default:
			break;
		}
	}

	/**
	 * showDialog caches the dialog per id, so the same EditText and its typed text are reused on
	 * later opens; unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case INPUT_GROUPNAME_DIALOG: // 输入群名称
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.wcreate_group_activity_create_group_chat));
			final EditText ed = new EditText(this);
			builder.setView(ed);
			builder.setPositiveButton(getResources().getString(R.string.wcreate_group_activity_create), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String groupname = ed.getText().toString();
					createGroup(groupname);
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.wcreate_group_activity_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// DO NOTHING
				}
			});
			return builder.create();
		}

		return dialog;
	}

	private void createGroup(final String groupname) {

		// A null, empty or whitespace-only name only shows a toast; a non-blank name is passed on
		// untrimmed.
		if (groupname == null || "".equals(groupname.trim())) {
			Toast.makeText(WCreateGroupActivity.this,
					getResources().getString(R.string.wcreate_group_activity_groupname_null),
					Toast.LENGTH_SHORT).show();
		} else {
			// At least one friend must be ticked before the group is created.
			if (chooseUsers.size() == 0) {
				Toast.makeText(
						WCreateGroupActivity.this,
						getResources().getString(
								R.string.wcreate_group_activity_groupmember_null), Toast.LENGTH_SHORT)
						.show();
			} else {
				dialog = ProgressDialog.show(WCreateGroupActivity.this, null,
						getResources().getString(R.string.wcreate_group_activity_createing_group));
				dialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// A positive result is taken as the new group id, e.g. 42 becomes groupId
						// "42"; zero or less shows the group-exists toast and dismisses the
						// progress dialog.
						resultCode = IMManager.getImManager().getGroupController()
								.addGroup(groupname);
						if (resultCode > 0) {
							createGroupChat = new GroupChat();
							createGroupChat.setGroupId(String.valueOf(resultCode));
							createGroupChat.setGroupName(groupname);
							List<FriendInfo> members = new ArrayList<FriendInfo>();
							createGroupChat.setMemberList(members);
							// The group goes into groupMap with an empty member list first,
							// because addFriendToGroup appends successfully added members to that
							// same list.
							MainActivity.groupMap.put(createGroupChat.getGroupId(), createGroupChat);
							// addFriendToGroup starts its own thread, so the database writes below
							// run alongside the member additions.
							addFriendToGroup(createGroupChat.getGroupId(), groupname);
							// 存储群组
							ImMsg imMsg = new ImMsg();
							imMsg.setGroupid(createGroupChat.getGroupId());
							imMsg.setUserName(groupname);
							imMsg.setDate(System.currentTimeMillis());
							CoreDBProvider.getInstance().addGroupInfo(
									MainActivity.groupMap.get(createGroupChat.getGroupId()));
							CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
							// 刷新 groupSessionlist
							if (HandlerUnit.getSessionHandler() != null) {
								HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											WCreateGroupActivity.this,
											getString(R.string.wcreaet_group_activity_grouop_exist),
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							});
						}
					}

				}).start();
			}
		}
	}

	private void addFriendToGroup(final String curGroupId, final String groupname) {
		if (chooseUsers.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (FriendInfo user : chooseUsers) {
						resultCode = IMManager.getImManager().getGroupController()
								.addGroupMember(curGroupId, user.getUser().substring(0, user.getUser().indexOf("@")));
						// Only a result of 1 adds the friend to the local member list, so later
						// group messages reach only members added this way.
						if (resultCode == 1) {
							MainActivity.groupMap.get(curGroupId).getMemberList().add(user);
						}
					}
					// 通知对方更新页面.....

					ImMsg imMsg = new ImMsg(null, curGroupId, " ", null, System.currentTimeMillis(), true, 0);
					imMsg.setGroupid(curGroupId);
					// The "add_member" extension carries the group id and name to the members just
					// added.
					imMsg.setClusterExtension(new ClusterExtension(curGroupId, "add_member", groupname));
					IMManager.getImManager().getChatController().sendGroupMsg(imMsg, MainActivity.groupMap.get(curGroupId).getMemberList());

					// 消息
					StringBuffer sb = new StringBuffer();
					for (FriendInfo user : chooseUsers) {
						sb.append(user.getName()).append(";");
					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ImMsg imMsg1 = new ImMsg(null, curGroupId, sb.toString()
							+ getResources().getString(R.string.wcreate_group_activity_join_group), null, System.currentTimeMillis(), true, 0);
					imMsg1.setGroupid(curGroupId);
					imMsg1.setClusterExtension(new ClusterExtension(curGroupId, "msg", ""));
					IMManager.getImManager().getChatController().sendGroupMsg(imMsg1, MainActivity.groupMap.get(curGroupId).getMemberList());

					runOnUiThread(new Runnable() {
						public void run() {
							// Dismisses the creating-group dialog, clears the selection and closes
							// the name dialog; the toast text comes from ErrorMsg for the last
							// member call's result.
							dialog.dismiss();
							clearData();
							dismissDialog(INPUT_GROUPNAME_DIALOG);
							Toast.makeText(WCreateGroupActivity.this, ErrorMsg.getErrMsg(resultCode),
									Toast.LENGTH_SHORT).show();
							// In forwarding mode the message is forwarded into the new group only
							// when the last addGroupMember returned 1; otherwise the screen opens
							// the new group's chat.
							if (isForwarding) {
								if (resultCode == 1) {
									dialog = ProgressDialog
											.show(WCreateGroupActivity.this, null, getResources()
													.getString(R.string.wcreaet_group_activity_forwarding));
									dialog.show();
									forwardingImMsg(mImMsg, createGroupChat.getGroupId(), createGroupChat.getGroupName());
								} else {
									Toast.makeText(
											WCreateGroupActivity.this,
											getResources().getString(
													R.string.resend_activity_forwarding_failed),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Intent intent = new Intent();
								intent.setClass(WCreateGroupActivity.this, ChatActivity.class);
								intent.putExtra("isGroup", true);// 判断是单聊还是群聊
								intent.putExtra("groupname", createGroupChat.getGroupName());
								intent.putExtra("groupid", createGroupChat.getGroupId());
								startActivity(intent);
							}
						}

					});

				}
			}).start();
		}
	}

	/**
	 * 将消息存入指定群组的会话，延时后转发到该群组
	 */
	private void forwardingImMsg(ImMsg msg, String groupId, String groupName) {
		// temMsg is the same object as msg, so addressing it to the group also changes mImMsg.
		final ImMsg temMsg = msg;
		temMsg.setUser(groupId);
		temMsg.setUserName(groupName);
		temMsg.setGroupid(groupId);

		// The message and its session are saved on the calling thread before sending, so the
		// session list can show it right away.
		CoreDBProvider.getInstance().addMsg(temMsg);
		CoreDBProvider.getInstance().updateOrCreateSession(temMsg);
		// 刷新session
		if (HandlerUnit.getSessionHandler() != null) {
			HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
		}
		
		// Sending happens after a two-second pause on a separate thread, never on the caller's
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMessage(temMsg, true);
			}
		}).start();
	}

	/**
	 * 发送消息（群聊或单聊），并更新消息状态
	 */
	public void sendMessage(ImMsg temMsg, boolean isGroup) {
		try {
			String body = temMsg.getBody();
			byte[] bytes = body.getBytes();
			body = Hex.encodeHexStr(bytes);

			if (isGroup) {
				// The group path asks the group controller for the members instead of reading
				// groupMap.
				List<FriendInfo> members = IMManager.getImManager().getGroupController().queryGroupMember(temMsg.getGroupid());
				temMsg.setClusterExtension(new ClusterExtension(temMsg.getGroupid(), "msg", ""));
				IMManager.getImManager().getChatController().sendGroupMsg(temMsg, members);
			} else {
				IMManager.getImManager().getChatController().sendMessage(temMsg);
			}
			// Status 6 is set only when the send calls return without throwing; the catch sets 7,
			// and finally saves whichever status was set.
			temMsg.setStatus(6);
			WCreateGroupActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
					Toast.makeText(WCreateGroupActivity.this, getResources().getString(R.string.resend_activity_forwarding_success),
							Toast.LENGTH_SHORT).show();
					// Hands ForwardingActivity.REQUST_CODE_FORWARDING back to the caller as the
					// result before closing.
					WCreateGroupActivity.this.setResult(ForwardingActivity.REQUST_CODE_FORWARDING);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			temMsg.setStatus(7);
			WCreateGroupActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
					Toast.makeText(WCreateGroupActivity.this, getResources().getString(R.string.resend_activity_forwarding_failed),
							Toast.LENGTH_SHORT).show();
				}
			});

		} finally {
			CoreDBProvider.getInstance().updateMsg(temMsg, false);
		}
	}

	/**
	 * Touches views, so it must run on the UI thread; refreshing the adapter unticks every row.
	 */
	private void clearData() {
		chooseUsers.clear();
		if (friendsAdapter != null) {
			friendsAdapter.notifyDataSetChanged();
		}
		btn_ok.setText(getResources().getString(R.string.wcreate_group_actitity_ok) + "("
				+ chooseUsers.size() + ")");
	}

	/**
	 * Adds every loaded friend; the set ignores friends already chosen, so the count matches the
	 * list size.
	 */
	private void addAllData() {
		chooseUsers.addAll(friendsInfos);
		if (friendsAdapter != null) {
			friendsAdapter.notifyDataSetChanged();
		}
		btn_ok.setText(getResources().getString(R.string.wcreate_group_actitity_ok) + "("
				+ chooseUsers.size() + ")");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the menu show; its items are built in onPrepareOptionsMenu.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt each time the menu opens: "all pick" while fewer friends are chosen than loaded,
		// otherwise "clear", e.g. with no friends loaded, 0 < 0 is false and only "clear" appears.
		menu.clear();
		if (chooseUsers.size() < friendsInfos.size()) {
			menu.add(Menu.FIRST, MENU_ALLPICK_ID, 1, getResources().getString(R.string.wcreate_group_activity_all_pick));
		} else {
			menu.add(Menu.FIRST, MENU_CLEAR_PICK_ID, 1, getResources().getString(R.string.wcreate_group_activity_clear_pick));
		}
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ALLPICK_ID: {
			addAllData();
			break;
		}
		case MENU_CLEAR_PICK_ID: {
			clearData();
			break;
		}
		}
		// Both menu ids are handled above and the call still goes to the superclass.
		return super.onMenuItemSelected(featureId, item);
	}
}
