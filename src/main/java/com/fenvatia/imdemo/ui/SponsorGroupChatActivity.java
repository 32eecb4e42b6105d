/*
 * Lets the user pick contacts from a pinyin-sorted friend list and then, depending on the OperTag
 * extra read by loadIntentData, opens a one-to-one chat, creates a chat room, forwards a stored
 * message, or hands the picks back to the calling screen. onCreate reads the intent before initUI
 * and loadFriends, so the mode flags are already set when the header label, header click handler
 * and preselection consult them. Taps in both the main list and the search list edit one shared
 * selectedUsers set, whose size is echoed on the OK button. Room creation, friend loading and
 * sending run on plain threads and return to the UI thread through runOnUiThread before touching
 * views or finishing.
 */
package com.fenvatia.imdemo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.AsyncImageLoader;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.ListUtil;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.ClearEditText;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.SideBar;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.jivesoftware.smack.packet.Presence;

/**
 * 发起群聊
 */
@SuppressLint("InflateParams")
public class SponsorGroupChatActivity extends Activity implements
		View.OnClickListener {

	private ClearEditText etSearch;// 搜索对象
	private ListView lvFriends, lvSearchResult;
	private FrameLayout flNormalView;
	private TextView tvNoSearchResult;
	private PinyinComparator pinyinComparator;// 进行拼音排序
	/**
	 * Shared by both item click listeners, the adapters' checkbox rendering, room creation and the
	 * result intents; contains and remove go through FriendInfo's equals and hashCode.
	 */
	private Set<FriendInfo> selectedUsers = new HashSet<FriendInfo>();
	private Button btnOk;
	/**
	 * Shared loading dialog, created by createGroup, the single-contact forwarding branch and
	 * onActivityResult, and dismissed from the runnables those paths post; onActivityResult sets
	 * it back to null after dismissing.
	 */
	private LoadingDialog dialog;
	/**
	 * Written on the worker thread in createGroup and only compared there against 1; the
	 * onActivityResult parameter of the same name hides it inside that method.
	 */
	private int resultCode; // 创建聊天室的结果码
	/**
	 * Built on the worker thread in createGroup and read afterwards by the UI runnable that opens
	 * ChatActivity for the new room.
	 */
	private GroupChat createGroupChat;
	private View headView;
	private FriendsAdapter friendsAdapter;
	public static final int REQUEST_CODE_FORWARDING = 1001;// 转发标志
	public static final int REQUEST_CODE_ADD_MEMBER = 1002;// 请求加人标志
	private boolean isForwarding = false;// 消息转发动作标记
	private boolean isAddMember = false;// 加人动作标志
	/**
	 * In forwarding mode, filled on a background thread by loadIntentData and later reused as the
	 * outgoing message by the single-contact branch of onClick.
	 */
	private ImMsg mImMsg=new ImMsg();
	/**
	 * Id of the stored message to forward; passed on to CreateGroupActivity when the header row is
	 * tapped in forwarding mode.
	 */
	private long imMsgId;// 消息msgId
	/** 好友列表 */
	private List<FriendInfo> friendsInfos = new ArrayList<FriendInfo>();
	/** 输入群组名字弹出框 */
	private final int INPUT_GROUPNAME_DIALOG = 1;
	private SideBar sideBar;
	private TextView textViewDialog;// 滚动条上的
	// 以下属性用于滑动时 选中项更新
	private LinearLayout llTitle;
	/**
	 * Starts at -1, which no list position equals, so the first onScroll call always resets the
	 * pinned title.
	 */
	private int lastFirstVisibleItem = -1;
	private TextView textViewTitle;// 显示在上方的

	/**
	 * True while the trimmed search text is non-empty; the back key uses it to clear the search
	 * before leaving the screen.
	 */
	private boolean isShowSearchResult = false;

	/**
	 * Read from the intent only in add-member mode; it picks which branch onActivityResult takes
	 * for REQUEST_CODE_ADD_MEMBER.
	 */
	private boolean isShareToYm=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IMApplication application = (IMApplication) getApplication();
		application.addActivity(this);
		setContentView(R.layout.sponsor_group_chat);
		// Must run before initUI, because initUI checks isAddMember for the header label and the
		// header click handler reads the mode flags it sets.
		loadIntentData();
		initUI();
		// Runs after initUI because its UI runnable needs pinyinComparator, btnOk and
		// friendsAdapter to exist.
		loadFriends();

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.getBooleanExtra("hideSelectGroup", false)) {
				// Once the header is removed, list positions map straight onto friendsInfos
				// indexes, which onFriendsItemClickListener allows for by rereading the same
				// extra.
				lvFriends.removeHeaderView(headView);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press, while the soft input mode is still unspecified, only switches
			// it to hidden; setting the mode means later presses reach the search and exit logic
			// below.
			int mode = getWindow().getAttributes().softInputMode;
			if (mode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				// With search results showing, back clears the search field and restores the
				// lettered friend list instead of leaving the activity.
				if (isShowSearchResult) {
					etSearch.setText("");
					isShowSearchResult = false;
					showNormalView();
					friendsAdapter.isShowLetter = true;
					friendsAdapter.notifyDataSetChanged();
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Returns null for any id other than INPUT_GROUPNAME_DIALOG.
		AlertDialog dig = null;
		switch (id) {
		case INPUT_GROUPNAME_DIALOG:
			dig = createInputGroupNameDialog();
			break;
		}
		return dig;
	}

	private AlertDialog createInputGroupNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SponsorGroupChatActivity.this);
		builder.setTitle(SponsorGroupChatActivity.this.getResources()
				.getString(R.string.wcreate_group_activity_create_group_chat));

		final EditText ed = new EditText(SponsorGroupChatActivity.this);
		builder.setView(ed);
		builder.setPositiveButton(SponsorGroupChatActivity.this.getResources()
				.getString(R.string.wcreate_group_activity_create),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Names StringUtil reports as longer than 20 only show a toast and leave
						// the dialog's action there; others go on to createGroup, which makes its
						// own blank and empty-selection checks.
						if (StringUtil.isOverLengthLimit(ed.getText()
								.toString(), 20)) {
							Toast.makeText(
									SponsorGroupChatActivity.this,
									SponsorGroupChatActivity.this.getResources()
											.getString(
													R.string.wcreate_group_activity_groupname_over_limit),
									Toast.LENGTH_SHORT).show();
						} else {
							createGroup(ed.getText().toString());
						}

					}
				});
		builder.setNegativeButton(SponsorGroupChatActivity.this.getResources()
				.getString(R.string.wcreate_group_activity_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	private void createGroup(final String groupname) {

		// A blank or whitespace-only name, or an empty selection, shows a toast and returns
		// without starting the worker thread.
		if (groupname == null || "".equals(groupname.trim())) {
			Toast.makeText(
					SponsorGroupChatActivity.this,
					SponsorGroupChatActivity.this.getResources().getString(
							R.string.wcreate_group_activity_groupname_null),
					Toast.LENGTH_SHORT).show();
		} else if (selectedUsers.size() == 0) {
			Toast.makeText(SponsorGroupChatActivity.this,
					getResources().getString(R.string.wcreate_group_activity_groupmember_null),
					Toast.LENGTH_SHORT).show();
		} else {
			dialog = new LoadingDialog(SponsorGroupChatActivity.this,
					getResources().getString(
							R.string.wcreate_group_activity_createing_group));
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 服务器根据ID创建
					String roomId = String.valueOf(System.currentTimeMillis()
							+ (int) ((Math.random() * 9 + 1) * 100000));
					// Only a result of 1 is treated as success; every other value falls to the
					// final else branch and its toast.
					resultCode = IMManager.getImManager()
							.getChatRoomController()
							.addChatRoom(roomId, groupname, selectedUsers);
					FenvatiaLog.d("resultCode====>" + resultCode);
				    //------加入房间到列表----------------
					if (1 == resultCode) {
						createGroupChat = new GroupChat();
						// With no logged-in user on the XMPP connection, the failure toast is
						// shown on the UI thread and nothing is cached, stored or sent.
						if (IMManager.getImManager().getXMPPConnection()
								.getUser() != null) {
							List<FriendInfo> friendList = new ArrayList<FriendInfo>();
							friendList.addAll(selectedUsers);
							createGroupChat.setGroupId(roomId);
							createGroupChat.setGroupName(groupname);
							createGroupChat.setUserId(roomId);
							createGroupChat.setMemberList(friendList);
							// The room is cached in the static MainActivity.groupMap first and
							// then persisted by reading it back out of that map, so both keep the
							// same GroupChat object.
							MainActivity.groupMap.put(
									createGroupChat.getGroupId(), createGroupChat);
							
							// Session row keyed by the room id and labelled with the group name,
							// so the session list shows the new group.
							final ImMsg imMsg = new ImMsg();
							imMsg.setGroupid(roomId);
							imMsg.setUserName(groupname);
							imMsg.setDate(System.currentTimeMillis());
							imMsg.setUser(roomId);
							FenvatiaLog
							.d("ENTID====>"
									+ SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENTID));
							CoreDBProvider.getInstance().addGroupInfo(
									MainActivity.groupMap.get(createGroupChat
											.getGroupId()));
							CoreDBProvider.getInstance().updateOrCreateSession(
									imMsg);
							Presence p = new Presence(Presence.Type.available);
							p.setTo(roomId + "@conference." + IMManager.domain + "/"
									+ SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENTID));
							String packetID = UUID.randomUUID().toString();
							p.setPacketID(packetID);
							p.setType(Presence.Type.available);
							IMManager.getImManager().getChatController()
									.sendPresence(p);
							
							// Each selected member gets a one-to-one message carrying a
							// JoinRoomExtension for the room; a send failure is only printed and
							// the loop moves on, while the member's name is still appended to the
							// notice text.
							StringBuilder sb = new StringBuilder();
							for (FriendInfo f : selectedUsers) {
								ImMsg msg = new ImMsg(null, f.getUser(), "",
										null, System.currentTimeMillis(),
										true, 0);
								sb.append(f.getName()).append(";");
								msg.setGroupid(roomId);
								msg.setJoinRoomExtension(new JoinRoomExtension(
										roomId, groupname));
								try {
									IMManager.getImManager()
											.getChatController()
											.sendMessage(msg);
								} catch (IMException e) {
									e.printStackTrace();
								}
							}
							// With members Ann and Bob the notice text becomes "Ann;Bob;" followed
							// by the join string resource; member order follows the HashSet's
							// iteration order.
							sb.append(getString(R.string.wcreate_group_activity_join_group));

							// Group notice from the room with type value 9, carrying a
							// ChatRoomExtension holding the creator's enterprise id at the IM
							// domain, their nickname and the group name.
							final ImMsg msg = new ImMsg(null,
									roomId, sb.toString(), null,
									System.currentTimeMillis(), true, 9);
							msg.setUserName(groupname);
							msg.setGroupid(roomId);
							msg.setChatRoomExtension(new ChatRoomExtension(
									SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENTID)
											+ "@" + IMManager.domain,
									SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME),
									groupname));
							try {
								IMManager.getImManager()
										.getChatController().sendMessage(msg);
							} catch (IMException e) {
								e.printStackTrace();
							}
							// Stored and written to the session even when the send above threw, so
							// the local history still shows the notice.
							CoreDBProvider.getInstance().addMsg(msg);

							CoreDBProvider.getInstance().updateOrCreateSession(
									msg);
							// The refresh is skipped when no session screen has registered a handler.
							if (HandlerUnit
									.getSessionHandler() != null) {
								HandlerUnit.getSessionHandler()
										.obtainMessage(MainActivity.SESSION_REFRESH)
										.sendToTarget();
							}
							// On success all other activities except the main one are closed, the
							// new room opens in ChatActivity in group mode, and this screen
							// finishes.
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									IMApplication.getInstance()
											.closeAllActivityButMain();
									Intent intent = new Intent();
									intent.setClass(SponsorGroupChatActivity.this,
											ChatActivity.class);
									intent.putExtra("isGroup", true);
									intent.putExtra("groupname", createGroupChat.getGroupName());
									intent.putExtra("groupid", createGroupChat.getGroupId());
									startActivity(intent);
									finish();
								};
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									Toast.makeText(SponsorGroupChatActivity.this,
											getString(R.string.create_group_chat_failed_for_off_line), Toast.LENGTH_SHORT).show();
								};
							});
						}
					} else {
						// Any result other than 1 lands here and shows the group-exists message.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(
										SponsorGroupChatActivity.this,
										getString(R.string.wcreaet_group_activity_grouop_exist),
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							};
						});

					}
				}
			}).start();
		}

	}

	// 清空选中数据
	private void clearData() {
		// Empties the selection, refreshes the list checkboxes and resets the OK label to a count
		// of (0).
		selectedUsers.clear();
		if (friendsAdapter != null) {
			friendsAdapter.notifyDataSetChanged();
		}
		btnOk.setText(getResources().getString(
				R.string.wcreate_group_actitity_ok)
				+ "(" + selectedUsers.size() + ")");
	}

	/**
	 * Rewrites the message to target the group id and name, stores it and refreshes sessions on
	 * the calling thread, then sends it as a group message on a new thread after a 2000 ms sleep.
	 */
	private void forwardingImMsg(ImMsg msg, String groupId, String groupName) {
		msg.setUser(groupId);
		msg.setUserName(groupName);
		msg.setGroupid(groupId);
		CoreDBProvider.getInstance().addMsg(msg);
		CoreDBProvider.getInstance().updateOrCreateSession(msg);
		final ImMsg temMsg=msg;
		if (HandlerUnit.getSessionHandler() != null) {
			HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMessage(temMsg,true); 
			}
		}).start();
	}
	
	/**
	 * Group sends look up the room members by the message's group id and attach a ClusterExtension
	 * before sendGroupMsg; other sends go one-to-one. Any exception skips the success path. The
	 * finally block persists the message on both paths, so the stored status is 6 after a send
	 * that did not throw and 7 after one that did.
	 */
	public void sendMessage(ImMsg msg, boolean isGroup) {
		try {
			if (isGroup) {
				List<FriendInfo> members = IMManager.getImManager()
						.getGroupController().queryGroupMember(msg.getGroupid());
				msg.setClusterExtension(new ClusterExtension(msg.getGroupid(),
						"msg", ""));
				IMManager.getImManager().getChatController()
						.sendGroupMsg(msg, members);
			} else {
				IMManager.getImManager().getChatController().sendMessage(msg);
			}
			msg.setStatus(6);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dismisses the shared dialog field, so a caller must have shown one before
					// calling this.
					dialog.dismiss();
					Toast.makeText(
							SponsorGroupChatActivity.this,
							SponsorGroupChatActivity.this
									.getResources()
									.getString(
											R.string.resend_activity_forwarding_success),
							Toast.LENGTH_SHORT).show();
					// Signals completion back to the caller with ForwardingActivity's request code
					// as the result code, then closes this screen.
					SponsorGroupChatActivity.this.setResult(ForwardingActivity.REQUST_CODE_FORWARDING);
					SponsorGroupChatActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			msg.setStatus(7);
			// On failure the screen stays open so the user can pick again.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					Toast.makeText(
							SponsorGroupChatActivity.this,
							SponsorGroupChatActivity.this
									.getResources()
									.getString(
											R.string.resend_activity_forwarding_failed),
							Toast.LENGTH_SHORT).show();
				}
			});
		} finally {
			CoreDBProvider.getInstance().updateMsg(msg, false);
		}
	}

	private void loadFriends() {
		// Local dialog, separate from the shared field, so later paths that test or reuse that
		// field never see this one.
		final LoadingDialog dialog = new LoadingDialog(
				SponsorGroupChatActivity.this, getResources().getString(
						R.string.wcreate_group_activity_loading));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FriendController controller = IMManager.getImManager().getFriendController();
					final List<FriendInfo> friendInfos = controller.getFriends();
					dialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A null or empty friend list leaves the list empty and the scroll
							// listener unattached.
							if (friendInfos != null && !friendInfos.isEmpty()) {

								friendsInfos.addAll(friendInfos);
								// Sorted before preselection and before the adapter refresh,
								// because the adapter and side bar assume key order.
								Collections.sort(friendsInfos, pinyinComparator);
								if (isAddMember) {
									List<FriendInfo> tempList = getIntent()
											.getParcelableArrayListExtra(
													"hasChoosed");
									if (tempList != null
											&& tempList.size() != 0) {
										for (FriendInfo friend : tempList) {
											
											for (FriendInfo mfriend : friendsInfos) {
												// In add-member mode the passed ids may be wrapped
												// in angle brackets, so both are stripped before
												// comparing; "<bob@x>" matches a friend whose user
												// is "bob@x".
												if (mfriend.getUser()
														.equals(friend.getUser().replace("<",
																		"")
																.replace(">",
																		""))) {
													FenvatiaLog.d("已选中-》"+mfriend.getUser());
													selectedUsers.add(mfriend);
												}
											}
										}
									}
									btnOk.setText(SponsorGroupChatActivity.this.getResources().getString(R.string.wcreate_group_actitity_ok)
														+ "(" + selectedUsers.size()+ ")");

								} else {
									List<FriendInfo> tempList = getIntent()
											.getParcelableArrayListExtra("hasChoosed");
									if (tempList != null && tempList.size() != 0) {
										for (FriendInfo friend : tempList) {
											
											for (FriendInfo mfriend : friendsInfos) {
												// Outside add-member mode the passed ids are
												// compared as they are, without stripping.
												if (mfriend.getUser()
														.equals(friend.getUser()))
													selectedUsers.add(mfriend);
											}
										}
									}
									btnOk.setText(SponsorGroupChatActivity.this.getResources().getString(R.string.wcreate_group_actitity_ok)
														+ "(" + selectedUsers.size()
														+ ")");

								}

								friendsAdapter.notifyDataSetChanged();
								// Attached only once the list is non-empty, so onScroll never runs
								// against an empty list, where getSectionForPosition would index
								// -1.
								lvFriends
										.setOnScrollListener(new MyOnScrollListener());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the dialog is closed on the UI thread and the list stays empty.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					});

				}
			}
		}).start();
	}

	/**
	 * A-Z 索引
	 */
	public int getSectionForPosition(int position) {

		// Clamps a position equal to the list size to the last index, so onScroll may ask for
		// first + 1; with 5 friends, position 5 reads index 4. The result is the sort key's first
		// char as an int, 'B' giving 66.
		int i = position;
		if (i == friendsInfos.size()) {
			i = i - 1;
		}
		return friendsInfos.get(i).getSortKeyChar().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Linear scan for the first friend whose upper-cased sort key starts with the section
		// char; with keys A, A, B, section 'B' gives 2 and any absent letter gives -1.
		int len = friendsInfos.size();
		for (int i = 0; i < len; i++) {
			String sortStr = friendsInfos.get(i).getSortKeyChar();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.btn_ok:
			// With no network neither mode goes further; only the toast is shown.
			if (!NetWorkUtil.queryNetWork(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.login_activity_no_network, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (!isAddMember) {

					// No picks shows a toast, exactly one leads to a single chat or a forward, and
					// two or more ask for a group name.
					if (selectedUsers.size() == 0) {
						Toast.makeText(
								SponsorGroupChatActivity.this,
								SponsorGroupChatActivity.this
										.getResources()
										.getString(
												R.string.wcreate_group_activity_groupmember_null),
								Toast.LENGTH_SHORT).show();
					} else if (selectedUsers.size() == 1) {
						// 单聊
						Iterator<FriendInfo> it = selectedUsers.iterator();
						// The set holds exactly one element here, so the first next call yields
						// it.
						FriendInfo friendInfo = it.next();
						if (isForwarding) {
							dialog = new LoadingDialog(
									SponsorGroupChatActivity.this,
									SponsorGroupChatActivity.this
											.getResources()
											.getString(
													R.string.wcreaet_group_activity_forwarding));
							dialog.show();
							// Aliases mImMsg, which loadIntentData filled on a background thread;
							// it is retargeted to the chosen friend, stored, its session
							// refreshed, then sent one-to-one after a 2000 ms sleep.
							final ImMsg msg=mImMsg;
							msg.setUser(friendInfo.getUser());
							msg.setUserName(friendInfo.getName());
							CoreDBProvider.getInstance().addMsg(msg);
							CoreDBProvider.getInstance()
									.updateOrCreateSession(msg);

							final ImMsg temMsg = msg;
							if (HandlerUnit.getSessionHandler() != null) {
								HandlerUnit.getSessionHandler()
										.obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
							}

							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									sendMessage(temMsg, false);
								}
							}).start();
						} else {
							Intent intent = new Intent(
									SponsorGroupChatActivity.this,
									ChatActivity.class);
							// CLEAR_TOP reuses an existing ChatActivity in the task and drops the
							// activities above it.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("user", friendInfo.getUser());
							intent.putExtra("name", friendInfo.getName());
							intent.putExtra("isGroup", false);
							startActivity(intent);
							finish();
						}
					} else {
						EditTextDiloag dialog = new EditTextDiloag(
								SponsorGroupChatActivity.this,
								getResources()
										.getString(
												R.string.wcreate_group_activity_create_group_chat),
								new EditTextDiloag.EditTextDialogListener() {

									@Override
									public void onConfirm(String text) {
										//群组名不超过14位
										if (StringUtil.isOverLengthLimit(text,
												14)) {
											Toast.makeText(
													SponsorGroupChatActivity.this,
													getResources()
															.getString(
																	R.string.wcreate_group_activity_groupname_over_limit),
													Toast.LENGTH_SHORT).show();
										} else if(isGroupNameValid(text)){
											createGroup(text);
										}

									}

									@Override
									public void onCancel() {
									}
									
									/**
									 * 过滤群组名中的非法字符
									 * @param name
									 */
									private boolean isGroupNameValid(String name){
										// Returns true only when none of '<', '>', '&' or '/'
										// occurs in the name; "a/b" shows the invalid-name toast
										// and returns false.
										boolean result=false;
										//群名中不能含有<>&/等非法字符
										if (name.contains("<")||name.contains(">")
												||name.contains("&")||name.contains("/")) {
											Toast.makeText(SponsorGroupChatActivity.this, getResources().getString(R.string.wcreate_group_name_invalid), Toast.LENGTH_SHORT).show();
										}else{
											result=true;
										}
										return result;
									}

								});
						dialog.show();
					}

				} else {
					if (isAddMember) {

						// Add-member mode hands the current selection back as an ArrayList under
						// "data" with result code 11011; an empty selection is returned as an
						// empty list.
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("data",
								setToArrayList(selectedUsers));
						resultIntent.putExtras(bundle);
						setResult(11011, resultIntent);
						finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	private ArrayList<FriendInfo> setToArrayList(Set<FriendInfo> resources) {
		// Copies in the set's iteration order, which for a HashSet follows no particular order.
		ArrayList<FriendInfo> result = new ArrayList<FriendInfo>();
		for (FriendInfo temp : resources) {
			result.add(temp);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is done when the forwarding screen returns.
		if (requestCode == REQUEST_CODE_FORWARDING) {
			// 会话转发
		} else if (requestCode == REQUEST_CODE_ADD_MEMBER && data != null) {
			// When sharing, the group picked in CreateGroupActivity is passed through together
			// with the current selection, and this screen closes with result code 11011.
			if (isShareToYm) {
				String groupId = data.getStringExtra("groupId");
				String groupName = data.getStringExtra("groupName");
				Intent resultIntent = new Intent();
				resultIntent.putExtra("groupId",
						groupId);
				resultIntent.putExtra("groupName",
						groupName);
				resultIntent.putExtra("isShareToYm", true);
				resultIntent.putParcelableArrayListExtra("data",
						setToArrayList(selectedUsers));
				setResult(11011, resultIntent);
				finish();
			} else {
				final String groupId = data.getStringExtra("groupId");
				if(groupId!=null){
					// An existing dialog is reused rather than stacked; the runnable below sets
					// the field to null after dismissing so a later return builds a fresh one.
					if(dialog==null){
						dialog = new LoadingDialog(this,getString(R.string.approval_loading));
						dialog.show();
					}
					new Thread(new Runnable() {
						@Override
						public void run() {
							GroupChat gc = IMManager
									.getImManager()
									.getChatRoomController()
									.queryChatRoomByRoomName(
											groupId);
							List<FriendInfo> temp = new ArrayList<FriendInfo>();
							final List<FriendInfo> matched = new ArrayList<FriendInfo>();
							// Computed once on the worker thread and captured by the UI runnable,
							// which uses it to decide whether to replace the selection.
							final boolean hasMembers = gc != null && gc.getMemberList() != null;

							if (hasMembers) {
								temp.addAll(gc.getMemberList());
								// The room's own user id is checked as a member too, with an empty
								// name.
								temp.add(new FriendInfo(gc
										.getUserId(), ""));
								for (FriendInfo info : temp) {
									if (!info
											.getUser()
											.contains(
													"@" + IMManager.domain)) {
										// Ids without the IM domain get "@" plus the domain
										// appended so they compare against friend ids; "bob"
										// becomes "bob@" plus the domain. This changes the
										// FriendInfo objects taken from the room's member list.
										info.setUser(info
												.getUser()
												+ "@" + IMManager.domain);
									}
									for (FriendInfo ff : friendsInfos) {
										if (info.getUser()
												.equals(ff.getUser()))
											matched
													.add(ff);
									}
								}
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (dialog != null
											&& dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
									// The selection is replaced only when the room had a member
									// list; otherwise the old picks stay and only the label and
									// list are refreshed.
									if (hasMembers) {
										selectedUsers.clear();
										selectedUsers.addAll(matched);
									}
									btnOk.setText(SponsorGroupChatActivity.this.getResources()
											.getString(
													R.string.wcreate_group_actitity_ok)
											+ "("
											+ selectedUsers.size()
											+ ")");
									friendsAdapter
											.notifyDataSetChanged();
								}
							});
						}
					}).start();
				}
				
			}

		}
	}

	/**
	 * Serves both the main list, with letter headers, and each search result list, without them;
	 * the main instance holds friendsInfos itself, so loadFriends' addAll shows up after
	 * notifyDataSetChanged.
	 */
	private class FriendsAdapter extends BaseAdapter {

		private List<FriendInfo> mList = new ArrayList<FriendInfo>();
		/**
		 * Written directly by onKeyDown and the search watcher on the main adapter.
		 */
		private boolean isShowLetter = true;
		private AsyncImageLoader asyncImageLoader;
		private FriendsAdapter(List<FriendInfo> list, boolean isShowLetter) {
			mList = list;
			this.isShowLetter = isShowLetter;
			asyncImageLoader=new AsyncImageLoader();
		}

		/**
		 * A-Z索引
		 */
		public int getSectionForPosition(int position) {

			// Unlike the activity's version there is no clamp, so position must be below getCount.
			return mList.get(position).getSortKeyChar().charAt(0);
		}

		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {

			int len = getCount();
			for (int i = 0; i < len; i++) {
				String sortStr = mList.get(i).getSortKeyChar();

				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHoler holder = null;
			if (convertView == null) {
				holder = new ViewHoler();
				convertView = ((LayoutInflater) SponsorGroupChatActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.sponsor_group_chat_friends_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.imageViewSplit = (ImageView) convertView
						.findViewById(R.id.tv_contacts_split);
				holder.textViewLetter = (TextView) convertView
						.findViewById(R.id.tv_contacts_catalog);
				holder.pic = (ImageView) convertView.findViewById(R.id.avatar);
				holder.cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoler) convertView.getTag();
			}

			FriendInfo friendInfo = mList.get(position);

			if (friendInfo.getName() != null) {

				holder.name.setText(friendInfo.getName());
			} else {
				holder.name.setText(friendInfo.getUser());
			}

			holder.cb.setVisibility(View.VISIBLE);
			// The checkbox mirrors selectedUsers and is not clickable, so toggling happens only in
			// the row click listeners.
			holder.cb.setChecked(selectedUsers.contains(friendInfo));
			holder.cb.setClickable(false);

			int section = getSectionForPosition(position);

			if (isShowLetter) {
				// Only the first row of a section shows the letter; later rows show the divider.
				// With keys A, A, B, row 0 shows "A", row 1 the divider and row 2 "B".
				if (position == getPositionForSection(section)) {
					holder.textViewLetter.setVisibility(View.VISIBLE);
					holder.imageViewSplit.setVisibility(View.GONE);
					holder.textViewLetter.setText(friendInfo.getSortKeyChar());
				} else {
					holder.textViewLetter.setVisibility(View.GONE);
					holder.imageViewSplit.setVisibility(View.VISIBLE);
				}
			} else {
				holder.textViewLetter.setVisibility(View.GONE);
				holder.imageViewSplit.setVisibility(View.GONE);
			}
			
			// A recycled row may still show another user's avatar, so the placeholder goes on
			// first, and the tag is set to this user's id for the callback's check.
			holder.pic.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
			holder.pic.setTag(friendInfo.getUser());
			final ViewHoler holer=holder;
			asyncImageLoader.loadDrawable(friendInfo.getUser(), new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap mDrawable, String imageUrl) {
						//当前回调的图片是该view的图片时才展示，否则不展示(原因:复用机制)
						if(holer.pic.getTag()!=null&&holer.pic.getTag().equals(imageUrl)){
							// A null bitmap puts the default avatar back.
							if (mDrawable==null) {
								holer.pic.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
							}else{
								holer.pic.setImageBitmap(mDrawable);
							}
						}
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's child views once per inflated row, so recycled rows skip the
		 * findViewById lookups.
		 */
		class ViewHoler {
			ImageView pic;
			TextView name;
			TextView textViewLetter;
			ImageView imageViewSplit;
			CheckBox cb;

		}

	}

	class PinyinComparator implements Comparator<FriendInfo> {
		/**
		 * Equal keys compare equal, "@" sorts before everything and "#" after everything, other
		 * keys compare as strings: "@" against "A" gives -1, "#" against "Z" gives 1, "B" against
		 * "A" is positive.
		 */
		public int compare(FriendInfo o1, FriendInfo o2) {

			if (o1.getSortKeyChar().equals(o2.getSortKeyChar())) {
				return 0;
			} else if (o1.getSortKeyChar().equals("@")
					|| o2.getSortKeyChar().equals("#")) {
				return -1;
			} else if (o1.getSortKeyChar().equals("#")
					|| o2.getSortKeyChar().equals("@")) {
				return 1;
			} else {
				return o1.getSortKeyChar().compareTo(o2.getSortKeyChar());
			}
		}

	}

	private void initUI() {
		pinyinComparator = new PinyinComparator();

		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		btnOk = (Button) findViewById(R.id.btn_ok);
		lvFriends = (ListView) findViewById(R.id.lv_friends);
		flNormalView = (FrameLayout) findViewById(R.id.fl_friend_list);
		tvNoSearchResult = (TextView) findViewById(R.id.tv_no_result);
		lvSearchResult = (ListView) findViewById(R.id.lv_search_result);
		// The friend list starts visible and both search views start hidden.
		showNormalView();
		etSearch = (ClearEditText) findViewById(R.id.et_resend_search);
		etSearch.addTextChangedListener(searchWatcher);
		
		btnOk.setOnClickListener(this);
		btnOk.setText(getResources().getString(R.string.wcreate_group_actitity_ok)
				+ "(" + selectedUsers.size() + ")");

		// ===========headview=======================

		headView = LayoutInflater.from(this).inflate(R.layout.w_lv_headview,
				null);
		// The header is added before setAdapter, which older Android versions require; from then
		// on it takes list position 0.
		lvFriends.addHeaderView(headView);
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SponsorGroupChatActivity.this,
						CreateGroupActivity.class);
				// Forwarding and add-member modes open CreateGroupActivity for a result that
				// onActivityResult handles; plain mode just starts it.
				if (isForwarding) {
					intent.putExtra("OperTag", "Forwarding");
					intent.putExtra("imMsgId", imMsgId);
					SponsorGroupChatActivity.this.startActivityForResult(intent,
							REQUEST_CODE_FORWARDING);// 进入转发界面
				} else {
					if (isAddMember) {
						intent.putExtra("OperTag", "addMember");
						SponsorGroupChatActivity.this.startActivityForResult(intent,
								REQUEST_CODE_ADD_MEMBER);// 进入加人界面
					} else {
						intent.putExtra("OperTag", "");
						startActivity(intent);
					}
				}

			}
		});
		if (isAddMember) {
			((TextView) findViewById(R.id.user)).setText(getString(R.string.in_member));
		}
		
		// ===========headview end====================
		friendsAdapter = new FriendsAdapter(friendsInfos, true);
		lvFriends.setAdapter(friendsAdapter);
		lvFriends.setOnItemClickListener(onFriendsItemClickListener);

		llTitle = (LinearLayout) findViewById(R.id.title_layout);// 滚动条上方的字母
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		textViewTitle = (TextView) findViewById(R.id.title_layout_catalog);
		textViewDialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(textViewDialog);
		sideBar.setVisibility(View.VISIBLE);
		// Side bar letters move the main list through MyOnTouchingLetterChangedListener.
		sideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());
	}
	
	private void showNormalView(){
		flNormalView.setVisibility(View.VISIBLE);
		tvNoSearchResult.setVisibility(View.GONE);
		lvSearchResult.setVisibility(View.GONE);
	}
	
	/** 搜索输入监听 */
	private TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			// Reads the field itself rather than the callback argument and trims it, so
			// whitespace-only text counts as empty.
			String keyWord = etSearch.getText().toString().trim();
			if (keyWord.equals("")) {
				isShowSearchResult = false;
				showNormalView();
				friendsAdapter.isShowLetter = true;
				friendsAdapter.notifyDataSetChanged();
			} else {
				isShowSearchResult = true;
				// Each non-empty keystroke builds a fresh adapter over the match list, without
				// letter headers.
				final List<FriendInfo> result = ListUtil.fuzzySearchFriendsByName(keyWord,
						friendsInfos);
				if (result.size() == 0) {
					lvSearchResult.setVisibility(View.GONE);
					flNormalView.setVisibility(View.GONE);
					tvNoSearchResult.setVisibility(View.VISIBLE);
				} else {
					lvSearchResult.setVisibility(View.VISIBLE);
					flNormalView.setVisibility(View.GONE);
					tvNoSearchResult.setVisibility(View.GONE);
				
					FriendsAdapter adapter = new FriendsAdapter(result, false);
					lvSearchResult.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lvSearchResult.setOnItemClickListener(onSearchResultItemClickListener);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private class MyOnTouchingLetterChangedListener implements
			SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// The arrow entry jumps to position 0, the header row; letters are offset by the
			// header count so they land on friend rows.
			if (s.equals("↑")) {
				lvFriends.setSelection(0);
			} else {
				int position = friendsAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lvFriends.setSelection(position + lvFriends.getHeaderViewsCount());
				}
			}

		}

	}

	private class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Subtracting the header count turns list positions into friendsInfos indexes; the max
			// keeps the header row itself at index 0.
			int first = Math.max(firstVisibleItem - lvFriends.getHeaderViewsCount(), 0);
			int section = getSectionForPosition(first);
			// first + 1 can equal the list size; getSectionForPosition clamps that to
			// the last index.
			int nextSection = getSectionForPosition(first + 1);
			int nextSecPosition = getPositionForSection(+nextSection);
			// Only when the top row changes is the pinned title's margin reset and its letter
			// updated to the current section.
			if (firstVisibleItem != lastFirstVisibleItem) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llTitle
						.getLayoutParams();
				params.topMargin = 0;
				llTitle.setLayoutParams(params);
				textViewTitle.setText(friendsInfos.get(
						getPositionForSection(section)).getSortKeyChar());
			}
			// When the next row starts a new section, the title is pushed up by the overlap; with
			// a 40 px title and a first child bottom of 25, topMargin becomes -15.
			if (nextSecPosition == first + 1) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = llTitle.getHeight();
					int bottom = childView.getBottom();
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llTitle
							.getLayoutParams();
					if (bottom < titleHeight) {
						float pushedDistance = bottom - titleHeight;
						params.topMargin = (int) pushedDistance;
						llTitle.setLayoutParams(params);
					} else {
						if (params.topMargin != 0) {
							params.topMargin = 0;
							llTitle.setLayoutParams(params);
						}
					}
				}
			}
			lastFirstVisibleItem = firstVisibleItem;
		}
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		// A missing or unknown OperTag leaves both flags false, which is plain group-creation
		// mode; values are trimmed before comparing.
		String operType = intent.getStringExtra("OperTag");
		if (operType != null) {
			if (operType.trim().equals("Forwarding")) {
				isForwarding = true;
				imMsgId = intent.getLongExtra("imMsgId", 0);

				new Thread(new Runnable() {
					@Override
					public void run() {
						// Looked up by id off the UI thread; body, attachment, type and any chat
						// room extension are copied into mImMsg, stamped with the current time,
						// marked as sent and given status 0.
						ImMsg tempImMsg = CoreDBProvider
								.getInstance()
								.queryMsg(
										String.valueOf(imMsgId));
						mImMsg.setAttachment(tempImMsg.getAttachment());
						mImMsg.setBody(tempImMsg.getBody());
						mImMsg.setDate(System
								.currentTimeMillis());
						mImMsg.setMsgType(tempImMsg.getMsgType());
						mImMsg.setSend(true);
						mImMsg.setStatus(0);
						if (tempImMsg
								.getChatRoomExtension() != null) {
							mImMsg.setChatRoomExtension(tempImMsg
									.getChatRoomExtension());
						}
					}
				}).start();

			} else {
				if (operType.trim().equals("addMember")) {
					isForwarding = false;
					isAddMember = true;
					// The share flag is read only together with add-member mode.
					isShareToYm = intent.getBooleanExtra("isShareToYm", false);
				}
			}
		}
	}
	
	/**
	 * 搜索结果相应事件类
	 */
	private AdapterView.OnItemClickListener onSearchResultItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

			// The checkbox on the tapped view is flipped directly, while membership is toggled by
			// the adapter item; the search list has no header, so position needs no offset.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			checkBox.setChecked(!checkBox.isChecked());

			FriendsAdapter adapter = (FriendsAdapter) lvSearchResult
					.getAdapter();
			FriendInfo user = (FriendInfo) adapter.getItem(position);
			if (selectedUsers.contains(user)) {
				selectedUsers.remove(user);
			} else {
				selectedUsers.add(user);
			}
			btnOk.setText(getResources().getString(
					R.string.wcreate_group_actitity_ok)
					+ "(" + selectedUsers.size() + ")");
		}
	};
	
	/**
	 * 原list-item相应事件类
	 */
	private AdapterView.OnItemClickListener onFriendsItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

			// The checkbox on the tapped view is flipped directly; the adapter's next getView
			// redraws it from selectedUsers.
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
			checkBox.setChecked(!checkBox.isChecked());

			Intent intent = getIntent();
			boolean hideSelectGroup = false;
			if (intent != null) {
				hideSelectGroup = intent.getBooleanExtra("hideSelectGroup",
						false);
			}
			FriendInfo user;
			// With the header present, tapping the first friend gives position 1, so one is
			// subtracted to reach index 0.
			if (!hideSelectGroup) {
				user = friendsInfos.get(position - 1);
			} else {
				user = friendsInfos.get(position);
			}

			boolean isExist = false;
			// Presence is decided by matching user ids, but the removal below goes through set
			// equality on the FriendInfo object.
			for (FriendInfo info : selectedUsers) {
				if (info.getUser().equals(user.getUser())) {
					isExist = true;
				}
			}
			if (isExist) {
				selectedUsers.remove(user);
			} else {
				selectedUsers.add(user);
			}
			btnOk.setText(getResources().getString(
					R.string.wcreate_group_actitity_ok)
					+ "(" + selectedUsers.size() + ")");
		}
	};
}
