/*
 * Builds a multi-user chat x element that asks for room history since a given date, to be attached
 * to an outgoing packet.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

public class XExtension implements PacketExtension {
	String date = "";
	
	public XExtension(String date){
		this.date = date;
	}
	@Override
	public String getElementName() {
		return "x";
	}
	@Override
	public String getNamespace() {
		return "";
	}

	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns='http://jabber.org/protocol/muc'");
		buf.append(">");
		// The date goes in unescaped between single quotes, so it must not contain a quote, '<' or
		// '&'.
		buf.append("<").append("history").append(" since='").append(date).append("'");
		buf.append("/>");
		buf.append("</x>");
		return buf.toString();
	}

}
