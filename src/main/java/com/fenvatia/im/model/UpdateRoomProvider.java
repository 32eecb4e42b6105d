/*
 * Builds an UpdateRoomExtension holding only the updateRoomname attribute of the current element,
 * read with an empty namespace; an absent attribute gives null, and the parser is not advanced.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class UpdateRoomProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		UpdateRoomExtension updateRoomExtension = new UpdateRoomExtension();
		updateRoomExtension.setUpdateRoomname(parser.getAttributeValue("", "updateRoomname"));
		return updateRoomExtension;
	}

}
