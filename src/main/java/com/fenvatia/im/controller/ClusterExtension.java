/*
 * Smack packet extension that carries a group id, a change type (one of the TYPE_ constants) and
 * free text inside a message. toXML writes a single self-closing "cluster" element in the
 * "cc:im:cluster" namespace, with the three values as single-quoted attributes.
 */
package com.fenvatia.im.controller;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 群消息扩展
 * 
 */
public class ClusterExtension implements PacketExtension
{
	/**
	 * Values meant for clusterType; the class does not check that the type is one of them.
	 */
	public static final String TYPE_MSG = "msg";
	public static final String TYPE_CHANGE = "change";
	public static final String TYPE_ADD_MEMBER = "add_member";
	public static final String TYPE_DEL_MEMBER = "del_member";
	private String clusterId;// 群id
	private String clusterType;// msg change add_member del_member
	private String content;

	/**
	 * Only the id is initialised; type and content stay null until set.
	 */
	public ClusterExtension()
	{
		this.clusterId = "";
	}

	public ClusterExtension(String cid, String type, String content)
	{
		this.clusterId = cid;
		this.clusterType = type;
		this.content = content;
	}

	public String getClusterId()
	{
		return clusterId;
	}

	public void setClusterId(String clusterid)
	{
		this.clusterId = clusterid;
	}

	public String getClusterType()
	{
		return clusterType;
	}

	public void setClusterType(String clusterType)
	{
		this.clusterType = clusterType;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	

	@Override
	public String getElementName()
	{
		
		return "cluster";
	}

	@Override
	public String getNamespace()
	{
		
		return "cc:im:cluster";
	}

	@Override
	public String toXML()
	{
		// Only content is XML-escaped; clusterId and clusterType are inserted raw, so they must
		// not contain a single quote. For example, id g1, type msg and content a<b give
		// clusterid='g1', clustertype='msg' and content='a&lt;b'.
		StringBuffer buf = new StringBuffer();

		buf.append("<").append(getElementName()).append(" xmlns=\"")
		.append(getNamespace()).append("\"");
		buf.append(" ");
		buf.append("clusterid='");
		buf.append(clusterId);
		buf.append("' ");
		buf.append(" ");
		buf.append("clustertype='");
		buf.append(clusterType);
		buf.append("' ");
		buf.append(" ");
		buf.append("content='");
		buf.append(StringUtils.escapeForXML(content));
		buf.append("' ");
		buf.append(" ");
		buf.append("/").append(">");

		return buf.toString();
	}
}
