/*
 * Drives the app's chat, group and contact screens under Robolectric, with a stub IM server and a
 * second Smack client standing in for a colleague's phone. Each test registers fresh enterprise
 * accounts, logs in through the real login screen and starts CoreService from the intent that
 * screen sends. It then clicks through the screens and checks what reaches the peer, or what the
 * app shows for what the peer sends. Screens are not launched by Robolectric itself: each helper
 * reads the intent an activity started and builds the next activity from it, and results are
 * handed back with receiveResult. The shared state is the peer connection and the running service,
 * both torn down after every test.
 */
package com.fenvatia.imdemo.ui;

import static com.fenvatia.testsupport.PeerPhone.decode;
import static com.fenvatia.testsupport.PeerPhone.encode;
import static com.fenvatia.testsupport.Screens.findList;
import static com.fenvatia.testsupport.Screens.logOut;
import static com.fenvatia.testsupport.Screens.longPress;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.text;
import static com.fenvatia.testsupport.Screens.touch;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.ftp.FtpManager;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.GroupController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ChatController;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.ReceiveImMsgListener;
import com.fenvatia.im.controller.Image;
import com.fenvatia.im.controller.MyLocation;
import com.fenvatia.im.model.DeleteRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.im.model.LocationExtension;
import com.fenvatia.im.model.UpdateRoomExtension;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.util.filebrowser.BAFileBrowser;
import com.fenvatia.testsupport.PeerPhone;
import com.fenvatia.testsupport.ReceivedImMsgs;
import com.fenvatia.testsupport.Screens;
import com.fenvatia.testsupport.StubServerTest;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The chat and group screens from the program's start, against the stub IM server (the colleagues'
 * phones are plain Smack clients): a colleague picked from MainActivity's contacts, a text sent to
 * it and its reply shown in the conversation; a place sent from the map; a picture from the
 * gallery, a camera photo and a file sent over FTP, the picture and the file downloaded and opened
 * on the colleague's phone; a file whose upload fails stays in the chat; messages the colleague
 * sends back to back; a group chat started from the add menu and spoken in; the group's info
 * screen and a rename; the rules on empty text, a single member and group names; the chats tab
 * for a colleague's message and for messages that waited at login; a stranger's friend request
 * opened from its notification; the roster after a refresh; a common contact; a deleted group.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends StubServerTest {
	/**
	 * The second phone, logged in as a colleague's account; tests set it only once the app is
	 * logged in, and may replace it when the app changes account.
	 */
	private PeerPhone peer;
	/**
	 * The CoreService that logIn builds from the login screen's start request; logIn destroys any
	 * earlier one so only one runs.
	 */
	private ServiceController<CoreService> service;

	@Before
	public void setUp() throws Exception {
		// the phone's SD card: mounted, and the one the app found when it first started in this JVM
		// (IMApplication and BAFileBrowser keep its path in static fields; Robolectric gives each
		// test a new one)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// IMApplication.PROJECT_DIR is a child of the storage root, so pointing the storage
		// directory at its parent puts the app's directory back on this test's SD card.
		ShadowEnvironment.setExternalStorageDirectory(new File(IMApplication.PROJECT_DIR).getParentFile().toPath());
	}

	/**
	 * Each step is guarded or unconditional so a test that failed early still leaves no service,
	 * no app login and no open peer for the next test.
	 */
	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		// Called even when no login happened, since IMManager is a singleton shared by every test
		// in the JVM.
		IMManager.getImManager().loginOut();
		if (peer != null)
			peer.close();
	}

	@Test
	public void textToAColleagueAndItsReplyShowInTheChat() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "聊天公司", colleague, "小王");
		// Accounts are named "<phone>#<admin phone>": with admin A and colleague C, the app logs
		// in as A#A and the colleague is C#A, whose full JID is C#A@domain.
		String me = admin + "#" + admin, other = colleague + "#" + admin;
		// the contacts tab: the colleague's row opens its card, whose button opens the chat
		ChatActivity chat = openChat(logIn(admin, "secret1"), "小王");
		// The chat is keyed by the colleague's full JID, not by the nickname shown in its title.
		assertEquals(other + "@" + server.domain(), chat.getIntent().getStringExtra("user"));
		assertEquals("小王", ((TextView) chat.findViewById(R.id.user)).getText().toString());

		// Connected only after the chat is open, so the first message it reads is the one sent
		// below.
		peer = new PeerPhone(server, other, "secret2");
		type(chat, R.id.msg_text, "下午三点开会");
		touch(chat.findViewById(R.id.send_text));
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg);
		// The sent text joins the list at once, before the peer has it, so the count is one here.
		assertEquals(1, messages.getAdapter().getCount());
		// waitForPeer keeps asking the peer until a chat message arrives, so the send is checked
		// on the wire, not only on screen.
		Message got = waitForPeer(Message.Type.chat);
		assertEquals(me, StringUtils.parseName(got.getFrom()));
		assertEquals("下午三点开会", decode(got.getBody()));

		// Addressed to the app's bare JID, as a colleague's client would send it.
		Message answer = new Message(me + "@" + server.domain(), Message.Type.chat);
		answer.setBody(encode("好的，准时到"));
		peer.send(answer);
		waitFor("the reply in the list", () -> messages.getAdapter().getCount() == 2);
		// Item 0 is the app's own text, so the reply is the second item.
		ImMsg reply = (ImMsg) messages.getAdapter().getItem(1);
		assertEquals("好的，准时到", reply.getBody());
		assertEquals(other + "@" + server.domain(), reply.getUser());

		// a group renamed elsewhere leaves this one-to-one chat as it is
		List<ImMsg> heard = new CopyOnWriteArrayList<>();
		// A listener on the same controller tells the test when the room-rename message has been
		// handled, so the title check below is not made too early.
		ChatController.getChatController().addReceiveImMsgListener(new ReceiveImMsgListener() {
			public void processImMsg(ImMsg imMsg) {
				heard.add(imMsg);
			}

			public void processReplyImMsg() {
			}
		});
		Message renamed = new Message(me + "@" + server.domain(), Message.Type.chat);
		renamed.addExtension(new UpdateRoomExtension("别的群"));
		peer.send(renamed);
		waitFor("the rename heard", () -> !heard.isEmpty());
		// Runs any work the handler posted to the main thread before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小王", ((TextView) chat.findViewById(R.id.user)).getText().toString());
	}

	@Test
	public void placeFromTheMapGoesToTheColleague() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "地图公司", colleague, "小赵");
		String other = colleague + "#" + admin;
		// the phone's position, picked up by the location listener as LocationSharedService starts it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Stopping and starting the listener again makes it start after the fix was set, so it can
		// pick that fix up.
		BaiduLocationController.getinstance().stopListener();
		BaiduLocationController.getinstance().startListener();
		ChatActivity chat = openChat(logIn(admin, "secret1"), "小赵");
		// The map screen builds its address from this position, so it must exist before the map
		// opens.
		waitFor("the position", () -> BaiduLocationController.getinstance().getLocation() != null);

		peer = new PeerPhone(server, other, "secret2");
		chat.findViewById(R.id.type_select_btn).performClick();
		chat.findViewById(R.id.type_location_btn).performClick();
		// nextStarted gives the intent the chat started; the map activity is then built from it by
		// hand.
		Intent toMap = nextStarted(chat, ShowMapActivity.class);
		ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, toMap).setup().get();
		assertEquals("北纬31.230400 东经121.473700", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
		map.findViewById(R.id.map_send).performClick();
		assertTrue(map.isFinishing());
		// Hands the map's result back to the chat as its activity result, which is what sends the
		// place.
		shadowOf(chat).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		Message got = waitForPeer(Message.Type.chat);
		assertEquals(chat.getString(R.string.type_location), decode(got.getBody()));
		// The place travels as an extension named "location" in the "message:location" namespace,
		// with the body only naming the message type.
		MyLocation place = ((LocationExtension) got.getExtension("location", "message:location")).getLocation();
		assertEquals(31.2304, place.getLatitude(), 1e-9);
		assertEquals(121.4737, place.getLongitude(), 1e-9);
		assertEquals("北纬31.230400 东经121.473700", place.getPlaceName());
		// The sender's own list holds the one location message.
		assertEquals(1, ((ListView) chat.findViewById(R.id.lv_msg)).getAdapter().getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureAndFileReachTheColleagueWhoOpensThem() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "附件公司", colleague, "小周");
		String me = admin + "#" + admin, other = colleague + "#" + admin;
		ChatActivity chat = openChat(logIn(admin, "secret1"), "小周");
		peer = new PeerPhone(server, other, "secret2");

		// a picture from the gallery (the chooser answers with its media Uri), uploaded and sent
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		// A small 40 by 30 bitmap filled red, saved once as the gallery's photo and once as the
		// camera's.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		save(picture, photo);
		// Registered under the media store's authority, so queries the app makes on media Uris
		// reach this provider.
		Gallery gallery = Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY).get();
		Uri picked = gallery.add(photo);
		chat.findViewById(R.id.type_select_btn).performClick();
		chat.findViewById(R.id.type_img_btn).performClick();
		// In the picture dialog the view with this id leads to the gallery, as the chooser action
		// asserted next shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_logout_current_account).performClick();
		Intent toGallery = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, toGallery.getAction());
		// The chooser answers with the media Uri; the app resolves it to a path through the
		// Gallery's query.
		shadowOf(chat).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(picked));
		Message gotPicture = waitForPeer(Message.Type.chat);
		assertEquals(chat.getString(R.string.type_image), decode(gotPicture.getBody()));

		// a photo from the camera, which writes it where it was told to
		chat.findViewById(R.id.type_select_btn).performClick();
		chat.findViewById(R.id.type_img_btn).performClick();
		// The other option in the same dialog starts the camera.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_close_enter_cc).performClick();
		Intent toCamera = shadowOf(chat).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
		// The camera writes to the Uri the app put in EXTRA_OUTPUT; Gallery.file maps either a
		// file Uri or one of its own content Uris to the path.
		save(picture, gallery.file((Uri) toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		// A camera returns no data intent, so the app must use the file it named itself.
		shadowOf(chat).receiveResult(toCamera, Activity.RESULT_OK, null);
		assertEquals(chat.getString(R.string.type_image), decode(waitForPeer(Message.Type.chat).getBody()));

		// a file from the file browser, uploaded and sent
		sendFile(chat, "周报.txt", "本周完成三项任务");
		Message gotFile = waitForPeer(Message.Type.chat);
		assertEquals(chat.getString(R.string.type_file), decode(gotFile.getBody()));

		// The app holds one account at a time: it logs out and in as the colleague, and the two
		// messages come to it as they came to the colleague's client (from the admin's account).
		logOut();
		// The app now uses the colleague's account, so the peer on that account is closed and a
		// new one takes the admin's account.
		peer.close();
		// On the colleague's side the admin appears in the contacts under the enterprise's name.
		ChatActivity chat2 = openChat(logIn(colleague, "secret2"), "附件公司");
		ListView messages = (ListView) chat2.findViewById(R.id.lv_msg);
		peer = new PeerPhone(server, me, "secret1");
		// Each captured message is rebuilt with its body and every extension, now addressed to the
		// colleague, so the app receives what the colleague's client received.
		for (Message m : new Message[] { gotPicture, gotFile }) {
			Message again = new Message(other + "@" + server.domain(), Message.Type.chat);
			again.setBody(m.getBody());
			for (PacketExtension e : m.getExtensions())
				again.addExtension(e);
			peer.send(again);
		}
		// the picture downloads by itself and opens
		waitFor("the picture downloaded", () -> status(messages, Image.class) == 9);
		clickContent(messages, Image.class);
		PhotoView photoView = Robolectric.buildActivity(PhotoView.class, nextStarted(chat2, PhotoView.class)).setup().get();
		assertFalse(photoView.isFinishing());
		// The bytes PhotoView was given at its "path" extra must equal those of the photo.jpg
		// under the app's attachment directory.
		assertArrayEquals(Files.readAllBytes(new File(IMApplication.PROJECT_ATT_DIR, "photo.jpg").toPath()),
				Files.readAllBytes(new File(photoView.getIntent().getStringExtra("path")).toPath()));

		// the file downloads on a tap, once confirmed, and opens unzipped
		clickContent(messages, com.fenvatia.im.controller.File.class);
		// A first tap on the file asks for confirmation; only the confirm starts the download.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
		waitFor("the file downloaded", () -> status(messages, com.fenvatia.im.controller.File.class) == 9);
		// Tapping again once downloaded opens the file with a view intent.
		clickContent(messages, com.fenvatia.im.controller.File.class);
		Intent open = shadowOf(chat2).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The opened file keeps the sent name and its UTF-8 text, so the round trip over FTP did
		// not change it.
		File opened = new File(open.getData().getPath());
		assertEquals("周报.txt", opened.getName());
		assertEquals("本周完成三项任务", new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileThatFailsToUploadStaysInTheChat() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "断网公司", colleague, "小孙");
		ChatActivity chat = openChat(logIn(admin, "secret1"), "小孙");
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg);
		type(chat, R.id.msg_text, "清单随后发");
		touch(chat.findViewById(R.id.send_text));
		// Waits until the text has a packet id, so it was really sent before the FTP port is
		// changed below.
		waitFor("the text sent", () -> ((ImMsg) messages.getAdapter().getItem(0)).getPacketId() != null);

		// nothing answers on the FTP port: the file is never sent and has no packet id
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// FtpManager.serverPort is static, so this points every later upload in the process at
			// the dead port.
			FtpManager.serverPort = gone.getLocalPort();
		}
		sendFile(chat, "清单.txt", "纸张两箱");
		// The label names the status the file message reaches when its upload fails.
		waitFor("the failed upload", () -> status(messages, com.fenvatia.im.controller.File.class) == 7);
		assertEquals(chat.getString(R.string.chat_activity_upload_file_fail), ShadowToast.getTextOfLatestToast());
		// Both the text and the failed file stay listed.
		assertEquals(2, messages.getAdapter().getCount());
	}

	@Test
	public void twelveMessagesSentBackToBackAreAllStored() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "连发公司", colleague, "小钱");
		String me = admin + "#" + admin, other = colleague + "#" + admin;
		openChat(logIn(admin, "secret1"), "小钱");
		peer = new PeerPhone(server, other, "secret2");
		List<String> sent = new ArrayList<String>();
		// The plain texts are kept to compare with what is stored; only the encoded form goes on
		// the wire.
		for (int i = 1; i <= 12; i++) {
			Message m = new Message(me + "@" + server.domain(), Message.Type.chat);
			sent.add("第" + i + "条");
			m.setBody(encode("第" + i + "条"));
			peer.send(m);
		}
		String jid = other + "@" + server.domain();
		// Polls the database count, since the twelve messages are stored as they arrive, not all
		// at once.
		waitFor("twelve messages stored", () -> CoreDBProvider.getInstance().queryMsgCount(jid) >= 12);
		List<String> stored = new ArrayList<String>();
		for (ImMsg m : CoreDBProvider.getInstance().queryMsg(jid, 0, 20))
			stored.add(m.getBody());
		// Sorting both lists compares them whatever order they were stored in; a duplicate or a
		// lost message still changes the list and fails the equality.
		Collections.sort(sent);
		Collections.sort(stored);
		assertEquals(sent, stored);
	}

	@Test
	public void groupChatStartedFromMainReachesItsMembers() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		MainActivity main = logInWithWangAndLi(admin, wang, li, "群聊公司");
		// The peer is 小王's account, one of the two members chosen below.
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");

		Intent toGroup = startGroup(main, "周会", "小王", "小李");
		// The group's room id travels in the "groupid" extra of the intent that opens its chat.
		String roomId = toGroup.getStringExtra("groupid");

		// Each member is invited by a one-to-one chat message whose joinRoom extension carries the
		// room id and the group's display name.
		JoinRoomExtension invite = (JoinRoomExtension) waitForPeer(Message.Type.chat).getExtension("joinRoom", "im:joinRoom");
		assertEquals(roomId, invite.getRoomName());
		assertEquals("周会", invite.getNaturalName());
		// the room's first message names the members (a set, in no fixed order)
		String joined = decode(waitForPeer(Message.Type.groupchat).getBody());
		assertTrue(joined, joined.equals("小王;小李;" + main.getString(R.string.wcreate_group_activity_join_group))
				|| joined.equals("小李;小王;" + main.getString(R.string.wcreate_group_activity_join_group)));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toGroup).setup().get();
		assertEquals("周会", ((TextView) chat.findViewById(R.id.user)).getText().toString());
		type(chat, R.id.msg_text, "明早九点碰头");
		touch(chat.findViewById(R.id.send_text));
		Message said = waitForPeer(Message.Type.groupchat);
		assertEquals(roomId + "@conference." + server.domain(), StringUtils.parseBareAddress(said.getFrom()));
		assertEquals("明早九点碰头", decode(said.getBody()));

		// MainActivity's sessions list the new group, and reopen its chat
		ListView sessions = (ListView) main.findViewById(R.id.lv_sessions);
		waitFor("the group's session", () -> sessions.getAdapter().getCount() == 1);
		// getView with no view to reuse builds a fresh row from the adapter's current data, with
		// no layout pass needed.
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("周会", ((TextView) row.findViewById(R.id.tx2)).getText().toString());
		row.findViewById(R.id.session_item).performClick();
		Intent again = nextStarted(main, ChatActivity.class);
		// The session row reopens the chat as a group on the same room id.
		assertTrue(again.getBooleanExtra("isGroup", false));
		assertEquals(roomId, again.getStringExtra("groupid"));
	}

	@Test
	public void groupInfoShowsTheMembersAndRenamesTheGroup() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		MainActivity main = logInWithWangAndLi(admin, wang, li, "改名公司");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, startGroup(main, "项目组", "小王", "小李"))
				.setup().get();
		String roomId = chat.getIntent().getStringExtra("groupid");
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");

		// The group-settings button opens the info screen for this room.
		chat.findViewById(R.id.btn_group_set).performClick();
		Intent toInfo = nextStarted(chat, GroupInfoActivity.class);
		assertEquals(roomId, toInfo.getStringExtra("groupid"));
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, toInfo).setup().get();
		GridView members = (GridView) info.findViewById(R.id.gv_group_member);
		// The member grid's adapter is set only once the member list has loaded, so the test waits
		// for it.
		waitFor("the members", () -> members.getAdapter() != null);
		TextView groupName = (TextView) info.findViewById(R.id.tv_group_name);
		assertEquals("项目组", groupName.getText().toString());
		// the two members, the owner (us) and the add-member cell
		assertEquals(4, members.getAdapter().getCount());
		assertEquals(info.getString(R.string.delete_chat_room),
				((TextView) info.findViewById(R.id.btn_delete_group)).getText().toString());

		info.findViewById(R.id.rl_btn_group_name).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.et_dialog)).setText("项目二组");
		rename.findViewById(R.id.tv_dialog_confirm).performClick();
		// The name label changes once the rename has gone through.
		waitFor("the new name", () -> "项目二组".equals(groupName.getText().toString()));
		// The new name is also kept in the local chat room store under the room id.
		assertEquals("项目二组", IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(roomId).getGroupName());
		// the member hears of it in the room (after the room's earlier messages)
		UpdateRoomExtension told = null;
		// Reads room messages in order until one carries the rename extension, or until peer.next
		// gives null; earlier room messages such as the joining note are skipped.
		for (Message m; told == null && (m = peer.next(Message.Type.groupchat)) != null;)
			told = (UpdateRoomExtension) m.getExtension("updateRoomname", "im:updateRoomname");
		assertNotNull(told);
		assertEquals("项目二组", told.getUpdateRoomname());
	}

	@Test
	public void emptyTextOneMemberAndBadGroupNames() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		MainActivity main = logInWithWangAndLi(admin, wang, li, "规则公司");

		// an empty text is refused with a note and nothing joins the conversation
		ChatActivity chat = openChat(main, "小王");
		// Touching send with nothing typed.
		touch(chat.findViewById(R.id.send_text));
		assertEquals(chat.getString(R.string.chat_activity_content_null),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The refused text adds nothing to the conversation.
		assertEquals(0, ((ListView) chat.findViewById(R.id.lv_msg)).getAdapter().getCount());

		// one member chosen: the plain chat with that colleague, no group
		SponsorGroupChatActivity sponsor = openSponsor(main);
		ListView friends = (ListView) sponsor.findViewById(R.id.lv_friends);
		pick(friends, "小王");
		sponsor.findViewById(R.id.btn_ok).performClick();
		Intent direct = nextStarted(sponsor, ChatActivity.class);
		// Defaults to true, so a missing extra fails the check rather than passing it.
		assertFalse(direct.getBooleanExtra("isGroup", true));
		// With one member chosen the chat is the colleague's one-to-one chat, keyed by the
		// colleague's full JID.
		assertEquals(wang + "#" + admin + "@" + server.domain(), direct.getStringExtra("user"));
		assertEquals("小王", direct.getStringExtra("name"));

		// two members: group names with markup characters or over 14 characters are refused
		sponsor = openSponsor(main);
		friends = (ListView) sponsor.findViewById(R.id.lv_friends);
		pick(friends, "小王");
		pick(friends, "小李");
		// Each pair is a name and the toast it should raise; the second name is 15 characters, one
		// over the limit of 14.
		for (String[] bad : new String[][] { { "周会<上午>", sponsor.getString(R.string.wcreate_group_name_invalid) },
				{ "一二三四五六七八九十一二三四五",
						sponsor.getString(R.string.wcreate_group_activity_groupname_over_limit) } }) {
			sponsor.findViewById(R.id.btn_ok).performClick();
			Dialog askName = ShadowDialog.getLatestDialog();
			((EditText) askName.findViewById(R.id.et_dialog)).setText(bad[0]);
			askName.findViewById(R.id.tv_dialog_confirm).performClick();
			// Lets posted and delayed main-thread work run so the toast has been shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
			// No chat starts for a refused name.
			assertNull(shadowOf(sponsor).getNextStartedActivity());
		}
	}

	@Test
	public void colleaguesMessageShowsInTheChatsTabAndOpensTheChat() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "会话公司", colleague, "小王");
		String other = colleague + "#" + admin + "@" + server.domain();
		MainActivity main = logIn(admin, "secret1");
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		// Waits for the contacts to load so the incoming message can be matched to the colleague's
		// nickname.
		waitFor("the colleague in the contacts", () -> rowNamed(friends, "小王") != null);

		peer = new PeerPhone(server, colleague + "#" + admin, "secret2");
		Message hello = new Message(admin + "#" + admin + "@" + server.domain(), Message.Type.chat);
		hello.setBody(encode("在吗"));
		peer.send(hello);
		ListView sessions = (ListView) main.findViewById(R.id.lv_sessions);
		waitFor("the colleague's session", () -> sessions.getAdapter().getCount() == 1);
		View row = sessions.getAdapter().getView(0, null, sessions);
		// The session shows the nickname with its unread count in brackets, one here.
		assertEquals("小王(1)", ((TextView) row.findViewById(R.id.tx2)).getText().toString());
		// The row's second text is the last message's body.
		assertEquals("在吗", ((TextView) row.findViewById(R.id.tx3)).getText().toString());
		row.findViewById(R.id.session_item).performClick();
		Intent toChat = nextStarted(main, ChatActivity.class);
		assertEquals(other, toChat.getStringExtra("user"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		assertEquals("小王", ((TextView) chat.findViewById(R.id.user)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg);
		waitFor("the message in the chat", () -> messages.getAdapter().getCount() == 1);
		assertEquals("在吗", ((ImMsg) messages.getAdapter().getItem(0)).getBody());

		// being removed from some group leaves this chat open
		ReceivedImMsgs received = new ReceivedImMsgs();
		IMManager.getImManager().getChatController().addReceiveImMsgListener(received);
		Message removed = new Message(admin + "#" + admin + "@" + server.domain(), Message.Type.chat);
		// An empty body with a delete-room extension for an unrelated room.
		removed.setBody("");
		removed.addExtension(new DeleteRoomExtension("room1", "别的群"));
		peer.send(removed);
		// Once the app has handled the delete-room message, the one-to-one chat must still be
		// open.
		assertNotNull(received.next().getDeleteRoomExtension());
		assertFalse(chat.isFinishing());
	}

	@Test
	public void messagesWaitingAtLoginMakeTheirSession() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "离线公司", colleague, "小王");
		// The colleague sends before the admin logs in, so the server holds both messages for the
		// admin.
		peer = new PeerPhone(server, colleague + "#" + admin, "secret2");
		for (String text : new String[] { "在吗", "回个话" }) {
			Message m = new Message(admin + "#" + admin + "@" + server.domain(), Message.Type.chat);
			m.setBody(encode(text));
			peer.send(m);
		}
		MainActivity main = logIn(admin, "secret1");
		ListView sessions = (ListView) main.findViewById(R.id.lv_sessions);
		// Both waiting messages count as unread in one session.
		waitFor("the colleague's session with both unread", () -> rowNamed(sessions, "小王(2)") != null);
		// One session only, not one per message.
		assertEquals(1, sessions.getAdapter().getCount());
	}

	@Test
	public void friendRequestFromAStrangerOpensItsChatFromTheNotification() throws Exception {
		String admin = newPhone(), stranger = newPhone();
		registerEnt(admin, "secret1", "请求公司");
		registerEnt(stranger, "secret9", "别家公司");
		// The stranger is the admin of its own enterprise, so its account is stranger#stranger.
		String from = stranger + "#" + stranger + "@" + server.domain();
		MainActivity main = logIn(admin, "secret1");

		peer = new PeerPhone(server, stranger + "#" + stranger, "secret9");
		Message ask = new Message(admin + "#" + admin + "@" + server.domain(), Message.Type.chat);
		ask.setBody("");
		// A verification extension of the ask type, naming the stranger and its full JID.
		ask.addExtension(new VerifyExtension("", stranger, "", from, VerifyExtension.VERIFY_TYPE_ASK));
		peer.send(ask);
		ShadowNotificationManager notices = shadowOf(
				(NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor("the request's notification", () -> notices.size() == 1);
		// The notification's pending intent holds the intent a tap would deliver.
		Intent tap = shadowOf(notices.getAllNotifications().get(0).contentIntent).getSavedIntent();
		new Instrumentation().callActivityOnNewIntent(main, tap); // MainActivity is singleTask
		// Delivering that intent makes MainActivity start the chat with the stranger.
		Intent toChat = nextStarted(main, ChatActivity.class);
		assertEquals(from, toChat.getStringExtra("user"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg);
		// status gives -1 only when no message carries a VerifyExtension, so this waits for the
		// request to show in the chat.
		waitFor("the request in the chat", () -> status(messages, VerifyExtension.class) != -1);
	}

	@Test
	public void rosterNamesStayRightAfterARefresh() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		MainActivity main = logInWithWangAndLi(admin, wang, li, "刷新公司");
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		waitFor("the colleagues in the contacts", () -> rowNamed(friends, "小王") != null && rowNamed(friends, "小李") != null);

		// a contact's "subscribed" presence makes the app reconcile its roster with the enterprise's members
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");
		// A subscribed presence addressed to the admin's account.
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(admin + "#" + admin + "@" + server.domain());
		// MainActivity shows one refresh dialog at a time: the login's own refresh closes first
		waitFor("the login's refresh", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		// Remembered so the next wait can tell a new dialog from this one.
		Dialog before = ShadowDialog.getLatestDialog();
		// Sent raw on the peer's connection, since it is a presence and not a chat message.
		peer.connection.sendPacket(subscribed);
		// The refresh is done when a new dialog has been shown and closed again.
		waitFor("the refresh", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(rowNamed(friends, "小王"));
		assertNotNull(rowNamed(friends, "小李"));
	}

	@Test
	public void markingACommonContactSucceeds() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "常用公司", colleague, "小王");
		PersonDetailActivity card = openCard(logIn(admin, "secret1"), "小王");
		// The email field shows the loading text until the card's details arrive.
		waitFor("the card's details", () -> !card.getString(R.string.loading_11).equals(text(card, R.id.tv_detail_activity_email)));
		assertEquals(card.getString(R.string.set_common_contact), text(card, R.id.btn_set_common_contact));

		touch(card.findViewById(R.id.btn_set_common_contact));
		waitFor("the common contact", () -> card.getString(R.string.cancel_common_contact).equals(text(card, R.id.btn_set_common_contact)));
		// The failure toast must not be the latest one shown.
		assertFalse(card.getString(R.string.set_common_contact_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownerDeletingAGroupTellsTheMembers() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		MainActivity main = logInWithWangAndLi(admin, wang, li, "删群公司");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, startGroup(main, "临时组", "小王", "小李"))
				.setup().get();
		String roomId = chat.getIntent().getStringExtra("groupid");
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");

		chat.findViewById(R.id.btn_group_set).performClick();
		GroupInfoActivity info = Robolectric
				.buildActivity(GroupInfoActivity.class, nextStarted(chat, GroupInfoActivity.class)).setup().get();
		GridView members = (GridView) info.findViewById(R.id.gv_group_member);
		waitFor("the members", () -> members.getAdapter() != null);
		info.findViewById(R.id.btn_delete_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
		// The info screen finishes once the group is deleted.
		waitFor("the group deleted", info::isFinishing);
		// The room is gone from the local store as well.
		assertNull(IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(roomId));

		DeleteRoomExtension told = null;
		// Reads chat messages until one carries the deleteRoom extension or peer.next gives null.
		for (Message m; told == null && (m = peer.next(Message.Type.chat)) != null;)
			told = (DeleteRoomExtension) m.getExtension("deleteRoom", "im:deleteRoom");
		assertNotNull(told);
		assertEquals(roomId, told.getRoomName());
	}

	@Test
	public void longPressedMemberIsRemovedFromTheGroup() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		logInWithWangAndLi(admin, wang, li, "成员公司");
		GroupController groups = IMManager.getImManager().getGroupController();
		// addGroup returns the new group's id, used as a string from here on.
		String id = String.valueOf(groups.addGroup("项目组"));
		// The call reports one member added.
		assertEquals(1, groups.addGroupMember(id, wang + "#" + admin));
		GroupChat group = new GroupChat(); // the group as the app keeps it
		group.setGroupId(id);
		// The settings screen finds the group in MainActivity's static map under the same id, so
		// it is put there before the screen starts.
		MainActivity.groupMap.put(id, group);
		GroupSettingActivity setting = Robolectric.buildActivity(GroupSettingActivity.class,
				new Intent().putExtra("groupid", id).putExtra("groupName", "项目组")).setup().get();
		ListView members = (ListView) setting.findViewById(R.id.lv_groupMember);
		// Waits for a laid-out child, not just the adapter count, since the long press needs a
		// real view.
		waitFor("the member", () -> members.getChildCount() == 1);

		// longPress gives the list of the context menu that opens; its first item removes the
		// member.
		ListView menu = longPress(members.getChildAt(0));
		assertEquals(setting.getString(R.string.main_activity_del_member), menu.getAdapter().getItem(0).toString());
		menu.performItemClick(null, 0, 0);
		// The member is removed from the stored group, which the test reads back.
		waitFor("the member removed", () -> groups.queryGroupMember(id).isEmpty());
	}

	@Test
	public void groupListCreatesWithChosenMembersAndRenamesOnLongPress() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		logInWithWangAndLi(admin, wang, li, "群列表公司");
		CreateGroupActivity list = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		list.findViewById(R.id.add_members).performClick();
		Intent toChooser = nextStarted(list, ChooseFriendsActivity.class);
		ChooseFriendsActivity chooser = Robolectric.buildActivity(ChooseFriendsActivity.class, toChooser).setup().get();
		pick((ListView) chooser.findViewById(R.id.lv_friends), "小王");
		chooser.findViewById(R.id.btn_ok).performClick();
		// The chooser's result carries the picked colleague back to the group list.
		shadowOf(list).receiveResult(toChooser, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		type(list, R.id.et_group_name, "周报组");
		list.findViewById(R.id.btn_create_group).performClick();
		ListView groups = (ListView) list.findViewById(R.id.lv_group);
		// A one-element array so the lambda can record the row it found.
		int[] row = { -1 };
		waitFor("the new group's row", () -> (row[0] = position(groups, R.id.group_name, "周报组")) >= 0
				&& groups.getChildAt(row[0]) != null);
		String id = ((GroupChat) groups.getAdapter().getItem(row[0])).getGroupId();
		GroupController controller = IMManager.getImManager().getGroupController();
		assertEquals("小王", controller.queryGroupMember(id).get(0).getName());

		ListView menu = longPress(groups.getChildAt(row[0]));
		// The menu's second item is delete-and-exit; the first, clicked next, opens the rename
		// dialog.
		assertEquals(list.getString(R.string.delete_and_exit), menu.getAdapter().getItem(1).toString());
		menu.performItemClick(null, 0, 0);
		android.app.AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText("月报组");
		rename.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The renamed group keeps its place in the list.
		waitFor("the new name", () -> position(groups, R.id.group_name, "月报组") == row[0]);
	}

	@Test
	public void closedFriendChooserStopsListening() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerWithColleague(admin, "选人公司", colleague, "小王");
		logIn(admin, "secret1");
		ActivityController<ChooseFriendsActivity> chooser = Robolectric.buildActivity(ChooseFriendsActivity.class).setup();
		// The friend controller's listener list, read by reflection since the test checks who is
		// registered.
		List<?> listeners = ReflectionHelpers.getField(IMManager.getImManager().getFriendController(), "friendListeners");
		// The chooser registers itself as a listener once set up.
		waitFor("the chooser listening", () -> listeners.contains(chooser.get()));
		chooser.pause().stop().destroy();
		// Checked at once after destroy, so the chooser must have removed itself during its
		// lifecycle calls.
		assertFalse(listeners.contains(chooser.get()));
	}

	// ---- the program's start and what a user does ----

	/** The colleague's row in MainActivity's contacts, its card, and the card's send-message button. */
	private ChatActivity openChat(MainActivity main, String name) throws Exception {
		// The card's send-message button starts the chat, built here from the intent the card
		// started.
		PersonDetailActivity card = openCard(main, name);
		touch(card.findViewById(R.id.btn_send_msg));
		return Robolectric.buildActivity(ChatActivity.class, nextStarted(card, ChatActivity.class)).setup().get();
	}

	/** The colleague's row in MainActivity's contacts and the card it opens. */
	private static PersonDetailActivity openCard(MainActivity main, String name) throws Exception {
		// Switches MainActivity to the contacts tab before looking for the row.
		main.findViewById(R.id.ll_main_contact).performClick();
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		// The roster loads after login, so the row may not be there yet.
		waitFor("the colleague in the contacts", () -> rowNamed(friends, name) != null);
		rowNamed(friends, name).findViewById(R.id.friend_item).performClick();
		return Robolectric.buildActivity(PersonDetailActivity.class, nextStarted(main, PersonDetailActivity.class))
				.setup().get();
	}

	/** Registers the enterprise of admin (password secret1) with the colleague (password secret2) nicknamed so. */
	private void registerWithColleague(String admin, String company, String colleague, String nick) throws Exception {
		// The admin registers the enterprise and then adds the colleague as a member under the
		// nickname.
		registerEnt(admin, "secret1", company);
		addMember(admin, "secret1", colleague, "secret2", nick, "");
	}

	/** The same with the colleagues 小王 (wang, secret2) and 小李 (li, secret3); logs in as admin. */
	private MainActivity logInWithWangAndLi(String admin, String wang, String li, String company) throws Exception {
		// Both colleagues are members of the same enterprise, so the admin sees both in the
		// contacts.
		registerWithColleague(admin, company, wang, "小王");
		addMember(admin, "secret1", li, "secret3", "小李", "");
		return logIn(admin, "secret1");
	}

	/**
	 * Logs in on the login screen from the launcher, and runs CoreService as the login screen then
	 * starts it, in place of the one before: it goes online, receives the messages and keeps the
	 * sessions.
	 */
	private MainActivity logIn(String user, String password) throws Exception {
		// The shared helper drives the launcher and login screens up to MainActivity.
		MainActivity main = Screens.logIn(user, password);
		// Any service from an earlier login in the same test is stopped first.
		if (service != null)
			service.destroy();
		service = null;
		Application app = RuntimeEnvironment.getApplication();
		// Drains every service start the app asked for, so none is left over; only the first
		// CoreService request is built and started.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (CoreService.class.getName().equals(i.getComponent().getClassName()) && service == null)
				service = Robolectric.buildService(CoreService.class, i).create().startCommand(0, 1);
		// The login screen must have asked for CoreService.
		assertNotNull(service);
		return main;
	}

	/** The add menu's group chat entry: picks the members, names the group; the intent that opens its chat. */
	private static Intent startGroup(MainActivity main, String groupName, String... members) throws Exception {
		SponsorGroupChatActivity sponsor = openSponsor(main);
		ListView friends = (ListView) sponsor.findViewById(R.id.lv_friends);
		for (String name : members)
			pick(friends, name);
		sponsor.findViewById(R.id.btn_ok).performClick();
		// Choosing two or more members opens a name dialog before the group is made.
		Dialog askName = ShadowDialog.getLatestDialog();
		((EditText) askName.findViewById(R.id.et_dialog)).setText(groupName);
		askName.findViewById(R.id.tv_dialog_confirm).performClick();
		Intent[] next = new Intent[1];
		// The group is made off the main thread, so the test polls until the sponsor screen starts
		// the chat.
		waitFor("the group chat", () -> (next[0] = shadowOf(sponsor).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("isGroup", false));
		return next[0];
	}

	/** The add menu's group chat entry. */
	private static SponsorGroupChatActivity openSponsor(MainActivity main) {
		main.findViewById(R.id.add).performClick();
		// The add button shows a popup menu; its group chat entry opens the sponsor screen.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.layout_groupchat).performClick();
		return Robolectric.buildActivity(SponsorGroupChatActivity.class, nextStarted(main, SponsorGroupChatActivity.class))
				.setup().get();
	}

	/** Ticks a colleague in the member list, once the list shows it. */
	private static void pick(ListView friends, String name) throws Exception {
		// The list fills as the roster loads, so the name is awaited first.
		waitFor(name + " in the list", () -> position(friends, name) >= 0);
		int pos = position(friends, name);
		// Clicks with a freshly built row view, at the position the name was found.
		friends.performItemClick(friends.getAdapter().getView(pos, null, friends), pos, pos);
	}

	/** The list position of the row showing this name (R.id.name), or -1. */
	private static int position(ListView list, String name) {
		return position(list, R.id.name, name);
	}

	/** The list position of the row whose TextView with the id shows this text, or -1. */
	private static int position(ListView list, int id, String name) {
		// Builds each row from the adapter, so rows off screen or not yet laid out are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(id);
			// Rows without that view are skipped rather than failing.
			if (label != null && name.equals(label.getText().toString()))
				return i;
		}
		return -1;
	}

	/** The status of the (one) message in the chat list whose attachment is of this type, or -1. */
	private static int status(ListView list, Class<?> attachment) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Returns the first matching message's status, which suffices since each test sends
			// one attachment of each type.
			ImMsg m = (ImMsg) list.getAdapter().getItem(i);
			if (attachment.isInstance(m.getAttachment()))
				return m.getStatus();
		}
		return -1;
	}

	/** Taps the bubble of the message whose attachment is of this type, as the list shows it. */
	private static void clickContent(ListView list, Class<?> attachment) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (attachment.isInstance(((ImMsg) list.getAdapter().getItem(i)).getAttachment())) {
				// Builds the row and clicks its content view, as a tap on the bubble would.
				list.getAdapter().getView(i, null, list).findViewById(R.id.chat_form_content).performClick();
				return;
			}
		}
		// Fails the test when no such message is listed.
		throw new AssertionError("no " + attachment.getSimpleName() + " in the chat");
	}

	/** Picks a new file with this name and text in the file browser, from the chat's attachment bar. */
	private static void sendFile(ChatActivity chat, String name, String text) throws Exception {
		// Written at the storage root, where the file browser's list is expected to show it.
		Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(),
				text.getBytes(StandardCharsets.UTF_8));
		chat.findViewById(R.id.type_select_btn).performClick();
		chat.findViewById(R.id.type_file_btn).performClick();
		Intent toFiles = nextStarted(chat, BAFileBrowser.class);
		BAFileBrowser browser = Robolectric.buildActivity(BAFileBrowser.class, toFiles).setup().get();
		// The browser's list is found by searching its window's views.
		ListView files = findList(browser.getWindow().getDecorView());
		int pos = position(files, R.id.file_browser_text, name);
		// Clicking the file ends the browser with the file as its result.
		files.performItemClick(files.getAdapter().getView(pos, null, files), pos, pos);
		// Passes that result back to the chat, which then uploads and sends the file.
		shadowOf(chat).receiveResult(toFiles, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
	}

	/** Writes the picture as a JPEG file, as a camera or the gallery holds it. */
	private static void save(Bitmap picture, File file) throws Exception {
		// Makes the picture's folder, such as DCIM, when it is not there yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The phone's media store: each file scanned into it gets a content Uri whose _data is its path. */
	public static class Gallery extends ContentProvider {
		/**
		 * The id in each content Uri is the path's index plus one.
		 */
		private final List<String> paths = new ArrayList<String>();

		Uri add(File file) {
			paths.add(file.getAbsolutePath());
			// The second file added gets .../media/2.
			return Uri.parse("content://media/external/images/media/" + paths.size());
		}

		/** The file a content Uri of this store, or a file Uri, stands for. */
		File file(Uri uri) {
			if ("file".equals(uri.getScheme()))
				return new File(uri.getPath());
			// Takes the Uri's last segment as the id: .../media/2 maps to the second path added.
			return new File(paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with the single column the app reads, the file's path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		/** "scan_file", as Android asks when it hands a camera a file Uri to write to. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// The path arrives as arg; the new content Uri goes back under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri here is a JPEG picture.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The app does not write to this store, so insert, delete and update change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Message waitForPeer(Message.Type type) throws Exception {
		// A one-element array so the lambda can keep the message it read.
		Message[] got = new Message[1];
		// Each poll takes the peer's next message of the type, if any has come.
		waitFor("the message at the other phone", () -> (got[0] = peer.next(type)) != null);
		return got[0];
	}

	/**
	 * Matches the row's tx2 text exactly, so in the sessions list a name with an unread count like
	 * "小王(2)" must be given in full.
	 */
	private static View rowNamed(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tx2)).getText().toString()))
				return row;
		}
		// Null when no row shows the name yet, which the waits above poll on.
		return null;
	}
}
