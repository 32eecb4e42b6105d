package com.fenvatia.im.model;
public class UpdateRoomExtension implements org.jivesoftware.smack.packet.PacketExtension { public String getElementName(){return null;} public String getNamespace(){return null;} public String toXML(){return null;} }
