/*
 * Logs the app in as owner1 through IMManager while member1 connects as a PeerPhone, then follows
 * a room from creation and invitation through messages both ways. Messages the app's listener
 * hears arrive in received, inherited from ImSessionTest, and peer.next waits for the member's
 * next packet of a given type.
 */
package com.fenvatia.im.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.testsupport.ImSessionTest;
import com.fenvatia.testsupport.PeerPhone;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat room made and used the way the group screens do (SponsorGroupChatActivity, ChatActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomControllerTest extends ImSessionTest {
	@Test
	public void roomIsCreatedAndItsMessagesReachEveryMember() throws Exception {
		IMManager im = IMManager.getImManager();
		server.addAccount("owner1", "pw");
		server.addAccount("member1", "pw");
		assertTrue(im.login("owner1", "pw"));
		// Saves the enterprise id, nickname and full JID where the app's screens read them when
		// sending in a room.
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENTID, "owner1");
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME, "老板");
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT, im.getXMPPConnection().getUser());
		peer = new PeerPhone(server, "member1", "pw");
		String domain = server.domain();

		// SponsorGroupChatActivity: the room on the server, our presence in it, an invitation to each member.
		String roomId = "r" + System.currentTimeMillis();
		// addChatRoom must answer 1 for the new room with its one invited member.
		assertEquals(1, im.getChatRoomController().addChatRoom(roomId, "项目组",
				Collections.singleton(new FriendInfo("member1@" + domain, "小王"))));
		Presence join = new Presence(Presence.Type.available);
		// The owner joins the room under the nickname owner1, which is why the member later sees
		// messages from room/owner1.
		join.setTo(roomId + "@conference." + IMManager.domain + "/owner1");
		assertTrue(im.getChatController().sendPresence(join));
		// The invitation is an ordinary chat message to the member carrying a JoinRoomExtension
		// with the room id and its display name.
		ImMsg invite = new ImMsg(null, "member1@" + domain, "", null, System.currentTimeMillis(), true, 0);
		invite.setGroupid(roomId);
		invite.setJoinRoomExtension(new JoinRoomExtension(roomId, "项目组"));
		im.getChatController().sendMessage(invite);

		// The room is looked up by its id and must hold the name and the invited member.
		GroupChat room = im.getChatRoomController().queryChatRoomByRoomName(roomId);
		assertEquals("项目组", room.getGroupName());
		assertEquals("member1@" + domain, room.getMemberList().get(0).getUser());
		JoinRoomExtension got = (JoinRoomExtension) peer.next(Message.Type.chat).getExtension("joinRoom", "im:joinRoom");
		assertEquals(roomId, got.getRoomName());
		assertEquals("项目组", got.getNaturalName());

		// ChatActivity's group message: groupchat to the room, delivered to the member from room/nick.
		ImMsg hello = new ImMsg(null, roomId, "大家好", null, System.currentTimeMillis(), true, 0);
		hello.setGroupid(roomId);
		hello.setChatRoomExtension(new ChatRoomExtension("owner1@" + IMManager.domain, "老板", "项目组"));
		im.getChatController().sendMessage(hello);
		Message inRoom = peer.next(Message.Type.groupchat);
		assertEquals(roomId + "@conference." + domain + "/owner1", inRoom.getFrom());
		// Room message bodies travel as Base64 of UTF-8 text, decoded here the same way.
		assertEquals("大家好", new String(Base64.decode(inRoom.getBody(), Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals("owner1@" + domain,
				((ChatRoomExtension) inRoom.getExtension("chatRoom", "im:chatRoom")).getSenderJid());

		// The member answers in the room: we get it as a message of the room; our own echo is dropped.
		Message answer = new Message(roomId + "@conference." + domain, Message.Type.groupchat);
		// The member's answer is encoded the same way and carries its own ChatRoomExtension naming
		// it as sender.
		answer.setBody(new String(Base64.encode("收到".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT)));
		answer.addExtension(new ChatRoomExtension("member1@" + domain, "小王", "项目组"));
		peer.send(answer);
		ImMsg in = received.next();
		assertEquals("收到", in.getBody());
		assertEquals(roomId, in.getGroupid());
		assertEquals("member1@" + domain, in.getChatRoomExtension().getSenderJid());
		// The pause leaves time for any echo of the owner's own room message; only the member's
		// answer may have been received.
		Thread.sleep(200);
		assertEquals(1, received.all.size());
	}
}
