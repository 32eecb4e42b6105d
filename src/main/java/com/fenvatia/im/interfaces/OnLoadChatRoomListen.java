/*
 * Callback through which a loader delivers the list of group chats.
 */
package com.fenvatia.im.interfaces;

import com.fenvatia.im.controller.GroupChat;

import java.util.List;

public interface OnLoadChatRoomListen {
    public void loadChatRoom(List<GroupChat> mGroupList);
}
