/*
 * Turns an Approval into one self-closing approval element in the message:approval namespace for
 * Smack messages, with each field written as an attribute. ApprovalExtensionProvider reads the
 * same attribute names back into an Approval. Null fields are written as empty strings, so after a
 * round trip a null field comes back as an empty value rather than null.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Approval;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 * 审批扩展 发送扩展消息
 *
 */
public class ApprovalExtension implements PacketExtension {
	private Approval mApproval;

	public ApprovalExtension(Approval app) {
		this.mApproval = app;
	}

	public Approval getmApproval() {
		return mApproval;
	}

	public void setmApproval(Approval mApproval) {
		this.mApproval = mApproval;
	}

	@Override
	public String getElementName() {
		return "approval";
	}

	@Override
	public String getNamespace() {
		return "message:approval";
	}

	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		// With no Approval set, the output is only the namespaced opening tag closed with a slash.
		if (mApproval != null) {
			buf.append("eventid='");
			buf.append(mApproval.getEventid() == null ? ""
					: mApproval.getEventid()).append("' ");
			// Of the eight values, only username, title and eventtypename go through escapeForXML
			// before they are put inside the single quotes.
			buf.append("username='");
			buf.append(StringUtils.escapeForXML(mApproval.getUsername() == null ? ""
					: mApproval.getUsername())).append("' ");
			buf.append("eventtype='");
			buf.append(mApproval.getEventtype() == null ? ""
					: mApproval.getEventtype()).append("' ");
			buf.append("title='");
			buf.append(StringUtils.escapeForXML(mApproval.getTitle() == null ? ""
					: mApproval.getTitle())).append("' ");
			buf.append("addtime='");
			buf.append(mApproval.getAddtime() == null ? ""
					: mApproval.getAddtime()).append("' ");
			buf.append("eventtypename='");
			buf.append(StringUtils.escapeForXML(mApproval.getEventTypeName() == null ? ""
					: mApproval.getEventTypeName())).append("' ");
			buf.append("approvaltype='");
			buf.append(mApproval.getApprovalType() == null ? "" : mApproval
					.getApprovalType()).append("' ");
			buf.append("status='");
			buf.append(mApproval.getStatus() == null ? "" : mApproval.getStatus())
					.append("' ");
		}
		// All data travels in attributes, so the element has no children and the provider never
		// reads past the start tag.
		buf.append("/>");
		return buf.toString();
	}

}
