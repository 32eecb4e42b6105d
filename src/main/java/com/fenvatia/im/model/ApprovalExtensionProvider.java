/*
 * Rebuilds an Approval from the eight attributes on the parser's current start tag and wraps it in
 * a new ApprovalExtension.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Approval;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ApprovalExtensionProvider implements PacketExtensionProvider {

	public ApprovalExtensionProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
		Approval mApproval = new Approval();
		// getAttributeValue returns null for an absent attribute, so a missing field stays null
		// here, while toXML writes the same null as an empty string.
		mApproval.setEventid(parser.getAttributeValue(null, "eventid"));
		mApproval.setEventtype(parser.getAttributeValue(null, "eventtype"));
		mApproval.setUsername(parser.getAttributeValue(null, "username"));
		mApproval.setTitle(parser.getAttributeValue(null, "title"));
		mApproval.setAddtime(parser.getAttributeValue(null, "addtime"));
		mApproval.setApprovalType(parser.getAttributeValue(null, "approvaltype"));
		mApproval.setEventTypeName(parser.getAttributeValue(null, "eventtypename"));
		mApproval.setStatus(parser.getAttributeValue(null, "status"));
		return new ApprovalExtension(mApproval);
	}

}
