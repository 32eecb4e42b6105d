/*
 * Builds an Image from the attributes of an image extension element and wraps it in an
 * ImageExtension, which MessageListener then sets as the ImMsg attachment.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Image;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 解析图片消息
 * 
 *
 */
public class ImageExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		// Only attributes are read, with a null namespace. Any attribute missing from the element
		// reaches the Image constructor as null.
		Image image = new Image(parser.getAttributeValue(null, "netfile"),
				parser.getAttributeValue(null, "netsmallimage"), null, null,
				parser.getAttributeValue(null, "suffix"), parser
						.getAttributeValue(null, "bigimagesize"), parser
						.getAttributeValue(null, "smallimagesize"));
		return new ImageExtension(image);
	}

}
