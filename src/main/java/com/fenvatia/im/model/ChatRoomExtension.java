/*
 * Packs a chat-room message's sender JID, sender display name and room name into a Smack packet
 * extension. toXML emits one self-closing chatRoom element in the im:chatRoom namespace, with the
 * three fields as its attributes.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 聊天室消息扩展：发送者和聊天室名称
 */
public class ChatRoomExtension implements PacketExtension {
	private String senderJid;
	private String senderName;
	private String chatRoomName;

	/**
	 * Leaves every field null, so toXML writes only the xmlns attribute until the setters fill
	 * them.
	 */
	public ChatRoomExtension() {
	}

	public ChatRoomExtension(String senderJid, String senderName, String chatRoomName) {
		this.senderJid = senderJid;
		this.senderName = senderName;
		this.chatRoomName = chatRoomName;
	}

	public String getSenderJid() {
		return senderJid;
	}

	public void setSenderJid(String senderJid) {
		this.senderJid = senderJid;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getChatRoomName() {
		return chatRoomName;
	}

	public void setChatRoomName(String chatRoomName) {
		this.chatRoomName = chatRoomName;
	}

	@Override
	public String getElementName() {
		return "chatRoom";
	}

	@Override
	public String getNamespace() {
		return "im:chatRoom";
	}

	/**
	 * Writes the attributes ChatRoomProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		XMLFunctions.appendAttribute(buf, "senderJid", senderJid);
		XMLFunctions.appendAttribute(buf, "senderName", senderName);
		// The room name goes out under the attribute naturalName. For example, sender a@b, a null
		// senderName and room R give <chatRoom xmlns="im:chatRoom" senderJid='a@b' naturalName='R'
		// />.
		XMLFunctions.appendAttribute(buf, "naturalName", chatRoomName);
		buf.append("/>");
		return buf.toString();
	}
}
