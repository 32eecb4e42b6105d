/*
 * Smack packet extension for attachment messages: an id, a count and a list of items, which toXML
 * writes as an attachment element in the message:attachment namespace. IMManager registers
 * AttachmentProvider under the same element name and namespace, so the element toXML writes is the
 * one that provider parses. Items are written in list order, as one self-closing item element
 * each.
 */
package com.fenvatia.im.model;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 附件消息扩展：一组附件项
 */
public class AttachmentExtension implements PacketExtension {
	private String id;
	/**
	 * Written as set; it is not computed from listItems.
	 */
	private String count;
	private List<AttachmentExtensionItem> listItems = new ArrayList<AttachmentExtensionItem>();

	public void setId(String id) {
		this.id = id;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<AttachmentExtensionItem> getListItems() {
		return listItems;
	}

	public void setListItems(List<AttachmentExtensionItem> listItems) {
		this.listItems = listItems;
	}

	@Override
	public String getElementName() {
		return "attachment";
	}

	@Override
	public String getNamespace() {
		return "message:attachment";
	}

	/**
	 * Writes the attributes AttachmentProvider reads, with one item element per attachment.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		XMLFunctions.appendAttribute(buf, "id", id);
		XMLFunctions.appendAttribute(buf, "count", count);
		buf.append(">");
		// An empty list gives only the opening and closing attachment tags.
		for (AttachmentExtensionItem item : listItems) {
			buf.append("<").append(AttachmentExtensionItem.getElementName()).append(" ");
			XMLFunctions.appendAttribute(buf, "id", item.getId());
			// Attribute names differ from the getters: filename comes from getFilename1, and
			// fileExt comes from getSuffix.
			XMLFunctions.appendAttribute(buf, "mime_type", item.getMinetype());
			XMLFunctions.appendAttribute(buf, "filename", item.getFilename1());
			XMLFunctions.appendAttribute(buf, "filesize", item.getFilesize());
			XMLFunctions.appendAttribute(buf, "filename2", item.getFilename2());
			XMLFunctions.appendAttribute(buf, "fileExt", item.getSuffix());
			buf.append("/>");
		}
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}
}
