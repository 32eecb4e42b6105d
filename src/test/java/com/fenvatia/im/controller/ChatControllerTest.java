package com.fenvatia.im.controller;

import static com.fenvatia.testsupport.PeerPhone.decode;
import static com.fenvatia.testsupport.PeerPhone.encode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.fenvatia.im.model.ImageExtension;
import com.fenvatia.im.model.LocationExtension;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.testsupport.ImSessionTest;
import com.fenvatia.testsupport.PeerPhone;

import java.util.Arrays;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One-to-one chat as the chat screen and CoreService use it: ChatController sends, the app's
 * MessageListener receives, CoreDBProvider keeps the messages. The other phone is a plain Smack
 * client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest extends ImSessionTest {
	private CoreDBProvider db;

	@Before
	public void setUp() throws Exception {
		db = CoreDBProvider.getInstance();
	}

	@Test
	public void chatIsDecodedOnArrivalAndTheReceiptMarksOursDelivered() throws Exception {
		String me = logIn("chat1");
		server.addAccount("chat2", "pw");
		String other = "chat2@" + server.domain();

		// Written while the other phone is offline: sent (9), then shown as "peer offline" (6) as ChatActivity does.
		ImMsg out = new ImMsg(null, other, "明天九点 <A&B> 开会", null, System.currentTimeMillis(), true, 0);
		db.addMsg(out);
		IMManager.getImManager().getChatController().sendMessage(out);
		assertEquals(9, db.queryMsg(String.valueOf(out.getId())).getStatus());
		out.setStatus(6);
		db.updateMsg(out, false);

		// It comes online: our message was kept for it, Base64 under our packet id.
		peer = new PeerPhone(server, "chat2", "pw");
		Message got = peer.next(Message.Type.chat);
		assertEquals(out.getPacketId(), got.getPacketID());
		assertEquals(me, StringUtils.parseBareAddress(got.getFrom()));
		assertEquals("明天九点 <A&B> 开会", decode(got.getBody()));

		// Its receipt (a normal message with the same id, as its MessageListener sends) marks ours delivered.
		Message receipt = new Message(me, Message.Type.normal);
		receipt.setPacketID(got.getPacketID());
		peer.send(receipt);
		long end = System.currentTimeMillis() + 5000;
		while (db.queryMsg(String.valueOf(out.getId())).getStatus() != 9 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(9, db.queryMsg(String.valueOf(out.getId())).getStatus());

		// Its answer reaches our listener decoded and stored, and we send it a receipt.
		Message answer = new Message(me, Message.Type.chat);
		answer.setPacketID("answer-1");
		answer.setBody(encode("收到，准时到"));
		peer.send(answer);
		ImMsg in = received.next();
		assertEquals("收到，准时到", in.getBody());
		assertEquals(other, in.getUser());
		assertEquals("answer-1", in.getPacketId());
		assertFalse(in.isSend());
		assertTrue(db.msgIsExist(answer));
		assertEquals("answer-1", peer.next(Message.Type.normal).getPacketID());
	}

	@Test
	public void imageAndLocationTravelAsExtensionsAndComeBackAsTheirClasses() throws Exception {
		String me = logIn("media1");
		server.addAccount("media2", "pw");
		peer = new PeerPhone(server, "media2", "pw");
		String other = "media2@" + server.domain();
		ChatController chat = IMManager.getImManager().getChatController();

		Image image = new Image("upload/p1.jpg", "upload/p1_s.jpg", "/sdcard/p1.jpg", "/sdcard/p1_s.jpg", ".jpg",
				"20480", "2048");
		chat.sendMessage(new ImMsg(null, other, "", image, System.currentTimeMillis(), true, 0));
		MyLocation place = new MyLocation(31.2304, 121.4737, "人民广场 \"东\" <3号口> & 'A'");
		chat.sendMessage(new ImMsg(null, other, "", place, System.currentTimeMillis(), true, 0));

		// The other phone's parser (the providers IMManager registered) reads them back.
		ImageExtension sentImage = (ImageExtension) peer.next(Message.Type.chat).getExtension("image", "message:image");
		assertEquals("upload/p1.jpg", sentImage.getImage().getNetBigImage());
		LocationExtension sentPlace = (LocationExtension) peer.next(Message.Type.chat).getExtension("location",
				"message:location");
		assertEquals(place.getPlaceName(), sentPlace.getLocation().getPlaceName());

		// It forwards both to us; our receive chain turns them into Image and MyLocation.
		for (PacketExtension ext : new PacketExtension[] { sentImage, sentPlace }) {
			Message forward = new Message(me, Message.Type.chat);
			forward.setBody(encode(""));
			forward.addExtension(ext);
			peer.send(forward);
		}
		// One receiving thread per message: take them in either order.
		ImMsg first = received.next(), second = received.next();
		ImMsg imageMsg = first.getAttachment() instanceof Image ? first : second;
		Image gotImage = (Image) imageMsg.getAttachment();
		assertEquals("upload/p1.jpg", gotImage.getNetBigImage());
		assertEquals("upload/p1_s.jpg", gotImage.getNetSmallImage());
		assertEquals(".jpg", gotImage.getSuffix());
		assertEquals("20480", gotImage.getBigImageSize());
		assertEquals("2048", gotImage.getSmallImageSize());
		assertNull(gotImage.getLocalBigImage());
		MyLocation gotPlace = (MyLocation) (imageMsg == first ? second : first).getAttachment();
		assertEquals(31.2304, gotPlace.getLatitude(), 0);
		assertEquals(121.4737, gotPlace.getLongitude(), 0);
		assertEquals("人民广场 \"东\" <3号口> & 'A'", gotPlace.getPlaceName());
	}

	@Test
	public void groupMessageGoesToEachOtherMemberTaggedWithItsGroup() throws Exception {
		String me = logIn("grp1");
		server.addAccount("grp", "pw");
		peer = new PeerPhone(server, "grp", "pw");

		// The group screens (WCreateGroupActivity, GroupSettingActivity) send one message per member, tagged with the group;
		// a member whose name begins the sender's is another member all the same.
		ImMsg msg = new ImMsg(null, "17", "周会改到三点", null, System.currentTimeMillis(), true, 0);
		msg.setGroupid("17");
		msg.setClusterExtension(new ClusterExtension("17", ClusterExtension.TYPE_MSG, ""));
		assertTrue(IMManager.getImManager().getChatController().sendGroupMsg(msg,
				Arrays.asList(new FriendInfo(me, "我"), new FriendInfo("grp", "小李"))));

		Message got = peer.next(Message.Type.chat);
		assertEquals("周会改到三点", decode(got.getBody()));
		ClusterExtension group = (ClusterExtension) got.getExtension("cluster", "cc:im:cluster");
		assertEquals("17", group.getClusterId());
		assertEquals(ClusterExtension.TYPE_MSG, group.getClusterType());
		Thread.sleep(300);
		assertTrue(received.all.isEmpty()); // none to ourselves
	}

	/**
	 * Logs the app in as a new account, saving it where the login screen does, and goes online as
	 * CoreService then does; returns its bare JID.
	 */
	private String logIn(String user) throws Exception {
		server.addAccount(user, "pw");
		assertTrue(IMManager.getImManager().login(user, "pw"));
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENTID, user);
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT,
				IMManager.getImManager().getXMPPConnection().getUser());
		IMManager.getImManager().getFriendController().setOnLine();
		return user + "@" + server.domain();
	}
}
