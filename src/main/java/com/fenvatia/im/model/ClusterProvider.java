/*
 * Turns a cluster extension element into a ClusterExtension by copying its clusterid, clustertype
 * and content attributes. Only the start element's attributes are read, and an absent attribute
 * leaves null in its field.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.ClusterExtension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ClusterProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		ClusterExtension cluster = new ClusterExtension();
		String clusterId = parser.getAttributeValue("", "clusterid");
		cluster.setClusterId(clusterId);
		String clusterType = parser.getAttributeValue("", "clustertype");
		cluster.setClusterType(clusterType);
		String content = parser.getAttributeValue("", "content");
		cluster.setContent(content);
		return cluster;
	}

}
