package com.fenvatia.im.model;

import android.util.Base64;

import com.fenvatia.im.controller.Vcard;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class VcardExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		
		// The decoded bytes become text in the platform default charset before the Vcard is built.
		String vcardstring = new String(Base64.decode(parser.getAttributeValue(null, "vcardstring"), Base64.DEFAULT));
		Vcard vcard = new Vcard(vcardstring);
		return new VcardExtension(vcard);
	}

}
