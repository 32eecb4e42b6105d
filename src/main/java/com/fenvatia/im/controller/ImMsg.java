/*
 * One chat message, held in memory and in the local store: the peer jid, text body, an optional
 * attachment object, time, direction, status and group id, plus slots for group and chat room
 * extensions. The natural order is by date, so sorting a list puts older messages first. Apart
 * from the comparison, the class is plain getters and setters, and the seven-argument constructor
 * fills the common fields and leaves the rest at null or 0.
 */
package com.fenvatia.im.controller;

import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.DeleteRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.im.model.UpdateRoomExtension;

/**
 * 一条聊天消息。按时间先后排序。
 */
public class ImMsg implements Comparable<ImMsg> {
	private long id;// 本地数据库id
	private String packetId;// 消息包id
	private String user;// 对方jid（发送时为接收方）
	private String userName;
	private String body;
	/**
	 * Typed as Object, so readers must test the concrete class before casting.
	 */
	private Object attachment;// 附件：Image、Video、Voice、MyLocation、Vcard、File 等
	private long date;
	private boolean send;// true:自己发出的消息
	/**
	 * ICoreDBProvider.updateMsgStatus changes the stored value by packet id.
	 */
	private int status;
	private String groupid;
	private String msgType;// 附件类型的文字说明
	/**
	 * Each extension field stays null until its setter is called.
	 */
	private ClusterExtension clusterExtension;
	private ChatRoomExtension chatRoomExtension;
	private JoinRoomExtension joinRoomExtension;
	private DeleteRoomExtension deleteRoomExtension;
	private UpdateRoomExtension updateRoomExtension;

	/**
	 * Leaves every field at null, 0 or false for callers that fill it through setters.
	 */
	public ImMsg() {
	}

	public ImMsg(String packetId, String user, String body, Object attachment,
			long date, boolean send, int status) {
		this.packetId = packetId;
		this.user = user;
		this.body = body;
		this.attachment = attachment;
		this.date = date;
		this.send = send;
		this.status = status;
	}

	@Override
	public int compareTo(ImMsg another) {
		// Compares with < and == instead of subtracting, so large long dates cannot overflow an
		// int; e.g. 1000 against 2000 gives -1, and equal dates give 0.
		return date < another.date ? -1 : (date == another.date ? 0 : 1);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getPacketId() {
		return packetId;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Object getAttachment() {
		return attachment;
	}

	public void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public ClusterExtension getClusterExtension() {
		return clusterExtension;
	}

	public void setClusterExtension(ClusterExtension clusterExtension) {
		this.clusterExtension = clusterExtension;
	}

	public ChatRoomExtension getChatRoomExtension() {
		return chatRoomExtension;
	}

	public void setChatRoomExtension(ChatRoomExtension chatRoomExtension) {
		this.chatRoomExtension = chatRoomExtension;
	}

	public JoinRoomExtension getJoinRoomExtension() {
		return joinRoomExtension;
	}

	public void setJoinRoomExtension(JoinRoomExtension joinRoomExtension) {
		this.joinRoomExtension = joinRoomExtension;
	}

	public DeleteRoomExtension getDeleteRoomExtension() {
		return deleteRoomExtension;
	}

	public void setDeleteRoomExtension(DeleteRoomExtension deleteRoomExtension) {
		this.deleteRoomExtension = deleteRoomExtension;
	}

	public UpdateRoomExtension getUpdateRoomExtension() {
		return updateRoomExtension;
	}

	public void setUpdateRoomExtension(UpdateRoomExtension updateRoomExtension) {
		this.updateRoomExtension = updateRoomExtension;
	}
}
