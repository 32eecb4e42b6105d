/*
 * Base for the room join and delete extensions. It stores the room id and display name, and its
 * toXML asks the subclass for getElementName and getNamespace, so each subclass only supplies
 * those two strings.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 群组消息扩展（加入、删除群组）的共同部分：群组id和群组名称
 */
public abstract class RoomExtension implements PacketExtension {
	private String roomName;
	private String naturalName;

	public RoomExtension() {
	}

	public RoomExtension(String roomName, String naturalName) {
		this.roomName = roomName;
		this.naturalName = naturalName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getNaturalName() {
		return naturalName;
	}

	public void setNaturalName(String naturalName) {
		this.naturalName = naturalName;
	}

	/**
	 * Writes the attributes JoinRoomProvider and DeleteRoomProvider read.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		// For a JoinRoomExtension with roomName r1 and naturalName Team, this yields <joinRoom
		// xmlns="im:joinRoom" roomName='r1' naturalName='Team' />.
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		XMLFunctions.appendAttribute(buf, "roomName", roomName);
		XMLFunctions.appendAttribute(buf, "naturalName", naturalName);
		buf.append("/>");
		return buf.toString();
	}
}
