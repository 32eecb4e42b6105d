/*
 * Rebuilds a VideoChatExtension from the five attributes of the current videochat start tag. Each
 * attribute is read with an empty namespace, so an absent one becomes null.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VideoChatProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		VideoChatExtension mVideoChatExtension = new VideoChatExtension();
		boolean done = false;
		// Runs exactly once, because done is set before the loop test repeats.
		while (!done) {
			String id = parser.getAttributeValue("","id");
			String type = parser.getAttributeValue("","type");
			String nickName = parser.getAttributeValue("","nickName");
			String roomId = parser.getAttributeValue("","roomId");
			String talktime = parser.getAttributeValue("","talktime");
			mVideoChatExtension.setId(id);
			mVideoChatExtension.setType(type);
			mVideoChatExtension.setNickName(nickName);
			mVideoChatExtension.setRoomId(roomId);
			mVideoChatExtension.setTalktime(talktime);
			done = true;
			// Advances the parser one event past the start tag before returning.
			parser.next();
		}
		return mVideoChatExtension;
		
	}

}
