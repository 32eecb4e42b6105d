/*
 * Wraps a Video description as a Smack packet extension; toXML writes its network location, suffix
 * and size as attributes of a message:video element.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Video;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 视频消息扩展
 */
public class VideoExtension implements PacketExtension {
	private Video video;

	public VideoExtension(Video video) {
		this.video = video;
	}

	public Video getVideo() {
		return video;
	}

	@Override
	public String getElementName() {
		return "video";
	}

	@Override
	public String getNamespace() {
		return "message:video";
	}

	/**
	 * Writes the attributes VideoExtensionProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		// video must be non-null; a null location, suffix or size leaves that attribute out rather
		// than writing an empty one.
		XMLFunctions.appendAttribute(buf, "netfile", video.getNetFile());
		XMLFunctions.appendAttribute(buf, "suffix", video.getSuffix());
		XMLFunctions.appendAttribute(buf, "size", video.getSize());
		buf.append("/>");
		return buf.toString();
	}
}
