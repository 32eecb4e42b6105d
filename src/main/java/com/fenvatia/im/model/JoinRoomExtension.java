package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 加入群组消息扩展：群组id和群组名称
 */
public class JoinRoomExtension implements PacketExtension {
	private String roomName;
	private String naturalName;

	public JoinRoomExtension() {
	}

	public JoinRoomExtension(String roomName, String naturalName) {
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

	@Override
	public String getElementName() {
		return "joinRoom";
	}

	@Override
	public String getNamespace() {
		return "im:joinRoom";
	}

	/**
	 * Writes the attributes JoinRoomProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		XMLFunctions.appendAttribute(buf, "roomName", roomName);
		XMLFunctions.appendAttribute(buf, "naturalName", naturalName);
		buf.append("/>");
		return buf.toString();
	}
}
