/*
 * Wraps a MyLocation as a Smack packet extension; toXML writes latitude, longitude and place name
 * as attributes of a message:location element.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.MyLocation;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 位置消息扩展
 */
public class LocationExtension implements PacketExtension {
	private MyLocation location;

	public LocationExtension(MyLocation location) {
		this.location = location;
	}

	public MyLocation getLocation() {
		return location;
	}

	@Override
	public String getElementName() {
		return "location";
	}

	@Override
	public String getNamespace() {
		return "message:location";
	}

	/**
	 * Writes the attributes LocationExtensionProvider reads.
	 */
	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		// Coordinates go through appendAttribute's toString, so they are written in whatever text
		// form their getter's type gives. location itself must be non-null.
		XMLFunctions.appendAttribute(buf, "latitude", location.getLatitude());
		XMLFunctions.appendAttribute(buf, "longitude", location.getLongitude());
		XMLFunctions.appendAttribute(buf, "placename", location.getPlaceName());
		buf.append("/>");
		return buf.toString();
	}
}
