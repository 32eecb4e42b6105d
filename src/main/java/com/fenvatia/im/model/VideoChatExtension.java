/*
 * Carries a video call message, with user id, nickname, call state, room id and talk time, as a
 * Smack packet extension. Fields are set through the constructor or setters, and then toXML writes
 * them as attributes of an empty videochat element that VideoChatProvider reads back by the same
 * names.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class VideoChatExtension implements PacketExtension {

	/**
	 * 用户ID
	 */
	private String id;
	
	/**
	 * 用户昵称
	 */
	private String nickName;
	/**
	 * 视频聊天状态
	 */
	private String type;
	/**
	 * 音视频通话房间ID
	 */
	private String roomId;
	/**
	 * 视频通话时间
	 */
	private String talktime;
	/**
	 * Leaves every field null, so toXML then writes each unescaped one as the text "null".
	 */
	public VideoChatExtension() {
		super();
	}
	
	public VideoChatExtension(String id, String nickName, String type,
			String roomId, String talktime) {
		super();
		this.id = id;
		this.nickName = nickName;
		this.type = type;
		this.roomId = roomId;
		this.talktime = talktime;
	}

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getNickName() {
		return nickName;
	}


	public void setNickName(String nickName) {
		this.nickName = nickName;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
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


	@Override
	public String getElementName() {
		return "videochat";
	}

	@Override
	public String getNamespace() {
		return "message:videochat";
	}

	/**
	 * &lt;videochat xmlns="message:videochat" id='' type='' nickName='' roomId='' talktime='' /&gt;
	 */
	@Override
	public String toXML() {
		// Only nickName is XML-escaped. id, type, roomId and talktime go in raw between single
		// quotes, so they must not hold a quote, '<' or '&'.
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\"");
		buf.append(" ");
		buf.append("id='");
		buf.append(id);
		buf.append("' ");
		buf.append(" ");
		buf.append("type='");
		buf.append(type);
		buf.append("' ");
		buf.append(" ");
		// Attribute names are case-sensitive and must match what VideoChatProvider reads, for
		// example nickName with a capital N.
		buf.append("nickName='");
		buf.append(StringUtils.escapeForXML(nickName));
		buf.append("' ");
		buf.append(" ");
		buf.append("roomId='");
		buf.append(roomId);
		buf.append("' ");
		buf.append(" ");
		buf.append("talktime='");
		buf.append(talktime);
		buf.append("' ");
		buf.append(" ");
		buf.append("/").append(">");
		return buf.toString();
	}
}
