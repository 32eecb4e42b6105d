/*
 * Parses an attachment extension into an AttachmentExtension. The root element carries id and
 * count, and each item child describes one file. The pull parser is walked event by event until it
 * reaches the root's closing tag.
 */
package com.fenvatia.im.model;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AttachmentProvider implements PacketExtensionProvider {
	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		AttachmentExtension attach = new AttachmentExtension();
		boolean done = false;
		ArrayList<AttachmentExtensionItem> listItems = new ArrayList<AttachmentExtensionItem>();
		attach.setListItems(listItems);
		while (!done) {
			// getName() is null for text events, so those are skipped and the parser simply
			// advances.
			String elementName = parser.getName();
			if (null != elementName) {
				int eventType = parser.getEventType();
				if (eventType == XmlPullParser.START_TAG) {
					// The root start tag supplies id and count; each item start tag appends one
					// AttachmentExtensionItem, so three item tags give three entries in document
					// order.
					if (elementName.equals(attach.getElementName())) {
						String id = parser.getAttributeValue("", "id");
						String count = parser.getAttributeValue("", "count");
						attach.setId(id);
						attach.setCount(count);
					} else if (elementName.equals(AttachmentExtensionItem
							.getElementName())) {
						AttachmentExtensionItem mAttachmentExtensionItem = new AttachmentExtensionItem();
						String id = parser.getAttributeValue("", "id");
						// Attribute names differ from the setters: mime_type feeds setMinetype,
						// fileExt feeds setSuffix and filesize feeds setFilesize.
						String type = parser.getAttributeValue("", "mime_type");
						String filename1 = parser.getAttributeValue("", "filename");
						String size = parser.getAttributeValue("", "filesize");
						String filename2 = parser.getAttributeValue("", "filename2");
						String suffix = parser.getAttributeValue("", "fileExt");
						mAttachmentExtensionItem.setId(id);
						mAttachmentExtensionItem.setFilename1(filename1);
						mAttachmentExtensionItem.setFilesize(size);
						mAttachmentExtensionItem.setMinetype(type);
						mAttachmentExtensionItem.setFilename2(filename2);
						mAttachmentExtensionItem.setSuffix(suffix);
						listItems.add(mAttachmentExtensionItem);
					}
				} else if (eventType == XmlPullParser.END_TAG
						&& parser.getName().equals(attach.getElementName())) {
					// The continue skips parser.next(), so the parser is left on the closing tag,
					// where Smack expects a provider to stop.
					done = true;
					continue;
				}
			}
			parser.next();
		}
		return attach;
	}
}
