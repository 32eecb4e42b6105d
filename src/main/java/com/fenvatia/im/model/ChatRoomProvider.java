/*
 * Builds a ChatRoomExtension from the senderJid, senderName and naturalName attributes of a chat
 * room extension element, storing naturalName as the room name. Attributes are looked up with an
 * empty namespace, and the parser gives null for any that is missing.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatRoomProvider implements PacketExtensionProvider{

	

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		ChatRoomExtension chatRoomExtension = new ChatRoomExtension();
		
		String senderJid = parser.getAttributeValue("", "senderJid");
		chatRoomExtension.setSenderJid(senderJid);
		String senderName = parser.getAttributeValue("", "senderName");
		chatRoomExtension.setSenderName(senderName);
		String chatRoomName = parser.getAttributeValue("", "naturalName");
		chatRoomExtension.setChatRoomName(chatRoomName);
		
		return chatRoomExtension;
	}

}
