/*
 * Reads the roomName and naturalName attributes of a join-room element into a JoinRoomExtension.
 * MessageListener later uses the room name as the message's group id.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 加入群组消息
 * 
 *
 */
public class JoinRoomProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		JoinRoomExtension joinRoomExtension = new JoinRoomExtension();
		// The namespace argument here is "", where the other providers pass null.
		joinRoomExtension.setRoomName(parser.getAttributeValue("", "roomName"));
		joinRoomExtension.setNaturalName(parser.getAttributeValue("", "naturalName"));
		
		return joinRoomExtension;
	}
	
}
