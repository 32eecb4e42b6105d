/*
 * Sends and receives XMPP presence stanzas for availability and roster subscription on short-lived
 * background threads. Outgoing packets go through a static connection that sendPresence records
 * before each send. Incoming subscription stanzas are forwarded as messages to whichever Handler
 * setHandler last stored. The int constants at the end serve both as send selectors and as the
 * message codes the Handler receives.
 */
package com.fenvatia.im.controller;

import android.os.Handler;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 订阅关系管理
 */
public class PresenceProvider {

	private static Handler mHandler;
	private static Connection connection;
	private static String tag = "PresenceProvider";

	/**
	 * 开启异步线程接收订阅发送的数据包
	 * 
	 * @param presence
	 */
	public static void receiverPresence(Presence presence) {
		if (presence != null)
			new Thread(new ReceiverPresenceRunnable(presence)).start();
	}

	/**
	 * 开启异步线程发送订阅的数据包
	 * 
	 * @param presenceType
	 * @param account
	 * @param connection
	 */
	public static void sendPresence(int presenceType, String account,
			Connection connection) {
		// The connection is kept in a static field that the send thread reads when it runs, not
		// when it is created.
		PresenceProvider.connection = connection;
		new Thread(new SendPresenceRunnable(presenceType, account)).start();
	}

	/**
	 * 设置handler对象，用来发送消息给父类处理
	 * 
	 * @param handler
	 */
	public static void setHandler(Handler handler) {
		PresenceProvider.mHandler = handler;
	}

	/**
	 * 处理接收订阅数据包，将订阅数据通过mHandler发送到父进行处理
	 */
	private static class ReceiverPresenceRunnable implements Runnable {
		private Presence presence = null;

		public ReceiverPresenceRunnable(Presence presence) {
			this.presence = presence;
		}

		@Override
		public void run() {
			// Plain availability changes are ignored. Only subscribe, unsubscribe and subscribed
			// reach the Handler, each as a message whose what is the matching constant and whose
			// obj is the sender's address. An unsubscribed presence is dropped, and nothing is
			// delivered when no Handler is set.
			if (presence.getType() == Presence.Type.available
					|| presence.getType() == Presence.Type.unavailable) {
				return;
			}

			if (presence.getType() == Presence.Type.subscribe) { // 订阅
				if (mHandler != null) {
					mHandler.obtainMessage(PRESENCE_TYPE_SUBSCRIBE,
							presence.getFrom()).sendToTarget();
				}
			} else if (presence.getType() == Presence.Type.unsubscribe) { // 解除订阅
				if (mHandler != null) {
					mHandler.obtainMessage(PRESENCE_TYPE_UNSUBSCRIBE,
							presence.getFrom()).sendToTarget();
				}
			} else if (presence.getType() == Presence.Type.subscribed) { // 被订阅
				if (mHandler != null) {
					mHandler.obtainMessage(PRESENCE_TYPE_SUBSCRIBED,
							presence.getFrom()).sendToTarget();
				}
			}
		}
	}

	private static class SendPresenceRunnable implements Runnable {
		private int presenceType = 0;
		private String account = null;

		public SendPresenceRunnable(int presenceType, String account) {
			this.presenceType = presenceType;
			this.account = account;
		}

		@Override
		public void run() {
			Presence presence = null;
			// Type 1 announces availability with status text "android", types 2 to 5 target the
			// given account, and type 6 announces going offline. Any other value builds nothing.
			switch (presenceType) {
			case PRESENCE_TYPE_AVAILABLE:
				presence = new Presence(Presence.Type.available);
				presence.setStatus("android");
				break;
			case PRESENCE_TYPE_SUBSCRIBE:
				presence = new Presence(Presence.Type.subscribe);
				presence.setTo(account);
				break;
			case PRESENCE_TYPE_SUBSCRIBED:
				presence = new Presence(Presence.Type.subscribed);
				presence.setTo(account);
				break;
			case PRESENCE_TYPE_UNSUBSCRIBE:
				presence = new Presence(Presence.Type.unsubscribe);
				presence.setTo(account);
				break;
			case PRESENCE_TYPE_UNSUBSCRIBED:
				presence = new Presence(Presence.Type.unsubscribed);
				presence.setTo(account);
				break;
			case PRESENCE_TYPE_UNAVAILABLE:
				presence = new Presence(Presence.Type.unavailable);
				break;
			}
			// The packet is sent only if one was built and the stored connection exists and is
			// connected; otherwise it is silently discarded.
			if (presence != null && connection != null
					&& connection.isConnected()) {
				connection.sendPacket(presence);
			}
		}
	}

	/** 用户上线 **/
	public static final int PRESENCE_TYPE_AVAILABLE = 1;

	/** 订阅消息 **/
	public static final int PRESENCE_TYPE_SUBSCRIBE = 2;

	/** 被订阅 **/
	public static final int PRESENCE_TYPE_SUBSCRIBED = 3;

	/** 解除订阅 **/
	public static final int PRESENCE_TYPE_UNSUBSCRIBE = 4;

	/** 解除被订阅 **/
	public static final int PRESENCE_TYPE_UNSUBSCRIBED = 5;

	/** 用户下线 **/
	public static final int PRESENCE_TYPE_UNAVAILABLE = 6;
}
