/*
 * Plain holder for a video chat invitation sent as a message attachment: an id, a message type, a
 * nickname, a room id and a talk time, all strings and null until set.
 */
package com.fenvatia.im.controller;

/**
 * 视频聊天邀请，作为消息附件经 VideoChatExtension 发送
 */
public class VideoChatInviteMsg {
	private String id;
	private String msg_Type;
	private String nickName;
	private String roomId;
	private String talktime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMsg_Type() {
		return msg_Type;
	}

	public void setMsg_Type(String msg_Type) {
		this.msg_Type = msg_Type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getTalktime() {
		return talktime;
	}

	public void setTalktime(String talktime) {
		this.talktime = talktime;
	}
}
