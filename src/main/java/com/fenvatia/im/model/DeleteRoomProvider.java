/*
 * Reads the roomName and naturalName attributes of a room deletion extension element into a
 * DeleteRoomExtension. Only the attributes are read, and a missing one gives null.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeleteRoomProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		DeleteRoomExtension  deleted = new DeleteRoomExtension();
		String roomName = parser.getAttributeValue("", "roomName");
		deleted.setRoomName(roomName);
		String naturalName = parser.getAttributeValue("", "naturalName");
		deleted.setNaturalName(naturalName);
		return deleted;
	}

}
