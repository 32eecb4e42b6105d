/*
 * Lists the groups the user belongs to and lets the user create a group with chosen members,
 * rename a group, or leave one, all through the IM group controller. Each resume reloads the
 * shared groups list from MainActivity.groupMap, or from a chat-room query when that map is empty.
 * The change handler registered in onCreate rebuilds the list from the same map, and GroupsAdapter
 * renders it. Every controller call runs on a new thread that stores its result in resultCode,
 * then posts a toast and an adapter refresh to the UI thread. Launch extras decide whether a row
 * tap opens ChatActivity or returns the group to the caller with result 1001 (forwarding) or 1002
 * (adding a member).
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ClusterExtension;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建群组测试
 */
public class CreateGroupActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Friends returned by ChooseFriendsActivity. Each result is appended, so repeated picks
	 * accumulate, and all of them are added to the next group created.
	 */
	private ArrayList<FriendInfo> users = new ArrayList<FriendInfo>();

	/**
	 * Backing list of GroupsAdapter and the list that row, item-click and context-menu positions
	 * index into. After each load or group operation it is replaced by a clear followed by addAll.
	 */
	private ArrayList<GroupChat> groups = new ArrayList<GroupChat>();

	private ListView lv_group;

	private GroupsAdapter ga;
	
	/**
	 * 返回按钮
	 */
	private LinearLayout backLayout;
	
	private EditText mEditText;

	/**
	 * Row the context menu was opened on. It is kept in a field so the rename and leave worker
	 * threads can read it after onContextItemSelected has returned.
	 */
	private int position;
	/**
	 * Last controller result, written by a worker thread and read by its UI-thread toast. For
	 * group creation a positive value is the new group id.
	 */
	private int resultCode;
	/**
	 * Id of the message to forward, from the "imMsgId" extra, defaulting to 0.
	 */
	private long imMsgId;
	private EditText etGroupname;
	/**
	 * Loading dialog of the most recent loadGroupList call, reset to null when that same load
	 * finishes.
	 */
	LoadingDialog dialog = null;

	// 是否是转发
	private boolean isForwarding = false;

	// 标记为添加成员
	private boolean isAddMembering = false;

	/**
	 * Outgoing copy of the forwarded message. The thread started in loadIntentData fills it with
	 * the stored attachment, body, extension and type, the current time, the send flag set to true
	 * and status 0.
	 */
	private ImMsg mImMsg = new ImMsg();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMApplication imApp = (IMApplication) getApplication();
		imApp.addActivity(this);
		setContentView(R.layout.activity_create_group);

		findViewById(R.id.add_members).setOnClickListener(this);
		findViewById(R.id.btn_create_group).setOnClickListener(this);
		etGroupname = ((EditText) findViewById(R.id.et_group_name));

		// Registers groupChangeHandler so that a what == 1 message sent elsewhere rebuilds this
		// list from groupMap.
		HandlerUnit.setGroupChangeHandler(groupChangeHandler);

		lv_group = (ListView) findViewById(R.id.lv_group);
		ga = new GroupsAdapter();
		lv_group.setAdapter(ga);
		// Long-pressing a row opens the rename / leave menu built in onCreateContextMenu.
		registerForContextMenu(lv_group);
		
		backLayout = (LinearLayout) findViewById(R.id.chatting_back_btn);
		backLayout.setOnClickListener(this);

		loadIntentData();
	}

	/**
	 * Reads the "OperTag" extra after trimming it. "Forwarding" turns on forwarding mode and
	 * copies the stored message on a background thread, "addMember" turns on add-member mode, and
	 * null or any other value leaves normal chat mode.
	 */
	private void loadIntentData() {
		Intent intent = this.getIntent();
		String operType = intent.getStringExtra("OperTag");
		if (operType != null) {
			if (operType.trim().equals("Forwarding")) {
				isForwarding = true;
				imMsgId = intent.getLongExtra("imMsgId", 0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImMsg tempImMsg = CoreDBProvider.getInstance()
								.queryMsg(String.valueOf(imMsgId));
						mImMsg.setAttachment(tempImMsg.getAttachment());
						mImMsg.setBody(tempImMsg.getBody());
						mImMsg.setClusterExtension(tempImMsg
								.getClusterExtension());
						mImMsg.setDate(System.currentTimeMillis());
						mImMsg.setMsgType(tempImMsg.getMsgType());
						mImMsg.setSend(true);
						mImMsg.setStatus(0);
					}
				}).start();
			} else if (operType.trim().equals("addMember")) {
				isAddMembering = true;
			}
		}
	}

	Handler groupChangeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what == 1 is handled: the list is rebuilt from every value in
			// MainActivity.groupMap. Returning false lets the Handler's own handleMessage run as
			// well.
			switch (msg.what) {
			case 1:
				groups.clear();
				for (String gid : MainActivity.groupMap.keySet()) {
					groups.add(MainActivity.groupMap.get(gid));
				}
				if (ga != null)
					ga.notifyDataSetChanged();
				break;

			default:
				break;
			}
			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			this.finish();
			break;
		case R.id.add_members:
			Intent intent = new Intent(CreateGroupActivity.this,
					ChooseFriendsActivity.class);
			intent.putExtra("choose_multiple", true);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_create_group:
			EditText et_groupName = (EditText) findViewById(R.id.et_group_name);
			final String groupname = et_groupName.getText().toString();
			// An empty name shows a toast and returns before any dialog or thread is started.
			if (groupname == null || "".equals(groupname)) {
				Toast.makeText(this,
						getResources().getString(R.string.create_group_activity_group_null), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			final Dialog dialog = new Dialog(CreateGroupActivity.this);
			dialog.setTitle(getResources().getString(R.string.create_group_activity_group_createing));
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A positive result from addGroup is used as the new group's id, and each
					// picked user is added to the group under that id in string form.
					resultCode = IMManager.getImManager().getGroupController()
							.addGroup(etGroupname.getText().toString());
					if (resultCode > 0) {
						// 把选好的成员加入新群组
						for (FriendInfo user : users) {
							IMManager.getImManager().getGroupController()
									.addGroupMember(String.valueOf(resultCode), user.getUser());
						}
						// The group list is reloaded from queryGroup. Every group whose name
						// equals the typed name then gets its member list queried and is put into
						// groupMap, so two groups sharing that name are both refreshed.
						ArrayList<GroupChat> temp = (ArrayList<GroupChat>) IMManager
								.getImManager().getGroupController()
								.queryGroup();
						if (temp != null) {
							groups.clear();
							groups.addAll(temp);
						}
						// 更新内存
						List<GroupChat> groups = IMManager.getImManager()
								.getGroupController().queryGroup();
						for (GroupChat gc : groups) {
							if (gc.getGroupName().equals(
									etGroupname.getText().toString())) {
								List<FriendInfo> members = IMManager
										.getImManager().getGroupController()
										.queryGroupMember(gc.getGroupId());
								if (members != null) {
									gc.setMemberList(members);
									MainActivity.groupMap.put(gc.getGroupId(),
											gc);
								}
							}
						}
					}
					CreateGroupActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A failure shows the ErrorMsg text for the code, and a success shows
							// the id; for example, resultCode 57 produces "Group_ID is 57".
							if (resultCode <= 0) {
								Toast.makeText(
										CreateGroupActivity.this,
										ErrorMsg.getErrMsg(resultCode),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(CreateGroupActivity.this, "Group_ID is "+resultCode,
										Toast.LENGTH_SHORT).show();
							}
							ga.notifyDataSetChanged();
						}
					});
					dialog.dismiss();
				}
			}).start();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored. Any returned intent carrying a "users" list is
		// appended, and tv_members shows the combined list's toString, or nothing when the list is
		// empty.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			ArrayList<FriendInfo> list = data.getParcelableArrayListExtra("users");
			if (list != null) {
				users.addAll(list);
				((TextView) findViewById(R.id.tv_members)).setText(users.size() > 0 ? users
						.toString() : "");
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In forwarding mode the group's id and name go back to the caller with result 1001.
		// Otherwise ChatActivity is opened in group mode.
		GroupChat gc = groups.get(position);

		Intent intent = new Intent();
		if (isForwarding) { // 转发
			intent.putExtra("groupId", gc.getGroupId());
			intent.putExtra("groupName", gc.getGroupName());
			setResult(1001, intent);
			this.finish();
		} else {
			intent.setClass(CreateGroupActivity.this, ChatActivity.class);
			intent.putExtra("isGroup", true);
			intent.putExtra("groupname", gc.getGroupName());
			intent.putExtra("groupid", gc.getGroupId());
			startActivity(intent);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item id 0 renames the group and item id 1 leaves it; onContextItemSelected switches on
		// these ids.
		menu.add(0, 0, 0, R.string.create_group_activity_group_edit);
		menu.add(0, 1, 1, R.string.delete_and_exit);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// When there is no adapter menu info, the position falls back to the adapter's
		// selectedPosition field, which starts at 0.
		if (info == null) {
			GroupsAdapter adapter = (GroupsAdapter) lv_group.getAdapter();
			position = adapter.selectedPosition;
		} else {
			position = info.position;
		}
		switch (item.getItemId()) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupActivity.this);  
		    builder.setTitle(getResources().getString(R.string.create_group_activity_group_edit));  
		    mEditText = new EditText(CreateGroupActivity.this);
		    builder.setView(mEditText);  
		    builder.setPositiveButton(R.string.create_group_activity_ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
	                // A name that is blank after trimming only shows a toast. Any other text
	                // starts the rename on a worker thread.
	                if(mEditText.getText().toString().trim().equals("")) {
						Toast toast = Toast.makeText(getApplicationContext() , R.string.create_group_activity_name_not_null, Toast.LENGTH_SHORT);
						toast.show();
					}
					else {
					final Dialog dg = new Dialog(
							CreateGroupActivity.this);
					dg.setTitle(getResources().getString(R.string.create_group_activity_editing));
					dg.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// updGroup receives the untrimmed text and the id of the group at the
							// stored position. Only a result of 1 counts as success.
							resultCode = IMManager
									.getImManager()
									.getGroupController()
									.updGroup(
											mEditText.getText()
													.toString(),
											groups.get(
													position)
													.getGroupId());
							if (resultCode == 1) {
								ArrayList<GroupChat> temp = (ArrayList<GroupChat>) IMManager
										.getImManager()
										.getGroupController()
										.queryGroup();
								if (temp != null) {
									groups.clear();
									groups.addAll(temp);
									// The name of each queried group is copied onto its groupMap
									// entry, found by group id.
									for (GroupChat gc : temp) {
										MainActivity.groupMap
												.get(gc.getGroupId())
												.setGroupName(
														gc.getGroupName());
									}
								}
								// A message with body " " and a "change" ClusterExtension is sent
								// to the member list held in groupMap for this group.
								ImMsg imMsg = new ImMsg(
										null,
										groups.get(
												position).getGroupId(),
										" ",
										null,
										System.currentTimeMillis(),
										true,
										0);
								imMsg.setGroupid(groups.get(position).getGroupId());
								imMsg.setClusterExtension(new ClusterExtension(groups.get(
										position).getGroupId(), "change", ""));
								IMManager.getImManager().getChatController().sendGroupMsg(imMsg, 
										MainActivity.groupMap.get(groups.get(
										position).getGroupId()).getMemberList());
								String groupId = groups.get(
										position).getGroupId();
								// The group's local session is renamed with the trimmed text and
								// saved. The session list is then asked to refresh if its handler
								// is registered.
								Session session = CoreDBProvider
										.getInstance()
										.querySessionByuserId(
												groupId);
								if (session != null) {
									session.setName(mEditText
											.getText()
											.toString().trim());
									CoreDBProvider
											.getInstance()
											.updateSession(
													session);
									
									Handler handler = HandlerUnit.getSessionHandler();
									if ( handler != null)
										handler.obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
								}
							}
							// The toast shows ErrorMsg text for resultCode whether the rename
							// succeeded or failed.
							CreateGroupActivity.this
									.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													CreateGroupActivity.this,
													ErrorMsg.getErrMsg(resultCode),
													Toast.LENGTH_SHORT)
													.show();
											ga.notifyDataSetChanged();
										}
									});
							dg.dismiss();
						}
					}).start();
					}
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.create_group_activity_cancel), new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
			break;
		case 1:
			final LoadingDialog dialog = new LoadingDialog(this, getResources().getString(R.string.create_group_activity_deling));
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String groupId = groups.get(
							position).getGroupId();
					// Leaving calls delGroupMember with only the group id; a result of 1 is
					// success.
					resultCode = IMManager
							.getImManager()
							.getGroupController()
							.delGroupMember(groupId);
					if (resultCode == 1) {
						ArrayList<GroupChat> temp = (ArrayList<GroupChat>) IMManager
								.getImManager()
								.getGroupController()
								.queryGroup();
						// groups is cleared only when the controller's error code is 1101 or 1.
						// Otherwise the queried groups are appended to the entries already in the
						// list.
						if (IMManager
								.getImManager()
								.getGroupController()
								.getErrorCode() == 1101
								|| IMManager
										.getImManager()
										.getGroupController()
										.getErrorCode() == 0x01) {
							groups.clear();
						}
						if (temp != null)
							groups.addAll(temp);
						// A " " message tagged "del_member" is sent, followed by a visible notice
						// of the user's nickname plus the leave text, tagged "msg". Both are sent
						// before the groupMap entry is removed, because both read its member list.
						ImMsg imMsg = new ImMsg(
								null,
								groupId,
								" ",
								null,
								System.currentTimeMillis(),
								true,
								0);
						imMsg.setGroupid(groupId);
						//群成员变更
						imMsg.setClusterExtension(new ClusterExtension(groupId, "del_member", ""));
						IMManager.getImManager().getChatController().sendGroupMsg(imMsg,
								MainActivity.groupMap.get(groupId).getMemberList());
						// 退群提示消息
						String userName = IMApplication.mySelf.getNickName();
						ImMsg imMsg1 = new ImMsg(
								null,
								groupId,
								userName + getString(R.string.create_group_activity_out_group),
								null,
								System.currentTimeMillis(),
								true,
								0);
						imMsg1.setGroupid(groupId);
						imMsg1.setClusterExtension(new ClusterExtension(groupId, "msg", ""));
						IMManager.getImManager().getChatController().sendGroupMsg(imMsg1,
								MainActivity.groupMap.get(groupId).getMemberList());

						// The group is dropped locally by removing its map entry and deleting its
						// session, and the session list is then refreshed.
						MainActivity.groupMap.remove(groupId);
						Session session = CoreDBProvider.getInstance().querySessionByuserId(groupId);
						CoreDBProvider.getInstance()
								.delSession(session);
						
						HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
					}
			CreateGroupActivity.this.runOnUiThread(
				new Runnable() {
					public void run() {
						Toast.makeText(
								CreateGroupActivity.this,
								ErrorMsg.getErrMsg(resultCode),
								Toast.LENGTH_SHORT)
								.show();
					ga.notifyDataSetChanged();
					}
			});
		dialog.dismiss();
		}
	}).start();
			break;
		}
		// Both menu branches return the superclass result once their work has been started.
		return super.onContextItemSelected(item);
	}

	/**
	 * Renders groups by position, using the position itself as the item id.
	 */
	private class GroupsAdapter extends BaseAdapter {

		public int selectedPosition = 0;

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are reused through convertView, so each call resets the text and the click
			// listener for the current row.
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.group_item, null);
				// 行有点击监听，长按要由行自己接住，才能打开列表的上下文菜单
				convertView.setLongClickable(true);
			}
			// A position past the end means groups shrank after the list read getCount. An empty
			// row is returned and a refresh is posted.
			if (position >= groups.size()) {
				((TextView) convertView.findViewById(R.id.group_name)).setText("");
				convertView.setOnClickListener(null);
				lv_group.post(new Runnable() {
					@Override
					public void run() {
						ga.notifyDataSetChanged();
					}
				});
				return convertView;
			}
			GroupChat gc = groups.get(position);
			TextView tv = (TextView) convertView.findViewById(R.id.group_name);
			tv.setText(gc.getGroupName());

			// The listener looks up the group by position when the row is clicked, not when it is
			// bound. Forwarding returns result 1001, add-member mode returns 1002, and otherwise
			// ChatActivity is opened.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupChat gc = groups.get(position);

					Intent intent = new Intent();
					intent.putExtra("groupId", gc.getGroupId());
					intent.putExtra("groupName", gc.getGroupName());
					if (isForwarding) { // 转发
						setResult(1001, intent);
						CreateGroupActivity.this.finish();
					} else if (isAddMembering) {
						setResult(1002, intent);
						CreateGroupActivity.this.finish();
					} else {
						intent.setClass(CreateGroupActivity.this,
								ChatActivity.class);
						intent.putExtra("isGroup", true);
						intent.putExtra("groupname", gc.getGroupName());
						intent.putExtra("groupid", gc.getGroupId());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * 获取用户参与的群聊列表
	 */
	private void loadGroupList() {
		// Uses groupMap when it holds entries. Otherwise, if the group controller exists, chat
		// rooms are queried by the member id "<entid>@<domain>" and groupMap is refilled from the
		// result.
		dialog = new LoadingDialog(this, getResources().getString(R.string.create_group_activity_loading));
		dialog.show();
		// Keeping the dialog in a local lets each load dismiss its own dialog even if a newer call
		// has replaced the field.
		final LoadingDialog loadingDialog = dialog;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<GroupChat> loaded = null;
				if (MainActivity.groupMap != null
						&& MainActivity.groupMap.size() > 0) {
					ArrayList<GroupChat> temp = new ArrayList<GroupChat>();
					for (String key : MainActivity.groupMap.keySet()) {
						temp.add(MainActivity.groupMap.get(key));
					}
					loaded = temp;
				} else if (IMManager.getImManager().getGroupController() != null) {
					ArrayList<GroupChat> temp = (ArrayList<GroupChat>) IMManager
							.getImManager()
							.getChatRoomController()
							.queryChatRoomByMemberId(
									SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)
											+ "@" + IMManager.domain);
					if (temp != null) {
						loaded = temp;
						MainActivity.groupMap.clear();
						for (GroupChat gc : temp) {
							MainActivity.groupMap.put(gc.getGroupId(), gc);
						}
					}
				}
				// Applied on the UI thread. A null result keeps the current list but still
				// refreshes the adapter.
				final ArrayList<GroupChat> result = loaded;
				CreateGroupActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							groups.clear();
							groups.addAll(result);
						}
						ga.notifyDataSetChanged();
						loadingDialog.dismiss();
						// The field is cleared only if no later load has replaced it in the
						// meantime.
						if (dialog == loadingDialog)
							dialog = null;
					}
				});
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made while another screen was in front show up here.
		loadGroupList();
	}
}
