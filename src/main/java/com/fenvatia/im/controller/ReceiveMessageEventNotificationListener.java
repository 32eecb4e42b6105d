/*
 * Callbacks for message-event notifications from a contact: delivered, displayed, composing,
 * offline and cancelled. Each is given the sender and the packet ID concerned.
 */
package com.fenvatia.im.controller;

public interface ReceiveMessageEventNotificationListener {

    public abstract void deliveredNotification(String from, String packetID);

    public abstract void displayedNotification(String from, String packetID);

    public abstract void composingNotification(String from, String packetID);

    public abstract void offlineNotification(String from, String packetID);

    public abstract void cancelledNotification(String from, String packetID);
}
