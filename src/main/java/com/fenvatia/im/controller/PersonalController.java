/*
 * Profile access for the logged-in user through the connection IMManager currently holds: the bare
 * jid and an avatar kept in the server vcard and cached locally via FriendController. Every method
 * except getLocalAvatar needs an open connection.
 */
package com.fenvatia.im.controller;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

/**
 * 当前登录用户：jid 与头像（保存在名片中）
 */
public class PersonalController {

	private Connection getConnection() {
		return IMManager.getImManager().getConnection();
	}

	/**
	 * 当前用户的 jid，不带资源名
	 */
	public String getJID() {
		return StringUtils.parseBareAddress(getConnection().getUser());
	}

	/**
	 * 从服务器取自己的头像，并存到本地；没有头像时返回 null
	 */
	public Bitmap getAvatar() throws IMException {
		VCard vcard = new VCard();
		try {
			vcard.load(getConnection());
		} catch (Exception e) {
			// Any failure, not only XMPP errors, becomes this fixed message.
			throw new IMException("load vcard error");
		}
		return FriendController.saveAvatar(getJID(), vcard.getAvatar());
	}

	/**
	 * 把头像存入自己的名片
	 */
	public boolean setAvatar(Bitmap bitmap) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			VCard vcard = new VCard();
			// Loading the current card first keeps its other fields when it is saved back.
			vcard.load(getConnection());
			vcard.setAvatar(out.toByteArray(), "image/png");
			vcard.save(getConnection());
			// The local copy is written only after the server save succeeded.
			FriendController.saveAvatar(getJID(), out.toByteArray());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure along the way returns false, so callers cannot tell which step failed.
			return false;
		}
	}

	public Bitmap getLocalAvatar(String user) {
		return IMManager.getImManager().getFriendController().getFriendLocalAvatar(user);
	}
}
