/*
 * Wraps an Image description as a Smack packet extension; toXML writes both image locations, the
 * suffix and both sizes as attributes of a message:image element.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Image;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 图片消息扩展
 */
public class ImageExtension implements PacketExtension {
	private Image image;

	public ImageExtension(Image image) {
		this.image = image;
	}

	public Image getImage() {
		return image;
	}

	@Override
	public String getElementName() {
		return "image";
	}

	@Override
	public String getNamespace() {
		return "message:image";
	}

	/**
	 * Writes the attributes ImageExtensionProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		// The big image's location is written under netfile, the same attribute name the file,
		// video and voice extensions use for their main location.
		XMLFunctions.appendAttribute(buf, "netfile", image.getNetBigImage());
		XMLFunctions.appendAttribute(buf, "netsmallimage", image.getNetSmallImage());
		XMLFunctions.appendAttribute(buf, "suffix", image.getSuffix());
		XMLFunctions.appendAttribute(buf, "bigimagesize", image.getBigImageSize());
		XMLFunctions.appendAttribute(buf, "smallimagesize", image.getSmallImageSize());
		buf.append("/>");
		return buf.toString();
	}
}
