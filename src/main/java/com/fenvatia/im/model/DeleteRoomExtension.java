/*
 * Signals a room deletion by reusing RoomExtension's fields and toXML, changing only the element
 * name and namespace to deleteRoom and im:deleteRoom.
 */
package com.fenvatia.im.model;

/**
 * 删除群组消息扩展：群组id和群组名称
 */
public class DeleteRoomExtension extends RoomExtension {
	public DeleteRoomExtension() {
	}

	public DeleteRoomExtension(String roomName, String naturalName) {
		super(roomName, naturalName);
	}

	@Override
	public String getElementName() {
		return "deleteRoom";
	}

	@Override
	public String getNamespace() {
		return "im:deleteRoom";
	}
}
