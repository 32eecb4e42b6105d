/*
 * Wraps a Vcard as a Smack packet extension, sending its text Base64-encoded in one attribute of a
 * message:vcard element.
 */
package com.fenvatia.im.model;

import android.util.Base64;

import com.fenvatia.im.controller.Vcard;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 名片消息扩展，名片文本以 Base64 放在 vcardstring 属性中
 */
public class VcardExtension implements PacketExtension {
	private Vcard vcard;

	public VcardExtension(Vcard vcard) {
		this.vcard = vcard;
	}

	public Vcard getVcard() {
		return vcard;
	}

	@Override
	public String getElementName() {
		return "vcard";
	}

	@Override
	public String getNamespace() {
		return "message:vcard";
	}

	/**
	 * Writes the attribute VcardExtensionProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		// A null vcard string is sent as empty, so the vcardstring attribute is always written.
		String s = vcard.getVcardString() == null ? "" : vcard.getVcardString();
		// getBytes uses the platform default charset; NO_WRAP keeps the Base64 text free of line
		// breaks inside the attribute.
		XMLFunctions.appendAttribute(buf, "vcardstring", Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));
		buf.append("/>");
		return buf.toString();
	}
}
