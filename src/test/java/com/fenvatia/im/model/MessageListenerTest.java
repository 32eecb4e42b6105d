/*
 * Round-trips each kind of attachment and group notice through the wire format. The receive helper
 * builds a chat stanza carrying one extension, serializes it to XML, and parses it back with
 * Smack's PacketParserUtils. It then hands the result to MessageListener and takes the ImMsg that
 * came out. Each test checks that text holding XML's reserved characters, Chinese text and numbers
 * come back unchanged. A session is logged in before each test.
 */
package com.fenvatia.im.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.baidu.mapapi.model.LatLng;
import com.fenvatia.im.controller.Approval;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.ClusterExtension;
import com.fenvatia.im.controller.File;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.controller.Video;
import com.fenvatia.im.controller.VideoChatInviteMsg;
import com.fenvatia.im.controller.Voice;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.testsupport.ImSessionTest;

import java.io.StringReader;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * The wire format every attachment and notice rests on: the app's extension writes its element,
 * Smack parses the stanza with the providers IMManager registers at login, and MessageListener
 * turns it into the ImMsg the screens get. User-typed text carries the characters XML reserves.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListenerTest extends ImSessionTest {
	/**
	 * Holds every character XML escapes in text or attributes (&, <, >, double and single quote).
	 * A field written or parsed without escaping would break the stanza or come back altered.
	 */
	private static final String TEXT = "A&B <3> \"引号\" 'x'";
	private String me;
	/**
	 * Counter behind the packet IDs that receive gives out, so each stanza in a test has its own
	 * ID: wire-1, wire-2, and so on.
	 */
	private int ids;

	@Before
	public void logIn() throws Exception {
		// wire2 is the sender named in each stanza that receive builds.
		server.addAccount("wire1", "pw");
		server.addAccount("wire2", "pw");
		IMManager im = IMManager.getImManager();
		assertTrue(im.login("wire1", "pw"));
		// Saves the connection's full user under the enterprise-account key before any message is
		// parsed.
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENT_ACCOUNT, im.getXMPPConnection().getUser());
		// Bare address of the logged-in account. It is the recipient of every stanza and, in one
		// test, the chat-room sender.
		me = "wire1@" + server.domain();
	}

	@Test
	public void attachmentsKeepTheirTextAcrossTheWire() throws Exception {
		// Sizes travel as strings and come back as the same strings, e.g. "4096".
		Video video = (Video) receive(new VideoExtension(new Video("upload/v.mp4", "/sdcard/v.mp4", ".mp4", "4096")))
				.getAttachment();
		assertEquals("upload/v.mp4", video.getNetFile());
		assertEquals("4096", video.getSize());
		// The voice's duration, 7, is an int and must survive being written as text and parsed
		// back.
		Voice voice = (Voice) receive(new VoiceExtension(new Voice("upload/a.amr", null, ".amr", "512", false, 7)))
				.getAttachment();
		assertEquals("upload/a.amr", voice.getNetFile());
		assertEquals(7, voice.getTime());
		File file = (File) receive(new FileExtension(new File("upload/f", null, "报价单 " + TEXT + ".xls", "99")))
				.getAttachment();
		assertEquals("报价单 " + TEXT + ".xls", file.getFileName());
		assertEquals("upload/f", file.getNetFile());
		// A vCard spans several lines, so its newlines must survive alongside the reserved
		// characters.
		String card = "BEGIN:VCARD\nFN:张三 " + TEXT + "\nEND:VCARD";
		assertEquals(card, ((Vcard) receive(new VcardExtension(new Vcard(card))).getAttachment()).getVcardString());

		Schedule schedule = new Schedule();
		schedule.setId("s1");
		schedule.setSubject(TEXT);
		schedule.setScheduleType(Schedule.Type.MEETING);
		schedule.setCreator("wire2@im.example");
		schedule.setStartTime("2024-05-01 09:00");
		schedule.setLocation(TEXT);
		schedule.getMembers().add(new FriendInfo("wire1@im.example", "张三"));
		schedule.getMembers().add(new FriendInfo("wire3@im.example", "李四"));
		// Members go out as a list. The checks on index 1 show that their order comes through, as
		// does each member's user and name.
		Schedule gotSchedule = (Schedule) receive(new ScheduleExtension(schedule)).getAttachment();
		assertEquals(TEXT, gotSchedule.getSubject());
		assertEquals(TEXT, gotSchedule.getLocation());
		assertEquals("wire2@im.example", gotSchedule.getCreator());
		assertEquals(2, gotSchedule.getMembers().size());
		assertEquals("wire3@im.example", gotSchedule.getMembers().get(1).getUser());
		assertEquals("李四", gotSchedule.getMembers().get(1).getName());

		Approval approval = new Approval();
		approval.setEventid("e1");
		approval.setTitle("报销 " + TEXT);
		approval.setUsername("wire2");
		approval.setStatus("0");
		Approval gotApproval = (Approval) receive(new ApprovalExtension(approval)).getAttachment();
		assertEquals("报销 " + TEXT, gotApproval.getTitle());
		assertEquals("e1", gotApproval.getEventid());

		Attendance attendance = new Attendance();
		attendance.setId("a1");
		attendance.setAttendanceType(2);
		attendance.setTime(1700000000000L);
		// Latitude and longitude are doubles written as text. The zero delta on the longitude
		// check demands the exact value back.
		attendance.setLatlng(new LatLng(31.2304, 121.4737));
		attendance.setAddr("南京路 " + TEXT);
		attendance.setMemo(TEXT);
		Attendance gotAttendance = (Attendance) receive(new AttendanceExtension(attendance)).getAttachment();
		assertEquals("南京路 " + TEXT, gotAttendance.getAddr());
		assertEquals(TEXT, gotAttendance.getMemo());
		assertEquals(1700000000000L, gotAttendance.getTime());
		assertEquals(121.4737, gotAttendance.getLatlng().longitude, 0);

		// Of the constructor's five strings, the checks cover the nickname, the room id and the
		// message type "invite".
		VideoChatInviteMsg invite = (VideoChatInviteMsg) receive(
				new VideoChatExtension("c1", "张三 " + TEXT, "invite", "room9", "0")).getAttachment();
		assertEquals("张三 " + TEXT, invite.getNickName());
		assertEquals("room9", invite.getRoomId());
		assertEquals("invite", invite.getMsg_Type());
	}

	@Test
	public void roomNoticesAndGroupTagsKeepTheirNames() throws Exception {
		// The ImMsg's group id comes from the room id the join notice carries, here "r1".
		ImMsg join = receive(new JoinRoomExtension("r1", TEXT));
		assertEquals("r1", join.getGroupid());
		assertEquals(TEXT, join.getJoinRoomExtension().getNaturalName());
		assertEquals(TEXT, receive(new DeleteRoomExtension("r1", TEXT)).getDeleteRoomExtension().getNaturalName());
		assertEquals(TEXT, receive(new UpdateRoomExtension(TEXT)).getUpdateRoomExtension().getUpdateRoomname());

		// As with room notices, the group id "17" is taken from the cluster extension.
		ImMsg group = receive(new ClusterExtension("17", ClusterExtension.TYPE_ADD_MEMBER, "销售部 " + TEXT));
		assertEquals("17", group.getGroupid());
		assertEquals("销售部 " + TEXT, group.getClusterExtension().getContent());
		// Here the chat-room extension names the logged-in account as its sender.
		assertEquals(TEXT, receive(new ChatRoomExtension(me, TEXT, TEXT)).getChatRoomExtension().getSenderName());
	}

	@Test
	public void anAttachmentListGivesItsFirstItem() throws Exception {
		// Holds two items of different mime types in one list. receive yields only the first as
		// the message's attachment.
		AttachmentExtension list = new AttachmentExtension();
		list.setId("att1");
		list.setCount("2");
		list.getListItems().add(item(Image.mime_type, "upload/first.jpg", "jpg", "300"));
		list.getListItems().add(item(Voice.mime_type, "upload/second.amr", "amr", "20"));
		Image image = (Image) receive(list).getAttachment();
		assertEquals("upload/first.jpg", image.getNetBigImage());
		assertEquals("jpg", image.getSuffix());
		assertEquals("300", image.getBigImageSize());
		// Only filename1 is set on each item, so the image has no small-image URL.
		assertNull(image.getNetSmallImage());
	}

	/**
	 * Builds a list item with just the mime type, first file name, suffix and size set.
	 */
	private static AttachmentExtensionItem item(String mime, String file, String suffix, String size) {
		AttachmentExtensionItem item = new AttachmentExtensionItem();
		item.setMinetype(mime);
		item.setFilename1(file);
		item.setSuffix(suffix);
		item.setFilesize(size);
		return item;
	}

	/** Writes a chat message carrying ext, parses it as Smack's reader does and hands it to MessageListener. */
	private ImMsg receive(PacketExtension ext) throws Exception {
		// Addressed to the logged-in account from wire2's phone resource, as a message from
		// another user arrives.
		Message sent = new Message(me, Message.Type.chat);
		sent.setFrom("wire2@im.example/phone");
		sent.setPacketID("wire-" + (++ids));
		// The body is only an encoded empty byte array, so everything the assertions read comes
		// from the extension.
		sent.setBody(Base64.encodeToString("".getBytes(), Base64.DEFAULT));
		sent.addExtension(ext);
		XmlPullParser parser = new MXParser();
		// With namespaces processed, the parser reports each element's namespace, which Smack uses
		// to pick the provider registered for an extension.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(sent.toXML()));
		// Moves the parser onto the message start tag, where parseMessage expects to begin.
		parser.next();
		new MessageListener().processPacket(PacketParserUtils.parseMessage(parser));
		ImMsg got = received.next();
		// Matching packet IDs prove that the ImMsg taken is the one from this stanza, not one left
		// over from an earlier call.
		assertEquals(sent.getPacketID(), got.getPacketId());
		return got;
	}
}
