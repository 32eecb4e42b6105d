/*
 * Carries a room's new name as a Smack packet extension; toXML writes it as the single
 * updateRoomname attribute of an updateRoomname element in im:updateRoomname.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 群组改名消息扩展：新的群组名称
 */
public class UpdateRoomExtension implements PacketExtension {
	private String updateRoomname;

	/**
	 * The no-argument form leaves the name null, and toXML then writes an element with no
	 * attribute besides xmlns.
	 */
	public UpdateRoomExtension() {
	}

	public UpdateRoomExtension(String updateRoomname) {
		this.updateRoomname = updateRoomname;
	}

	public String getUpdateRoomname() {
		return updateRoomname;
	}

	public void setUpdateRoomname(String updateRoomname) {
		this.updateRoomname = updateRoomname;
	}

	@Override
	public String getElementName() {
		return "updateRoomname";
	}

	@Override
	public String getNamespace() {
		return "im:updateRoomname";
	}

	/**
	 * Writes the attribute UpdateRoomProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		XMLFunctions.appendAttribute(buf, "updateRoomname", updateRoomname);
		buf.append("/>");
		return buf.toString();
	}
}
