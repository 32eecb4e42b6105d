/*
 * Parses the latitude, longitude and place name attributes of a location element into a
 * MyLocation, wrapped in a LocationExtension.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.MyLocation;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class LocationExtensionProvider implements PacketExtensionProvider{

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		// Double.valueOf throws NullPointerException when a coordinate attribute is missing and
		// NumberFormatException when it is not numeric. Either exception leaves parseExtension.
		MyLocation location = new MyLocation(
				Double.valueOf(parser.getAttributeValue(null, "latitude")),
				Double.valueOf(parser.getAttributeValue(null, "longitude")),
				parser.getAttributeValue(null, "placename"));
		return new LocationExtension(location);
	}

}
