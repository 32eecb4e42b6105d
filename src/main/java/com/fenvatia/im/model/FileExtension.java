/*
 * Wraps a File attachment description as a Smack packet extension whose toXML writes its network
 * location, name and size as attributes of a message:file element.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.File;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 文件消息扩展
 */
public class FileExtension implements PacketExtension {
	private File file;

	public FileExtension(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getElementName() {
		return "file";
	}

	@Override
	public String getNamespace() {
		return "message:file";
	}

	/**
	 * Writes the attributes FileExtensionProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		// file must be non-null here; any of the three values that is null is simply left out of
		// the element.
		XMLFunctions.appendAttribute(buf, "netfile", file.getNetFile());
		XMLFunctions.appendAttribute(buf, "filename", file.getFileName());
		XMLFunctions.appendAttribute(buf, "size", file.getSize());
		buf.append("/>");
		return buf.toString();
	}
}
