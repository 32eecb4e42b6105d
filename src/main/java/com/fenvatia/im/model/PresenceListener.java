/*
 * Forwards each incoming packet, cast to Presence, to the static PresenceProvider.receiverPresence
 * handler. A packet that is not a Presence throws ClassCastException.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.PresenceProvider;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PresenceListener implements PacketListener {

	@Override
	public void processPacket(Packet packet) {
		PresenceProvider.receiverPresence((Presence) packet);
	}

}
