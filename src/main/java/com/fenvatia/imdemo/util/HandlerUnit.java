/*
 * Holds one static Handler per named slot, so one part of the app can register a screen's Handler
 * and another can look it up and post to it. Each getter simply returns whatever was last set.
 * That is null until the matching setter runs, and again after clear.
 */
package com.fenvatia.imdemo.util;

import android.os.Handler;

public class HandlerUnit {

	/**
	 * The fields are package-private, so code in this package can also read or replace them
	 * without going through the setters.
	 */
	static Handler friendRequestsHandler = null;
	static Handler noReadMsgHandler = null;
	static Handler memberChangeHandler = null;
	static Handler groupChangeHandler = null;
	static Handler sysMsgHandler = null;
	static Handler addFriendHanlder = null;
	static Handler sessionHandler = null;
	static Handler messageHandler = null;
	static Handler overTimeHandler = null;
	static Handler chatRoomHandle = null;

	public static Handler getOverTimeHandler() {
		return overTimeHandler;
	}

	public static void setOverTimeHandler(Handler overTimeHandler) {
		HandlerUnit.overTimeHandler = overTimeHandler;
	}

	public static Handler getAddFriendHanlder() {
		return addFriendHanlder;
	}

	public static void setAddFriendHanlder(Handler addFriendHanlder) {
		HandlerUnit.addFriendHanlder = addFriendHanlder;
	}

	public static Handler getSysMsgHandler() {
		return sysMsgHandler;
	}

	public static void setSysMsgHandler(Handler sysMsgHandler) {
		HandlerUnit.sysMsgHandler = sysMsgHandler;
	}
	
	/**
	 * The accessor names say ChatRoomHandler while the field is chatRoomHandle; both refer to the
	 * same slot.
	 */
	public static Handler getChatRoomHandler() {
		return chatRoomHandle;
	}

	public static void setChatRoomHandler(Handler chatRoomHandle) {
		HandlerUnit.chatRoomHandle = chatRoomHandle;
	}

	public static Handler getGroupChangeHandler() {
		return groupChangeHandler;
	}

	public static void setGroupChangeHandler(Handler groupChangeHandler) {
		HandlerUnit.groupChangeHandler = groupChangeHandler;
	}

	public static Handler getMemberChangeHandler() {
		return memberChangeHandler;
	}

	public static void setMemberChangeHandler(Handler memberChangeHandler) {
		HandlerUnit.memberChangeHandler = memberChangeHandler;
	}

	public static Handler getNoReadMsgHandler() {
		return noReadMsgHandler;
	}

	public static void setNoReadMsgHandler(Handler mNoReadMsgHandler) {
		HandlerUnit.noReadMsgHandler = mNoReadMsgHandler;
	}

	public static Handler getFriendRequestsHandler() {
		return friendRequestsHandler;
	}

	public static void setFriendRequestsHandler(Handler mHandler) {
		HandlerUnit.friendRequestsHandler = mHandler;
	}

	public static Handler getSessionHandler() {
		return sessionHandler;
	}

	public static void setSessionHandler(Handler sessionHandler) {
		HandlerUnit.sessionHandler = sessionHandler;
	}

	public static Handler getMessageHandler() {
		return messageHandler;
	}

	public static void setMessageHandler(Handler messageHandler) {
		HandlerUnit.messageHandler = messageHandler;
	}

	/**
	 * Resets nine of the ten slots; overTimeHandler is left as is and survives a clear until
	 * setOverTimeHandler replaces it. Callers must null-check getter results after this.
	 */
	public static void clear() {
		friendRequestsHandler = null;
		noReadMsgHandler = null;
		memberChangeHandler = null;
		groupChangeHandler = null;
		sysMsgHandler = null;
		addFriendHanlder = null;
		sessionHandler = null;
		messageHandler = null;
		chatRoomHandle = null;
	}
}
