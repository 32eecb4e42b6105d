/*
 * Signals joining a room by reusing RoomExtension's fields and toXML, changing only the element
 * name and namespace to joinRoom and im:joinRoom.
 */
package com.fenvatia.im.model;

/**
 * 加入群组消息扩展：群组id和群组名称
 */
public class JoinRoomExtension extends RoomExtension {
	public JoinRoomExtension() {
	}

	public JoinRoomExtension(String roomName, String naturalName) {
		super(roomName, naturalName);
	}

	@Override
	public String getElementName() {
		return "joinRoom";
	}

	@Override
	public String getNamespace() {
		return "im:joinRoom";
	}
}
