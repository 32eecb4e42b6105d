/*
 * Wraps a Video built from the current element's netfile, suffix and size attributes, with null as
 * its second argument, in a VideoExtension; the parser is not advanced.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Video;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VideoExtensionProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		
		return new VideoExtension(new Video(parser.getAttributeValue(null, "netfile"),null,parser.getAttributeValue(null, "suffix"),parser.getAttributeValue(null, "size")));
	}

}
