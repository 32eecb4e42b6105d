/*
 * Wraps a Voice built from the current element's netfile, suffix, size and time attributes in a
 * VoiceExtension.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Voice;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoiceExtensionProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		
		// A missing time becomes 0, and a non-numeric time throws NumberFormatException out of
		// parseExtension.
		return new VoiceExtension(new Voice(parser.getAttributeValue(null, "netfile"),null,parser.getAttributeValue(null, "suffix"),parser.getAttributeValue(null, "size"),false,Integer.valueOf(parser.getAttributeValue(null, "time")==null?"0":parser.getAttributeValue(null, "time")).intValue()));
	}

}
