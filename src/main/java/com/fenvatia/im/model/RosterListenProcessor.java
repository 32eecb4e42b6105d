/*
 * Relays Smack roster events to a list of FriendListener objects. Added and deleted entries pass
 * through unchanged, and presence changes are reduced to the sender, an available flag and the
 * status text. Updated entries are ignored.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.FriendListener;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public class RosterListenProcessor implements RosterListener {
	// 联系人监听器
	private List<FriendListener> friendListeners;
	
	/**
	 * 构造函数
	 * 
	 * @param friendListeners 注册到Xmpp的监听器信息
	 */
	public RosterListenProcessor(List<FriendListener> friendListeners) {
		// The list is kept by reference, so listeners added to it later still receive events.
		this.friendListeners = friendListeners;
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
		for(FriendListener friendListener : friendListeners) {
			friendListener.friendsAdded(addresses);
		}
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		for(FriendListener friendListener : friendListeners) {
			friendListener.friendsDeleted(addresses);
		}
	}

	@Override
	public void presenceChanged(Presence presence) {
		for(FriendListener friendListener : friendListeners) {
			// Any presence type other than available, including unavailable, gives false.
			friendListener.presenceChanged(presence.getFrom(), 
					Presence.Type.available.equals(presence.getType()), presence.getStatus());
		}
	}

}
