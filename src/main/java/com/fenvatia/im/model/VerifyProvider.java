/*
 * Rebuilds a VerifyExtension from the attributes its toXML writes on the verify element; a missing
 * attribute sets null in place of the empty-string default.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VerifyProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		VerifyExtension verify = new VerifyExtension();
		boolean done = false;
		// Runs exactly once, since done becomes true in the first pass.
		while (!done) {
			String infomation = parser.getAttributeValue("","verifyInfomation");
			String id = parser.getAttributeValue("","id");
			String photo = parser.getAttributeValue("","photo");
			String nickname = parser.getAttributeValue("","nickname");
			String type = parser.getAttributeValue("","type");
			verify.setVerifyInfomation(infomation);
			verify.setId(id);
			verify.setNickname(nickname);
			verify.setPhoto(photo);
			verify.setType(type);
			done = true;
			// Moves the parser one event past the start tag before returning.
			parser.next();
		}
		return verify;
	}

}
