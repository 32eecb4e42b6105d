/*
 * Keeps the IM account logged in while this service lives, and turns every incoming IM message
 * into sessions, group changes and notifications. onStartCommand calls checkLogin. If an
 * authenticated connection already exists, checkLogin marks it online; otherwise it starts one
 * background login using the saved account and password. Connection events and messages arrive
 * through the two listener interfaces registered in onCreate. Both update the global
 * IMApplication.MyAccountStatus (0 after setOnline, 1 after setOffline) and the static
 * MainActivity.groupMap. Most state changes reach MainActivity and ChatActivity through the
 * broadcasts in setOnline and setOffline.
 */
package com.fenvatia.imdemo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ConnectionCloseListener;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.ReceiveImMsgListener;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.controller.webrtc.VideoChatController;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.ui.ChatActivity;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

/**
 * IM 核心服务：保持 XMPP 登录，接收全部消息（会话、通知、铃声），
 * 处理连接断开与重连并广播连接状态
 */
public class CoreService extends Service implements ConnectionCloseListener, ReceiveImMsgListener {
	private static final String TAG = "CoreService";

	/**
	 * 连接监听器加到 IMManager 后不能移除，服务结束后靠这个标志不再处理
	 */
	private boolean isDestroyed = false;
	/**
	 * Non-null while a background login runs. checkLogin will not start a second login, and the
	 * thread clears the field in its finally block.
	 */
	private Thread loginThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FenvatiaLog.d(TAG, "onCreate");
		// Both listeners are registered before onStartCommand runs checkLogin, so a login started
		// there already has a receiver for incoming messages.
		IMManager.getImManager().addConnectionCloseListener(this);
		IMManager.getImManager().getChatController().addReceiveImMsgListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FenvatiaLog.d(TAG, "onStartCommand");
		checkLogin();
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onStartCommand and so checkLogin again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		FenvatiaLog.d(TAG, "onDestroy");
		isDestroyed = true;
		// 没有服务维护时视为离线，下次启动的服务确认连接后再置为在线
		IMApplication.MyAccountStatus = 1;
		IMManager.getImManager().getChatController().removeReceiveImMsgListener(this);
		super.onDestroy();
	}

	/**
	 * 已登录则置为在线；否则在用户未退出且保存了密码时，用保存的企业账号在后台登录
	 */
	private synchronized void checkLogin() {
		XMPPConnection connection = IMManager.getImManager().getXMPPConnection();
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			// 登录不发上线状态（IMManager）：本服务收消息的监听已在、账号已记下，这时上线，服务器才送来等待中的消息
			IMManager.getImManager().getFriendController().setOnLine();
			// 主界面会反复启动本服务，已在线时不再重复通知
			if (IMApplication.MyAccountStatus != 0) {
				setOnline();
			}
			return;
		}
		// An explicit logout stays logged out. The 401 branch below sets this same flag, so the
		// service stops retrying.
		if (SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT)) {
			return;
		}
		final String entId = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
		final String pwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
		// Under the method's lock, the loginThread test keeps at most one login running. The
		// thread resets the field to null in finally, whether login succeeded, failed or threw.
		if (StringUtil.isEmpty(entId) || StringUtil.isEmpty(pwd) || loginThread != null) {
			return;
		}
		// Marked offline before the thread starts, so OfflineCheckService skips its probe while
		// the login is in progress.
		IMApplication.MyAccountStatus = 1;
		loginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FenvatiaLog.d(TAG, "登录->账号：" + entId);
					// login returns false on failure and leaves the code in getErrCode. An
					// IMException goes to the catch block, which handles it like a plain failure.
					if (IMManager.getImManager().login(entId, pwd)) {
						XMPPConnection conn = IMManager.getImManager().getXMPPConnection();
						if (conn != null) {
							// Saves the full user JID that Smack's getUser reports for the new
							// connection.
							SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT, conn.getUser());
						}
						IMManager.getImManager().getFriendController().setOnLine();
						setOnline();
					} else if (IMManager.getImManager().getErrCode() == 401) {
						// 密码已在别处修改：清掉密码，回到登录界面
						IMManager.getImManager().loginOut();
						// Clearing the password and setting the logout flag makes later checkLogin
						// calls return early, so the rejected credentials are not tried again.
						SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
						SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
						Intent intent = new Intent(MainActivity.ConnectionBroadCastReceiver.CONNECTION_STATUS_ACTION);
						intent.putExtra("DATA", "logout");
						sendBroadcast(intent);
					} else {
						IMManager.getImManager().loginOut();
						// Other failures keep the saved credentials and ask MainActivity for timed
						// reconnection.
						setOffline(getString(R.string.main_activity_reconnect_fail), true);
					}
				} catch (IMException e) {
					e.printStackTrace();
					IMManager.getImManager().loginOut();
					setOffline(getString(R.string.main_activity_reconnect_fail), true);
				} finally {
					loginThread = null;
				}
			}
		});
		loginThread.start();
	}

	/**
	 * 在线：置状态，通知主界面和聊天界面，加载所在的群
	 */
	private void setOnline() {
		// checkLogin tests for 0 to avoid repeating these broadcasts. OfflineCheckService only
		// probes the connection while the status is 0.
		IMApplication.MyAccountStatus = 0;
		// The account is online again, so any stored request for automatic reconnection is
		// cleared.
		SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION, false);
		sendBroadcast(new Intent(MainActivity.ConnectionBroadCastReceiver.RECONNECTION_SUCCESS_ACTION));
		sendBroadcast(new Intent(ChatActivity.ConnectionBroadReceiver.ACTION_ADD_RECEIVER_MESSAGE_LISTENER));
		// loadChatRooms queries the server, so it runs on a fresh thread instead of the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadChatRooms();
			}
		}).start();
	}

	/**
	 * 离线：置状态并把原因广播给主界面；needAutoConnection 时由主界面定时重连
	 */
	private void setOffline(String msg, boolean needAutoConnection) {
		IMApplication.MyAccountStatus = 1;
		// The flag is stored as well as broadcast. processConnectionClose passes false for
		// LOGIN_IN_OTHER, so a session taken over by another device is not reconnected
		// automatically.
		SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION, needAutoConnection);
		Intent intent = new Intent(MainActivity.ConnectionBroadCastReceiver.CONNECTION_STATUS_ACTION);
		intent.putExtra(MainActivity.TAG_MESSAGE, msg);
		sendBroadcast(intent);
		if (needAutoConnection) {
			sendBroadcast(new Intent(MainActivity.ConnectionBroadCastReceiver.AUTO_CONNECTION_ACTION));
		}
	}

	/**
	 * 从服务器取当前用户所在的群，放进 MainActivity.groupMap 和数据库，并交给群列表 handler
	 */
	private void loadChatRooms() {
		// The member id is the saved entId joined to IMManager.domain, e.g. entId "u1" and domain
		// "d" give "u1@d".
		List<GroupChat> rooms = IMManager.getImManager().getChatRoomController().queryChatRoomByMemberId(
				SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID) + "@" + IMManager.domain);
		// A null result leaves groupMap and the database untouched and sends nothing to the
		// handler.
		if (rooms == null) {
			return;
		}
		for (GroupChat gc : rooms) {
			// Only groups missing from groupMap are stored, so a known group's cached entry and
			// database row are not overwritten.
			if (!MainActivity.groupMap.containsKey(gc.getGroupId())) {
				MainActivity.groupMap.put(gc.getGroupId(), gc);
				CoreDBProvider.getInstance().addGroupInfo(gc);
			}
		}
		// A null handler is skipped. Otherwise message what=1 carries the whole server list, not
		// only the newly added groups.
		Handler handler = HandlerUnit.getChatRoomHandler();
		if (handler != null) {
			handler.obtainMessage(1, rooms).sendToTarget();
		}
	}

	// ---------------- ConnectionCloseListener ----------------

	@Override
	public void processConnectionClose(int type) {
		if (isDestroyed) {
			return;
		}
		FenvatiaLog.d(TAG, "processConnectionClose==>" + type);
		// LOGIN_IN_OTHER goes offline without reconnection, and EXCEPTION_CLOSE goes offline and
		// requests reconnection. Any other type only marks the account offline, with no broadcast.
		switch (type) {
		case LOGIN_IN_OTHER:
			setOffline("您的账号已在其他设备登录", false);
			break;
		case EXCEPTION_CLOSE:
			setOffline(getString(R.string.main_activity_reconnect), true);
			break;
		default:
			IMApplication.MyAccountStatus = 1;
			break;
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		FenvatiaLog.d(TAG, "reconnectingIn==>" + seconds);
	}

	@Override
	public void reconnectionSuccessful() {
		if (isDestroyed) {
			return;
		}
		setOnline();
	}

	@Override
	public void reconnectionFailed(Exception e) {
		if (isDestroyed) {
			return;
		}
		setOffline(getString(R.string.main_activity_reconnect_fail), true);
	}

	// ---------------- ReceiveImMsgListener ----------------

	@Override
	public void processImMsg(ImMsg imMsg) {
		// Checks run in order: video invite, join room, delete room, update room. Each of these
		// returns after handling, so it never creates a session or a notification.
		if (imMsg.getAttachment() instanceof VideoChatInviteMsg) {
			VideoChatController.instance.handlerMsg(this, imMsg);
			return;
		}
		if (imMsg.getJoinRoomExtension() != null) {
			joinRoom(imMsg.getJoinRoomExtension().getRoomName(), imMsg.getJoinRoomExtension().getNaturalName());
			return;
		}
		if (imMsg.getDeleteRoomExtension() != null) {
			deleteRoom(imMsg.getDeleteRoomExtension().getRoomName());
			return;
		}
		if (imMsg.getUpdateRoomExtension() != null) {
			updateRoom(imMsg.getGroupid(), imMsg.getUpdateRoomExtension().getUpdateRoomname());
			return;
		}

		String title;
		String chatId;
		// A non-empty group id keys the session by group. Otherwise the sender's user id is the
		// key.
		if (!StringUtil.isEmpty(imMsg.getGroupid())) {
			chatId = imMsg.getGroupid();
			title = getGroupName(imMsg);
		} else {
			chatId = imMsg.getUser();
			FriendInfo fi = MainActivity.getFriendInfoById(imMsg.getUser());
			// The title falls back from the friend's name to the part of the user id before "@"
			// ("u1@host" gives "u1"), and then to the whole id.
			if (fi != null && !StringUtil.isEmpty(fi.getName())) {
				title = fi.getName();
			} else if (imMsg.getUser().contains("@")) {
				title = imMsg.getUser().substring(0, imMsg.getUser().indexOf("@"));
			} else {
				title = imMsg.getUser();
			}
		}
		// Only a missing user name is filled in, so a name already carried by the message is kept.
		if (StringUtil.isEmpty(imMsg.getUserName())) {
			imMsg.setUserName(title);
		}

		// 正在和对方聊天时不计未读、不提醒
		boolean isCurrentChat = chatId.equals(MainActivity.curChatUserString);
		if (isCurrentChat) {
			CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
		} else {
			// The status is set to 8 only for the session write and then restored, so the rest of
			// this method and anyone else holding imMsg see the original. The open chat keeps its
			// arrival status.
			int status = imMsg.getStatus();
			imMsg.setStatus(8);
			CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
			imMsg.setStatus(status);
		}
		Handler sessionHandler = HandlerUnit.getSessionHandler();
		if (sessionHandler != null) {
			// The session list is refreshed for every stored message, whether or not it belongs to
			// the open chat.
			sessionHandler.obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
		}

		// An agree-type VerifyExtension has already gone through the session path above before the
		// friend list is refreshed.
		if (imMsg.getAttachment() instanceof VerifyExtension
				&& VerifyExtension.VERIFY_TYPE_AGREE.equals(((VerifyExtension) imMsg.getAttachment()).getType())) {
			// 对方同意加好友，刷新好友列表
			Handler friendHandler = HandlerUnit.getAddFriendHanlder();
			if (friendHandler != null) {
				friendHandler.obtainMessage(MainActivity.FRIEND_REFRESH).sendToTarget();
			}
		}

		if (!isCurrentChat) {
			// 通知栏和铃声出错不能影响后面的消息监听者
			try {
				// Notification and sound are skipped for the open chat, although its session row
				// was still updated above.
				MainActivity.showNotice(this, MainActivity.class, title, imMsg.getBody(), 0, imMsg);
				MainActivity.playSound(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void processReplyImMsg() {
	}

	/**
	 * Lookup order is the cached GroupChat name, then the message's chatroom extension, then
	 * MainActivity.getGroupNameByGroupId, then the raw group id. The result is therefore non-empty
	 * whenever the group id is.
	 */
	private String getGroupName(ImMsg imMsg) {
		GroupChat gc = MainActivity.groupMap.get(imMsg.getGroupid());
		if (gc != null && !StringUtil.isEmpty(gc.getGroupName())) {
			return gc.getGroupName();
		}
		if (imMsg.getChatRoomExtension() != null && !StringUtil.isEmpty(imMsg.getChatRoomExtension().getChatRoomName())) {
			return imMsg.getChatRoomExtension().getChatRoomName();
		}
		String name = MainActivity.getGroupNameByGroupId(imMsg.getGroupid());
		return StringUtil.isEmpty(name) ? imMsg.getGroupid() : name;
	}

	/**
	 * 被拉入群：取群信息保存，刷新群列表
	 */
	private void joinRoom(String roomName, String naturalName) {
		GroupChat gc = IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(roomName);
		// If the server query returns null, a GroupChat is built from the invitation's room name
		// and natural name alone.
		if (gc == null) {
			gc = new GroupChat();
			gc.setGroupId(roomName);
			gc.setGroupName(naturalName);
		}
		// put replaces any existing entry, unlike loadChatRooms, which keeps the cached one.
		MainActivity.groupMap.put(roomName, gc);
		CoreDBProvider.getInstance().addGroupInfo(gc);
		Handler handler = HandlerUnit.getGroupChangeHandler();
		if (handler != null) {
			handler.obtainMessage(1).sendToTarget();
		}
	}

	/**
	 * 群被删除或被移出群：去掉群和它的会话
	 */
	private void deleteRoom(String roomName) {
		MainActivity.groupMap.remove(roomName);
		CoreDBProvider.getInstance().delGroupInfo(roomName);
		// joinRoom uses the room name as the group id, and group sessions are keyed by group id,
		// so the room name finds the group's session.
		CoreDBProvider.getInstance().delSession(CoreDBProvider.getInstance().querySessionByuserId(roomName));
		Handler sessionHandler = HandlerUnit.getSessionHandler();
		if (sessionHandler != null) {
			sessionHandler.obtainMessage(MainActivity.SESSION_DELETE).sendToTarget();
		}
		Handler handler = HandlerUnit.getGroupChangeHandler();
		if (handler != null) {
			handler.obtainMessage(1).sendToTarget();
		}
	}

	/**
	 * 群改名：改群和会话的名称
	 */
	private void updateRoom(String roomName, String newName) {
		// The room comes from the message's group id, not from the extension. An empty id changes
		// nothing.
		if (StringUtil.isEmpty(roomName)) {
			return;
		}
		GroupChat gc = MainActivity.groupMap.get(roomName);
		if (gc != null) {
			gc.setGroupName(newName);
			CoreDBProvider.getInstance().updateGroupChat(gc);
		}
		// Only a session whose user id is set is renamed, so a group without a stored session gets
		// no new row.
		Session session = CoreDBProvider.getInstance().querySessionByuserId(roomName);
		if (session.getUser_id() != null) {
			session.setName(newName);
			CoreDBProvider.getInstance().updateSession(session);
		}
		Handler sessionHandler = HandlerUnit.getSessionHandler();
		if (sessionHandler != null) {
			sessionHandler.obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
		}
	}
}
