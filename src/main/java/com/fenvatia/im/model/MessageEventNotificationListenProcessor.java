/*
 * Receives Smack message event notifications (delivered, displayed, composing, offline,
 * cancelled), each giving a sender and a packet id. Every callback has an empty body, so these
 * events are accepted and dropped.
 */
package com.fenvatia.im.model;

import org.jivesoftware.smackx.MessageEventNotificationListener;

/**
 * 消息事件监听器
 * 
 *
 */
public class MessageEventNotificationListenProcessor implements MessageEventNotificationListener {

	@Override
	public void deliveredNotification(String from, String packetID) {
		
	}

	@Override
	public void displayedNotification(String from, String packetID) {
		
	}

	@Override
	public void composingNotification(String from, String packetID) {
		
	}

	@Override
	public void offlineNotification(String from, String packetID) {
		
	}

	@Override
	public void cancelledNotification(String from, String packetID) {
		
	}

}
