/*
 * Callbacks for when a received message asks for a delivered, displayed, composing or offline
 * notification. Each receives the sender, the packet ID and Smack's MessageEventManager, through
 * which a notification can be sent back.
 */
package com.fenvatia.im.controller;

import org.jivesoftware.smackx.MessageEventManager;

public interface ReceiveMessageEventRequestListener {

    public abstract void deliveredNotificationRequested(String from,
            String packetID,
            MessageEventManager messageEventManager);

    public abstract void displayedNotificationRequested(String from,
            String packetID,
            MessageEventManager messageEventManager);

    public abstract void composingNotificationRequested(String from,
            String packetID,
            MessageEventManager messageEventManager);

    public abstract void offlineNotificationRequested(String from,
            String packetID,
            MessageEventManager messageEventManager);
}
