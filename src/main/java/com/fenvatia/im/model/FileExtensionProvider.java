/*
 * Wraps the netfile, filename and size attributes of a file extension element in a File inside a
 * FileExtension.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.File;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class FileExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		String netFile = parser.getAttributeValue(null, "netfile");
		// The local path starts as null because the element carries none; size is kept as the
		// attribute's raw text.
		String localFile = null;
		String fileName = parser.getAttributeValue(null, "filename");
		String fileSize = parser.getAttributeValue(null, "size");
		File file = new File(netFile, localFile, fileName, fileSize);
		return new FileExtension(file);
	}

}
