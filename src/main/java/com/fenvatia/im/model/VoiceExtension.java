/*
 * Wraps a Voice description as a Smack packet extension; toXML writes network location, suffix,
 * size and time as attributes of a message:voice element.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Voice;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 语音消息扩展
 */
public class VoiceExtension implements PacketExtension {
	private Voice voice;

	public VoiceExtension(Voice voice) {
		this.voice = voice;
	}

	public Voice getVoice() {
		return voice;
	}

	@Override
	public String getElementName() {
		return "voice";
	}

	@Override
	public String getNamespace() {
		return "message:voice";
	}

	/**
	 * Writes the attributes VoiceExtensionProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		XMLFunctions.appendAttribute(buf, "netfile", voice.getNetFile());
		XMLFunctions.appendAttribute(buf, "suffix", voice.getSuffix());
		XMLFunctions.appendAttribute(buf, "size", voice.getSize());
		// time is written through toString like the others; a null value drops the attribute, and
		// voice itself must be non-null.
		XMLFunctions.appendAttribute(buf, "time", voice.getTime());
		buf.append("/>");
		return buf.toString();
	}
}
