package com.fenvatia.testsupport;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import stubserver.StubServer;

/**
 * The other phone in a conversation: a plain Smack client logged in to the stub server (IMManager
 * is a singleton, so the app under test can hold only one account). It keeps every message it
 * receives.
 */
public final class PeerPhone {
	public final XMPPConnection connection;
	private final BlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();

	public PeerPhone(StubServer server, String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(server.host(), server.xmppPort(), server.domain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		connection = new XMPPConnection(config);
		connection.connect();
		connection.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				messages.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		connection.login(user, password, "phone");
	}

	/** The next received message of this type, waiting at most 5 s; null when none came. */
	public Message next(Message.Type type) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			Message m = messages.poll(left, TimeUnit.MILLISECONDS);
			if (m != null && m.getType() == type) {
				return m;
			}
		}
		return null;
	}

	public void send(Message message) {
		connection.sendPacket(message);
	}

	/** A chat body as the app writes it: the text's UTF-8 bytes in Base64. */
	public static String encode(String text) {
		return new String(Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
	}

	/** The text of a chat body the app wrote. */
	public static String decode(String body) {
		return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public void close() {
		connection.disconnect();
	}
}
