/*
 * Shows the settings screen for one group chat: its name, a grid of members, a common-group
 * switch, and buttons to clear history, remove the session, rename, and delete or leave the group.
 * onCreate wires the views and registers memberChangeHandler with HandlerUnit, so member changes
 * reported elsewhere rebuild memberList from MainActivity.groupMap. loadData then queries the room
 * on a worker thread and binds the adapter on the UI thread. Server and database work mostly runs
 * on new threads behind a LoadingDialog, with results posted back through runOnUiThread. Most
 * actions end by setting a result code and finishing. memberList is shared by the adapter, the
 * handler and the add flow, and normally ends with an empty FriendInfo placeholder.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.d.views.switch_btn.SwitchButton;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.DeleteRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.im.model.UpdateRoomExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.adapter.GroupChatMemberAdapter;
import com.fenvatia.imdemo.controller.common.CommonController;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.view.LoadingDialog;
import com.fenvatia.imdemo.view.MyGridView;
import com.fenvatia.imdemo.view.ToggleButton;
import com.fenvatia.imdemo.view.dialog.EditTextDiloag;
import com.fenvatia.imdemo.view.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.packet.Presence;

/**
 * Clicks are handled by onClick. onToggle implements ToggleButton.OnToggleChanged, while the
 * on-screen common switch is a SwitchButton whose listener is set in initView.
 */
public class GroupInfoActivity extends Activity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {
	private MyGridView gvFriendsList;
	/**
	 * Filled by the loadData worker. It stays null until that worker finishes, or if the query
	 * finds no room, and the exit/delete confirmation does nothing while it is null.
	 */
	private GroupChat groupChat;
	/**
	 * The list bound to friendsAdapter. loadData replaces this reference before the adapter is
	 * created, and the handler and addNewFriendToGroup then change that list in place.
	 */
	private List<FriendInfo> memberList = new ArrayList<FriendInfo>();
	private GroupChatMemberAdapter friendsAdapter;
	private TextView tvGroupName;
	/**
	 * Comes from the "groupid" extra and is the key for groupMap, the database and every room
	 * call.
	 */
	private String curGroupId;
	/**
	 * Starts from the "groupName" extra, is replaced by the server's name in loadData and by a
	 * successful rename, and serves as the old name in rename notices.
	 */
	private String curGroupName;
	// 上次点击时间
	private static long lastClickTime = 0;
	private Button delGroupBtn;
	/**
	 * Shared by the rename, exit and delete workers. A value of 1 means success, and the UI
	 * runnables pass it to ErrorMsg.getErrMsg.
	 */
	private int resultCode;

	/**
	 * Shared by loadData, the common switch, clear, remove, add and onToggle, so onKeyDown can
	 * dismiss it on back. changeGroupName, exitGroup and deleteGroup use local dialogs that this
	 * field never refers to.
	 */
	private LoadingDialog dialog;
	/**
	 * Written by the loadData worker and read in its UI runnable to set the switch's starting
	 * state.
	 */
	boolean isCommonGroup = false;
	private SwitchButton btnCommon;// 添加常用群组
	/**
	 * Overwritten for each user that addNewFriendToGroup tries, so the final toast reflects the
	 * last user's code.
	 */
	private int result;// 添加人员记录

	/**
	 * Registered with HandlerUnit in onCreate, so it runs on the thread that created the activity.
	 * Returning false lets Handler's own handleMessage run too.
	 */
	Handler memberChangeHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/**成员变化后刷新群成员UI*/
				memberList.clear();
				// If groupMap has no entry for this group, the list stays empty after the clear.
				if(MainActivity.groupMap.containsKey(curGroupId)){
					memberList.addAll(MainActivity.groupMap.get(curGroupId).getMemberList());
					// Here the placeholder is appended only when hasGroupOperatePermission is
					// true, whereas loadData and addNewFriendToGroup always append it.
					if(hasGroupOperatePermission()){
						FriendInfo theLast = new FriendInfo("", "");
						memberList.add(theLast);
					}
				}
				if(friendsAdapter != null){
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
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_groupinfo);
		initView();
		// Registered before loadData, so a member-change message can arrive while the load worker
		// is still filling the list.
		HandlerUnit.setMemberChangeHandler(memberChangeHandler);
		loadData();
	}

	/**
	 * 数据
	 */
	private void loadData() {
		curGroupId = this.getIntent().getStringExtra("groupid");
		curGroupName = this.getIntent().getStringExtra("groupName");
		// A missing or empty id closes the screen before any dialog or query.
		if (curGroupId == null || "".equals(curGroupId)) {
			finish();
		} else {
			dialog = new LoadingDialog(GroupInfoActivity.this,
					getResources().getString(R.string.group_setting_activity_loading));
			dialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The room is looked up by name, using the group id as that name.
					groupChat = IMManager.getImManager().getChatRoomController()
							.queryChatRoomByRoomName(curGroupId);
					if(null != groupChat){
						curGroupName =groupChat.getGroupName();
						//修改群组成员信息(显示昵称,状态啥的)
						memberList = groupChat.getMemberList();
						if(null != memberList && memberList.size()>0){
							String myAccount="";
							for(FriendInfo f : memberList){
								// Your own JID is entId + "@" + domain; for example entId "1001"
								// and domain "d" give "1001@d". It is rebuilt identically on every
								// pass.
								myAccount = (SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID))+ "@" + IMManager.domain;//增加域名
								// Your own entry takes your nickname. Each other member copies
								// profile fields from the first friend with the same trimmed id,
								// and members not in friendsInfos keep the server's data.
								if(f.getUser().trim().equals(myAccount)){
									f.setName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
								}else{
									for(FriendInfo ff : MainActivity.friendsInfos){
										if(f.getUser().trim().equals(ff.getUser().trim())){
											f.setAipimAccount(ff.getAipimAccount());
											f.setIsCommon(ff.getIsCommon());
											f.setLoginInfo(ff.getLoginInfo());
											f.setmEnterpriseStaff(ff.getmEnterpriseStaff());
											f.setName(ff.getName());
											f.setSortKeyChar(ff.getSortKeyChar());
											f.setStatus(ff.isStatus());
											break;
										}
									}
								}
							}
						}
						// The owner entry is built from groupChat.getUserId(). It is appended
						// after the members so that the placeholder added next stays last.
						FriendInfo ower = new FriendInfo();
						for(FriendInfo f : MainActivity.friendsInfos){
							if(f.getUser() != null)
								if(groupChat.getUserId().equals(f.getUser())){
									ower.setName(f.getName());
									break;
								}
							// Each friend before a match resets the owner's name to your own
							// nickname. A match sets the friend's name and stops the loop, no
							// match leaves your nickname, and an empty friendsInfos leaves the
							// name unset.
							ower.setName(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME));
						}
						ower.setUser(groupChat.getUserId());
						memberList.add(ower);
						FriendInfo theLast = new FriendInfo("", "");
						memberList.add(theLast);
					}
					//判断是否是常用群组
					isCommonGroup = IMManager.getImManager().getChatRoomController().isCommonRoom(curGroupId,
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID),
							SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD));
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The adapter is created only once, with the list reference current at
							// that moment.
							if (friendsAdapter == null) {
								friendsAdapter = new GroupChatMemberAdapter(
										GroupInfoActivity.this, memberList);
								gvFriendsList.setAdapter(friendsAdapter);
							} else {
								friendsAdapter.notifyDataSetChanged();
							}
							dialog.dismiss();
							tvGroupName.setText(curGroupName);
							
							if(isCommonGroup){
								btnCommon.setChecked(true,false);
							}else{
								btnCommon.setChecked(false,false);
							}
							
							if (groupChat != null) {
								// Only the room owner, matched untrimmed against your own JID,
								// sees the delete label. Everyone else sees delete-and-exit.
								if(groupChat.getUserId().equals((SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID)+ "@" + IMManager.domain))){
									delGroupBtn.setText(getString(R.string.delete_chat_room));
								}else{
									delGroupBtn.setText(getString(R.string.delete_and_exit));
								}
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		delGroupBtn = (Button) findViewById(R.id.btn_delete_group);
		delGroupBtn.setOnClickListener(this);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.rl_btn_group_name).setOnClickListener(this);
		gvFriendsList = (MyGridView) findViewById(R.id.gv_group_member);
		tvGroupName = (TextView) findViewById(R.id.tv_group_name);
		findViewById(R.id.rl_btn_clear_group_chat_record).setOnClickListener(
				this);
		findViewById(R.id.rl_btn_clear_group_chat_session).setOnClickListener(this);
		btnCommon = (SwitchButton) findViewById(R.id.toggle_btn_common);
		// The listener disables the switch and shows a non-cancelable dialog while the server call
		// runs, so no second toggle can start meanwhile.
		btnCommon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						FenvatiaLog.d(isChecked+"");
						btnCommon.setEnabled(false);
						dialog = new LoadingDialog(GroupInfoActivity.this,
								getResources().getString(
										R.string.group_setting_activity_setting));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									List<GroupChat> mList = new ArrayList<GroupChat>();
									// The one-element list holds the cached group for curGroupId,
									// or null if groupMap lacks it.
									mList.add(MainActivity.groupMap.get(curGroupId));
									if (isChecked) {
										// On success the new state is kept. On failure
										// setCommonChecked posts the opposite state, restoring
										// what was shown before.
										res = CommonController.getInstance().addCommonGroup(
												mList);
										if (res) {
											setCommonChecked(true);
										} else {
											setCommonChecked(false);
										}
									} else {
										res = CommonController.getInstance().delCommonGroup(
												mList);
										if (res) {
											setCommonChecked(false);
										} else {
											setCommonChecked(true);
										}
									}
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
								} catch (Exception e) {
									res = false;
									e.printStackTrace();
									return;
								} finally {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// The dialog may already have been dismissed and
											// nulled by the worker above.
											if (dialog != null && dialog.isShowing()) {
												dialog.dismiss();
												dialog = null;
											}
											btnCommon.setEnabled(true);
											if (!res) {
												Toast.makeText(
														GroupInfoActivity.this,
														ErrorMsg.getErrMsg(CommonController.getInstance().getErrCode()),
														Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}
						}).start();

					}

				});
	}
	
	/**
	 * Only onConfirm acts, by calling deleteAllChatLogs. Cancel just closes the tips dialog.
	 */
	private void showDeleteChatLogConfirmDialog() {
		TipsDialog dialog = new TipsDialog(GroupInfoActivity.this,
				getString(R.string.bind_aipim_dialog_title), getString(R.string.chatinfo_sure_chat_record),
				new TipsDialog.TipsDialogListener() {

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

	/**
	 * 清空群聊天记录
	 */
	private void deleteAllChatLogs() {
		// The messages are deleted on a worker thread. On the UI thread the session is kept but
		// its last message is set to "", the main list refreshes if its handler exists, and 10111
		// is returned.
		dialog = new LoadingDialog(GroupInfoActivity.this, getString(R.string.schedule_deleting));
		dialog.show();
		// 开启线程，删除群聊天记录
		new Thread(new Runnable() {

			@Override
			public void run() {
				CoreDBProvider.getInstance().deleteMsgsByGroupId(curGroupId);
				// 更新UI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.chatinfo_clear_complete),
								Toast.LENGTH_SHORT).show();
						// 更新Session
						CoreDBProvider.getInstance().updateSessionLastMsgByUserId(curGroupId, "");
						// 更新首页
						if (HandlerUnit.getSessionHandler() != null)
							HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH)
									.sendToTarget();
						// 10111 is distinct from 11101 in removeSession, so the caller can tell
						// clearing history from removing the session.
						setResult(10111);
						finish();
					}
				});
			}
		}).start();

	}

	/**
	 * 移除会话
	 */
	private void removeSession() {
		// Deletes the group's messages like deleteAllChatLogs, but then deletes the session itself
		// and returns 11101.
		dialog = new LoadingDialog(GroupInfoActivity.this, getString(R.string.schedule_deleting));
		dialog.show();
		// 开启线程，删除群聊天记录
		new Thread(new Runnable() {

			@Override
			public void run() {
				CoreDBProvider.getInstance().deleteMsgsByGroupId(curGroupId);
				// 更新UI
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.chatinfo_has_deleted),
								Toast.LENGTH_SHORT).show();
						// 更新Session
						CoreDBProvider.getInstance().deleteSessionByUserId(curGroupId);
						// 更新首页
						if (HandlerUnit.getSessionHandler() != null)
							HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH)
									.sendToTarget();
						setResult(11101);
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * 移除会话提醒Dialog
	 */
	private void showRemoveSessionConfirmDialog() {
		TipsDialog dialog = new TipsDialog(GroupInfoActivity.this,
				getString(R.string.bind_aipim_dialog_title), getString(R.string.chatinfo_sure_chat_session),
				new TipsDialog.TipsDialogListener() {

					@Override
					public void onConfirm() {
						removeSession();

					}

					@Override
					public void onCancel() {

					}

				});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn: // 返回按钮
			Intent intent = new Intent();
			intent.putExtra("groupName", tvGroupName.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.rl_btn_clear_group_chat_record:// 清除聊天记录
			long thisClick = System.currentTimeMillis();
			// lastClickTime is static, so the 1000 ms window is shared by all four buttons and
			// all instances. Example: a click at 5000 ms blocks any of them until 6000 ms. abs()
			// keeps the check working if the clock moves backwards.
			long cur = Math.abs(thisClick - lastClickTime);
			if (cur >= 1000) {
				lastClickTime = thisClick;
				showDeleteChatLogConfirmDialog();
			}
			break;
		case R.id.rl_btn_clear_group_chat_session:// 移除会话
			thisClick = System.currentTimeMillis();
			cur = Math.abs(thisClick - lastClickTime);
			if (cur >= 1000) {
				lastClickTime = thisClick;
				showRemoveSessionConfirmDialog();
			}
			break;
		case R.id.rl_btn_group_name:// 修改群名
			// Without permission a toast is shown and lastClickTime is left unchanged, so the
			// other buttons are not blocked.
			if (hasGroupOperatePermission()) {
				thisClick = System.currentTimeMillis();
				cur = Math.abs(thisClick - lastClickTime);
				if (cur >= 1000) {
					lastClickTime = thisClick;
					showAlterGroupNameDialog();
				}
			} else {
				Toast.makeText(GroupInfoActivity.this, getString(R.string.chatinfo_no_oper_permission),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_delete_group:// 删除群或退出群
			thisClick = System.currentTimeMillis();
			cur = Math.abs(thisClick - lastClickTime);
			if (cur >= 1000) {
				lastClickTime = thisClick;
				showExitConfirmDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The rename is sent to the server first. Only when resultCode is 1 are the cached group,
	 * database row, session name and notice updated, and the toast after that shows ErrorMsg for
	 * the code either way, success included.
	 */
	private void changeGroupName(final String groupNameText) {
		final LoadingDialog dialog = new LoadingDialog(
				GroupInfoActivity.this,
				getResources()
						.getString(R.string.create_group_activity_editing));
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				resultCode = IMManager.getImManager().getChatRoomController()
								.updChatRoom(groupNameText, curGroupId);
				FenvatiaLog.d("resultCode ===>" + resultCode);
				if (resultCode == 1) { // 成功
					// Only the groupMap entry is renamed; the groupChat field loaded in loadData
					// keeps its old name.
					GroupChat renamedGroup = MainActivity.groupMap.get(curGroupId);
					if (renamedGroup != null) {
						renamedGroup.setGroupName(
								groupNameText);
						CoreDBProvider.getInstance().updateGroupChat(
								renamedGroup);
					}
					// 发送修改群名的消息
					ImMsg imMsg = new ImMsg(null,
							curGroupId, " ", null, System.currentTimeMillis(),
							true, 0);
					imMsg.setUserName(curGroupName);
					imMsg.setGroupid(curGroupId);
					imMsg.setChatRoomExtension(new ChatRoomExtension(
							(SharedPreferenceUtil
									.getStringValue(SharedPreferenceUtil.KEY_ENTID))
									+ "@" + IMManager.domain,
							SharedPreferenceUtil
									.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME),
							curGroupName));
					imMsg.setUpdateRoomExtension(new UpdateRoomExtension(groupNameText));
					// A send failure is only printed, and the local updates below still run.
					try {
						IMManager.getImManager().getChatController()
								.sendMessage(imMsg);
					} catch (IMException e) {
						e.printStackTrace();
					}

					Session session = CoreDBProvider.getInstance().querySessionByuserId(curGroupId);
					// 更新Session
					if (session != null) {
						session.setName(groupNameText.trim());
						CoreDBProvider.getInstance().updateSession(session);
						Handler handler = HandlerUnit.getSessionHandler();
						if(handler != null) handler.obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
					}
					// curGroupName stores the trimmed name, while the label below shows the text
					// exactly as typed.
					curGroupName = groupNameText.trim();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvGroupName.setText(groupNameText);
						}
					});

				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GroupInfoActivity.this,ErrorMsg.getErrMsg(resultCode), Toast.LENGTH_SHORT ).show();
					}
				});
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * 修改群名
	 */
	private void showAlterGroupNameDialog() {
		// Network is checked before the dialog opens and again on confirm, since it can drop while
		// the dialog is open.
		boolean networkOk = NetWorkUtil.queryNetWork(getApplicationContext());
		if (!networkOk) {
			Toast.makeText(getApplicationContext(),
					R.string.login_activity_no_network,
					Toast.LENGTH_SHORT).show();
		} else {
			EditTextDiloag dialog = new EditTextDiloag(GroupInfoActivity.this,
					getResources().getString(R.string.create_group_activity_group_edit),
					curGroupName, new EditTextDiloag.EditTextDialogListener() {
						@Override
						public void onConfirm(String text) {
							boolean networkOk = NetWorkUtil.queryNetWork(getApplicationContext());
							if (!networkOk) {
								Toast.makeText(getApplicationContext(),
										R.string.login_activity_no_network,
										Toast.LENGTH_SHORT).show();
							} else {
								// Names that are blank after trimming are refused with a toast. A
								// name equal to curGroupName is ignored silently, and names over
								// the 14 limit of StringUtil.isOverLengthLimit are refused.
								if (text.trim().equals("")) {
									Toast toast = Toast
											.makeText(
													getApplicationContext(),
													R.string.create_group_activity_name_not_null,
													Toast.LENGTH_SHORT );
									toast.show();
								} else if (!text.trim().equals(curGroupName)) {
									if(StringUtil.isOverLengthLimit(text,14)){
										Toast.makeText(GroupInfoActivity.this,getResources().getString(R.string.wcreate_group_activity_groupname_over_limit), Toast.LENGTH_SHORT).show();
									}else{
										// The untrimmed text is passed on, and changeGroupName
										// trims it where it stores it.
										changeGroupName(text);
									}
								}
							}
						}
						@Override
						public void onCancel() {
						}
					});
			dialog.show();
		}
	}

	private void showExitConfirmDialog() {
		TipsDialog dialog = new TipsDialog(GroupInfoActivity.this, 
				getResources().getString(R.string.main_activity_session_dialog_title),
				getResources().getString(R.string.sure_to_exit_the_group),
				new TipsDialog.TipsDialogListener() {

					// The owner check trims groupChat's user id before comparing it with
					// entId@domain. The owner deletes the room, other members leave, and nothing
					// happens while groupChat is null.
					@Override
					public void onConfirm() {
						// 群主删除群，其他成员退出群
						if (groupChat != null) {
							if (groupChat.getUserId().trim()
									.equals((SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENTID))
											+ "@" + IMManager.domain)) {
								deleteGroup();
							} else {
								exitGroup();
							}
						}
					}

					@Override
					public void onCancel() {

					}

				});
		dialog.show();
	}

	private void exitGroup() {
		// When IMApplication.MyAccountStatus is 1, the request is refused with the
		// create_group_status_offline toast and no thread starts.
		if (IMApplication.MyAccountStatus == 1) {
			Toast.makeText(GroupInfoActivity.this,
					R.string.create_group_status_offline,
					Toast.LENGTH_SHORT).show();
		} else {
			final LoadingDialog dialog = new LoadingDialog(
					GroupInfoActivity.this,
					getResources().getString(
							R.string.create_group_activity_deling));
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					// The groupMap monitor is held for the whole server call and cleanup, so the
					// remove below does not interleave with other blocks locking the same map.
					synchronized (MainActivity.groupMap) {
						// The id is captured in a final local so the UI runnable finishes with the
						// id this request used.
						final String groupId = curGroupId;
						// 退出群
						resultCode = IMManager.getImManager()
								.getChatRoomController()
								.delChatRoomMember(groupId);
						FenvatiaLog.d("resultCode==>" + resultCode);
						if (1 == resultCode) {
							// 群页面移除群，数据库中移除群
							MainActivity.groupMap.remove(groupId);
							CoreDBProvider.getInstance().delGroupInfo(groupId);
							// 使自己从在线群成员中消失
							Presence p = new Presence(
									Presence.Type.unavailable);
							p.setTo(groupId
									+ "@conference." + IMManager.domain + "/"
									+ SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENTID));
							// Each presence gets a fresh random packet id.
							String packetID = UUID.randomUUID().toString();
							p.setPacketID(packetID);
							p.setType(Presence.Type.unavailable);
							try {
								IMManager.getImManager().getConnection()
										.sendPacket(p);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							// 移除群对应的会话
							Session session = CoreDBProvider.getInstance()
									.querySessionByuserId(groupId);
							CoreDBProvider.getInstance().delSession(session);
							HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_DELETE)
									.sendToTarget();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("isDeleteGroup", true);
									intent.putExtra("groupid", groupId);
									// The intent carries isDeleteGroup=true and the group id with
									// ChatActivity.RESULT_CODE_EXIT, the same result that
									// deleteGroup returns.
									setResult(ChatActivity.RESULT_CODE_EXIT, intent);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(GroupInfoActivity.this,
											ErrorMsg.getErrMsg(resultCode), Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				}
			}).start();
		}
	}

	private void deleteGroup() {
		if (IMApplication.MyAccountStatus == 1) {
			Toast.makeText(GroupInfoActivity.this,
					R.string.create_group_status_offline,
					Toast.LENGTH_SHORT)
					.show();
		} else {
			final LoadingDialog dialog = new LoadingDialog(
					GroupInfoActivity.this,
					getResources().getString(
							R.string.create_group_activity_deling));
			dialog.show();
			new Thread(new Runnable() {
				public void run() {
					// Locks groupMap just as exitGroup does, covering the server call, the cache
					// and database removal, and the member notices.
					synchronized (MainActivity.groupMap) {
						final String groupId = curGroupId;
						// 删除群
						resultCode = IMManager.getImManager()
								.getChatRoomController().delChatRoom(groupId);
						FenvatiaLog.d("resultCode==>" + resultCode);
						if (1 == resultCode) {
							// 群页面移除群，数据库中移除群
							MainActivity.groupMap.remove(groupId);
							CoreDBProvider.getInstance().delGroupInfo(groupId);
							// 移除群对应的会话
							Session session = CoreDBProvider.getInstance()
									.querySessionByuserId(groupId);
							CoreDBProvider.getInstance().delSession(session);
							HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_DELETE)
									.sendToTarget();
							// Every member except the placeholder (empty user) and yourself
							// (trimmed id equal to your JID) gets a direct DeleteRoomExtension
							// message. The owner entry added in loadData matches your JID, so it
							// is skipped.
							for (FriendInfo user : memberList) {
								if (user.getUser() != null
										&& !"".equals(user.getUser())) {
									if (!user.getUser().trim()
											.equals((SharedPreferenceUtil
											.getStringValue(SharedPreferenceUtil.KEY_ENTID))
											+ "@" + IMManager.domain)) {
										ImMsg imMsg = new ImMsg(null,
												user.getUser(),
												"", null,
												System.currentTimeMillis(),
												true, 0);
										imMsg.setGroupid(curGroupId);
										imMsg.setDeleteRoomExtension(new DeleteRoomExtension(curGroupId, curGroupName));
										try {
											IMManager.getImManager()
													.getChatController()
													.sendMessage(imMsg);
										} catch (IMException e) {
											e.printStackTrace();
										}
									}
								}
							}
							// Only the dismissal is posted to the UI thread; setResult and finish
							// below run on this worker.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							});
							// 删除群成功返回页面
							Intent intent = new Intent();
							intent.putExtra("isDeleteGroup", true);
							intent.putExtra("groupid", groupId);
							setResult(ChatActivity.RESULT_CODE_EXIT, intent);
							finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(GroupInfoActivity.this,
											ErrorMsg.getErrMsg(resultCode), Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			ArrayList<FriendInfo> list = data.getParcelableArrayListExtra("users");
			if(list != null){
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.zero_member), Toast.LENGTH_SHORT).show();
				} else {
					addNewFriendToGroup(list);
				}
			}
		}
	}
	
	/**
	 * 添加好友到群
	 */
	private void addNewFriendToGroup(final ArrayList<FriendInfo> list) {
		dialog = new LoadingDialog(GroupInfoActivity.this, getResources().getString(R.string.group_setting_activity_adding));
		dialog.show();
		//将好友加入到群成员列表内
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Precondition: the list is non-empty and its last entry is the empty placeholder.
				// Once all additions finish, it is dropped on the UI thread so new members go
				// before it, and then it is re-added.
				final List<FriendInfo> addedMembers = new ArrayList<FriendInfo>();
				StringBuilder sb = new StringBuilder();
				FenvatiaLog.d("list.size == >"+list.size());
				for (FriendInfo user : list) {
					// Each user is added as user@domain, and on result 1 the name is appended, so
					// "Ann" and "Bo" produce "Ann;Bo;".
					result = IMManager.getImManager().getChatRoomController().addChatRoomMember(curGroupId, user.getUser()+ "@" + IMManager.domain);
					if (result == 1) {
						sb.append(user.getName()+";");
						// Each added user is sent a direct JoinRoomExtension message carrying the
						// group id and name.
						ImMsg imMsg = new ImMsg(null, user.getUser()+ "@" + IMManager.domain, "", null, System.currentTimeMillis(), true, 0);
						imMsg.setGroupid(curGroupId);
						imMsg.setJoinRoomExtension(new JoinRoomExtension(curGroupId, curGroupName));
						try {
							IMManager.getImManager().getChatController().sendMessage(imMsg);
						} catch (IMException e) {
							e.printStackTrace();
						}
						// The id is rewritten to the full JID, matching the ids the server returns
						// to loadData, before the user goes into addedMembers.
						user.setUser(user.getUser()+ "@" + IMManager.domain);
						addedMembers.add(user);
					}
				}
				// The summary is the joined names followed by the join text, with type 9 and group
				// id set. It is built and sent even when no user was added, making the text just
				// the join suffix.
				ImMsg msg1 = new ImMsg(null, (curGroupId),
						sb.toString()+getString(R.string.wcreate_group_activity_join_group),
						null, System.currentTimeMillis(), true, 9);
				msg1.setUserName(curGroupName);
				msg1.setGroupid(curGroupId);
				msg1.setChatRoomExtension(new ChatRoomExtension(
						(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID))+ "@" + IMManager.domain,
						SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME),
						curGroupName));
				try {
					IMManager.getImManager().getChatController().sendMessage(msg1);
				} catch (IMException e) {
					e.printStackTrace();
				}
				// The summary is stored and its session updated locally even if sending threw.
				CoreDBProvider.getInstance().addMsg(msg1);
				CoreDBProvider.getInstance().updateOrCreateSession(msg1);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(GroupInfoActivity.this, ErrorMsg.getErrMsg(result), Toast.LENGTH_SHORT).show();
						memberList.remove(memberList.size() - 1);
						memberList.addAll(addedMembers);
						FriendInfo theLast = new FriendInfo("", "");
						memberList.add(theLast);
						//更新ui
						if(friendsAdapter != null){
							friendsAdapter.notifyDataSetChanged();
						}
					}

				});
			}
		}).start();
	}

	/**
	 * 按了退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the shared dialog is showing, back only dismisses it; super is not called, so the
		// press does not reach the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				return false;
			} else {
				Intent intent = new Intent();
				intent.putExtra("groupName", tvGroupName.getText().toString());
				// Otherwise the screen returns 9999 with the name shown, finishes, and also passes
				// the key to super.
				setResult(9999, intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 是否有群操作权限
	private boolean hasGroupOperatePermission()
	{
		// The result is false only when you are not the creator, the group is cached, and its user
		// id splits on "#" into a first and second part that are equal. For example, "a#a" gives
		// false, while "a#b" and "a#" give true.
		if (IMManager.getImManager().isCreator()) {
			return true;
		}
		if (!MainActivity.groupMap.containsKey(curGroupId)) {
			return true;
		}
		GroupChat mGroupChat = MainActivity.groupMap.get(curGroupId);
		if(StringUtil.isEmpty(mGroupChat.getUserId()))
			    return true;
		else if(mGroupChat.getUserId().contains("#"))
		{
			String[] s = mGroupChat.getUserId().split("#");
			if(s.length > 1 && s[0].equals(s[1]))
			    return false;
			return true;
		}
		return true;
	}

	/**
	 * setChecked is posted through runOnUiThread so worker threads can restore or confirm the
	 * switch.
	 */
	private void setCommonChecked(final boolean checked) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnCommon.setChecked(checked, false);
			}
		});
	}

	/**
	 * Holds the outcome of the latest common-group request. Both the initView listener and
	 * onToggle write it, and their UI runnables read it.
	 */
	private boolean res = false;
	@Override
	public void onToggle(final boolean on) {
		dialog = new LoadingDialog(GroupInfoActivity.this,
				getResources().getString(
						R.string.group_setting_activity_setting));
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<GroupChat> mList = new ArrayList<GroupChat>();
					mList.add(MainActivity.groupMap.get(curGroupId));
					if (on) {
						res = CommonController.getInstance().addCommonGroup(
								mList);
						if (res) {
							btnCommon.setChecked(true);
						} else {
							btnCommon.setChecked(false);
						}
					} else {
						res = CommonController.getInstance().delCommonGroup(
								mList);
						if (res) {
							btnCommon.setChecked(false);
						} else {
							btnCommon.setChecked(true);
						}
					}
				} catch (Exception e) {
				} finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							if (!res) {
								Toast.makeText(
										GroupInfoActivity.this, ErrorMsg
												.getErrMsg(CommonController
														.getInstance()
														.getErrCode()),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}).start();
		
	}
	
	
}
