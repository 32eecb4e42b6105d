/*
 * Reads and changes the XMPP roster through the connection held by IMManager, which is fetched
 * again on each call. Roster queries return an empty list or false when there is no connection,
 * while addFriend and getFriendAvatar wrap Smack failures in IMException. Avatars go from the
 * server vCard through saveAvatar into a PNG under external storage, which getFriendLocalAvatar
 * later decodes. Both use getAvatarPath, so the file name depends only on the bare JID.
 */
package com.fenvatia.im.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 联系人控制类：花名册、在线状态、加好友和头像
 */
public class FriendController {
	/**
	 * 花名册监听器，登录时由 IMManager 交给 RosterListenProcessor
	 */
	List<FriendListener> friendListeners = new CopyOnWriteArrayList<FriendListener>();

	private Connection getConnection() {
		return IMManager.getImManager().getConnection();
	}

	/**
	 * 花名册中的联系人及其在线状态；未登录时为空表
	 */
	public List<FriendInfo> getFriends() {
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		Connection connection = getConnection();
		if (connection == null || connection.getRoster() == null) {
			return list;
		}
		Roster roster = connection.getRoster();
		for (RosterEntry entry : roster.getEntries()) {
			// An entry without a nickname falls back to the local part of its JID; e.g.
			// "alice@host/res" gives "alice".
			String name = entry.getName() == null ? StringUtils.parseName(entry.getUser()) : entry.getName();
			FriendInfo fi = new FriendInfo(entry.getUser(), name);
			// Smack returns an unavailable Presence, not null, for offline contacts, so
			// isAvailable can be called directly.
			Presence presence = roster.getPresence(entry.getUser());
			fi.setStatus(presence.isAvailable());
			fi.setLoginInfo(presence.getStatus());
			list.add(fi);
		}
		return list;
	}

	public void addFriendListener(FriendListener friendListener) {
		// A listener that is already registered is not added a second time.
		if (!friendListeners.contains(friendListener)) {
			friendListeners.add(friendListener);
		}
	}

	public void removeFriendListener(FriendListener friendListener) {
		friendListeners.remove(friendListener);
	}

	/**
	 * 订阅请求等在线状态消息交给此 handler 处理，见 PresenceProvider
	 */
	public void setHandler(Handler handler) {
		PresenceProvider.setHandler(handler);
	}

	/**
	 * 发送上线状态
	 */
	public void setOnLine() {
		PresenceProvider.sendPresence(PresenceProvider.PRESENCE_TYPE_AVAILABLE, null, getConnection());
	}

	/**
	 * 加入花名册并向对方发送订阅请求
	 */
	public void addFriend(String user, String name) throws IMException {
		try {
			// createEntry also sends the subscription request. A null connection fails here and is
			// reported as IMException, like any other error.
			getConnection().getRoster().createEntry(user, name, null);
		} catch (Exception e) {
			throw new IMException("add friend error");
		}
	}

	public boolean checkIsFriend(String user) {
		Connection connection = getConnection();
		return connection != null && connection.getRoster() != null
				&& connection.getRoster().contains(user);
	}

	public boolean getFriendPresence(String user) {
		Connection connection = getConnection();
		// False when there is no connection or roster, as well as when the contact is offline.
		return connection != null && connection.getRoster() != null
				&& connection.getRoster().getPresence(user).isAvailable();
	}

	/**
	 * 从服务器取联系人名片中的头像，并存到本地；没有头像时返回 null
	 */
	public Bitmap getFriendAvatar(String user) throws IMException {
		VCard vcard = new VCard();
		try {
			vcard.load(getConnection(), user);
		} catch (Exception e) {
			throw new IMException("load vcard error");
		}
		return saveAvatar(user, vcard.getAvatar());
	}

	/**
	 * 本地保存的头像，没有时返回 null
	 */
	public Bitmap getFriendLocalAvatar(String user) {
		// decodeFile returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(getAvatarPath(user));
	}

	static String getAvatarPath(String user) {
		return Environment.getExternalStorageDirectory().getPath() + "/CC/avatars/"
				+ StringUtils.parseBareAddress(user) + ".png";
	}

	static Bitmap saveAvatar(String user, byte[] avatar) {
		if (avatar == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
		// Bytes that do not decode give null, and then nothing is written.
		if (bitmap != null) {
			try {
				java.io.File file = new java.io.File(getAvatarPath(user));
				// Creates the avatars folder on the first save.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				// A write failure is only logged; the decoded bitmap is still returned.
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
