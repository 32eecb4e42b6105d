package com.fenvatia.imdemo.ui;

import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.text;
import static com.fenvatia.testsupport.Screens.touch;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.MyLocation;
import com.fenvatia.im.model.DeleteRoomExtension;
import com.fenvatia.im.model.JoinRoomExtension;
import com.fenvatia.im.model.LocationExtension;
import com.fenvatia.im.model.UpdateRoomExtension;
import com.fenvatia.im.model.VerifyExtension;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.testsupport.PeerPhone;
import com.fenvatia.testsupport.StubServers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Random;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The chat and group screens from the program's start, against the stub IM server (the colleagues'
 * phones are plain Smack clients): a colleague picked from MainActivity's contacts, a text sent to
 * it and its reply shown in the conversation; a place sent from the map; a group chat started
 * from the add menu and spoken in; the group's info screen and a rename; the rules on empty
 * text, a single member and group names; the chats tab for a colleague's message and a stranger's
 * friend request; the roster after a refresh; a common contact; a deleted group.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {
	private static final Random RANDOM = new Random();

	private StubServer server;
	private PeerPhone peer;
	private ServiceController<CoreService> service;

	@Before
	public void setUp() throws Exception {
		server = StubServers.start();
	}

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		IMManager.getImManager().loginOut();
		if (peer != null)
			peer.close();
	}

	@Test
	public void textToAColleagueAndItsReplyShowInTheChat() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerEnt(admin, "secret1", "聊天公司");
		addMember(admin, "secret1", colleague, "secret2", "小王");
		String me = admin + "#" + admin, other = colleague + "#" + admin;
		// the contacts tab: the colleague's row opens its card, whose button opens the chat
		ChatActivity chat = openChat(logIn(admin, "secret1"), "小王");
		assertEquals(other + "@" + server.domain(), chat.getIntent().getStringExtra("user"));
		assertEquals("小王", ((TextView) chat.findViewById(R.id.user)).getText().toString());

		peer = new PeerPhone(server, other, "secret2");
		type(chat, R.id.msg_text, "下午三点开会");
		touch(chat.findViewById(R.id.send_text));
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg);
		assertEquals(1, messages.getAdapter().getCount());
		Message got = waitForPeer(Message.Type.chat);
		assertEquals(me, StringUtils.parseName(got.getFrom()));
		assertEquals("下午三点开会", decode(got.getBody()));

		Message answer = new Message(me + "@" + server.domain(), Message.Type.chat);
		answer.setBody(encode("好的，准时到"));
		peer.send(answer);
		waitFor("the reply in the list", () -> messages.getAdapter().getCount() == 2);
		ImMsg reply = (ImMsg) messages.getAdapter().getItem(1);
		assertEquals("好的，准时到", reply.getBody());
		assertEquals(other + "@" + server.domain(), reply.getUser());
	}

	@Test
	public void placeFromTheMapGoesToTheColleague() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerEnt(admin, "secret1", "地图公司");
		addMember(admin, "secret1", colleague, "secret2", "小赵");
		String other = colleague + "#" + admin;
		// the phone's position, picked up by the location listener as LocationSharedService starts it
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		BaiduLocationController.getinstance().stopListener();
		BaiduLocationController.getinstance().startListener();
		ChatActivity chat = openChat(logIn(admin, "secret1"), "小赵");
		waitFor("the position", () -> BaiduLocationController.getinstance().getLocation() != null);

		peer = new PeerPhone(server, other, "secret2");
		chat.findViewById(R.id.type_select_btn).performClick();
		chat.findViewById(R.id.type_location_btn).performClick();
		Intent toMap = nextStarted(chat, ShowMapActivity.class);
		ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, toMap).setup().get();
		assertEquals("北纬31.230400 东经121.473700", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
		map.findViewById(R.id.map_send).performClick();
		assertTrue(map.isFinishing());
		shadowOf(chat).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		Message got = waitForPeer(Message.Type.chat);
		assertEquals(chat.getString(R.string.type_location), decode(got.getBody()));
		MyLocation place = ((LocationExtension) got.getExtension("location", "message:location")).getLocation();
		assertEquals(31.2304, place.getLatitude(), 1e-9);
		assertEquals(121.4737, place.getLongitude(), 1e-9);
		assertEquals("北纬31.230400 东经121.473700", place.getPlaceName());
		assertEquals(1, ((ListView) chat.findViewById(R.id.lv_msg)).getAdapter().getCount());
	}

	@Test
	public void groupChatStartedFromMainReachesItsMembers() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		registerEnt(admin, "secret1", "群聊公司");
		addMember(admin, "secret1", wang, "secret2", "小王");
		addMember(admin, "secret1", li, "secret3", "小李");
		MainActivity main = logIn(admin, "secret1");
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");

		Intent[] next = { startGroup(main, "周会", "小王", "小李") };
		String roomId = next[0].getStringExtra("groupid");

		JoinRoomExtension invite = (JoinRoomExtension) waitForPeer(Message.Type.chat).getExtension("joinRoom", "im:joinRoom");
		assertEquals(roomId, invite.getRoomName());
		assertEquals("周会", invite.getNaturalName());
		// the room's first message names the members (a set, in no fixed order)
		String joined = decode(waitForPeer(Message.Type.groupchat).getBody());
		assertTrue(joined, joined.equals("小王;小李;" + main.getString(R.string.wcreate_group_activity_join_group))
				|| joined.equals("小李;小王;" + main.getString(R.string.wcreate_group_activity_join_group)));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next[0]).setup().get();
		assertEquals("周会", ((TextView) chat.findViewById(R.id.user)).getText().toString());
		type(chat, R.id.msg_text, "明早九点碰头");
		touch(chat.findViewById(R.id.send_text));
		Message said = waitForPeer(Message.Type.groupchat);
		assertEquals(roomId + "@conference." + server.domain(), StringUtils.parseBareAddress(said.getFrom()));
		assertEquals("明早九点碰头", decode(said.getBody()));

		// MainActivity's sessions list the new group, and reopen its chat
		ListView sessions = (ListView) main.findViewById(R.id.lv_sessions);
		waitFor("the group's session", () -> sessions.getAdapter().getCount() == 1);
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("周会", ((TextView) row.findViewById(R.id.tx2)).getText().toString());
		row.findViewById(R.id.session_item).performClick();
		Intent again = nextStarted(main, ChatActivity.class);
		assertTrue(again.getBooleanExtra("isGroup", false));
		assertEquals(roomId, again.getStringExtra("groupid"));
	}

	@Test
	public void groupInfoShowsTheMembersAndRenamesTheGroup() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		registerEnt(admin, "secret1", "改名公司");
		addMember(admin, "secret1", wang, "secret2", "小王");
		addMember(admin, "secret1", li, "secret3", "小李");
		MainActivity main = logIn(admin, "secret1");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, startGroup(main, "项目组", "小王", "小李"))
				.setup().get();
		String roomId = chat.getIntent().getStringExtra("groupid");
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");

		chat.findViewById(R.id.btn_group_set).performClick();
		Intent toInfo = nextStarted(chat, GroupInfoActivity.class);
		assertEquals(roomId, toInfo.getStringExtra("groupid"));
		GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class, toInfo).setup().get();
		GridView members = (GridView) info.findViewById(R.id.gv_group_member);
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
		waitFor("the new name", () -> "项目二组".equals(groupName.getText().toString()));
		assertEquals("项目二组", IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(roomId).getGroupName());
		// the member hears of it in the room (after the room's earlier messages)
		UpdateRoomExtension told = null;
		for (Message m; told == null && (m = peer.next(Message.Type.groupchat)) != null;)
			told = (UpdateRoomExtension) m.getExtension("updateRoomname", "im:updateRoomname");
		assertNotNull(told);
		assertEquals("项目二组", told.getUpdateRoomname());
	}

	@Test
	public void emptyTextOneMemberAndBadGroupNames() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		registerEnt(admin, "secret1", "规则公司");
		addMember(admin, "secret1", wang, "secret2", "小王");
		addMember(admin, "secret1", li, "secret3", "小李");
		MainActivity main = logIn(admin, "secret1");

		// an empty text is refused with a note and nothing joins the conversation
		ChatActivity chat = openChat(main, "小王");
		touch(chat.findViewById(R.id.send_text));
		assertEquals(chat.getString(R.string.chat_activity_content_null),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, ((ListView) chat.findViewById(R.id.lv_msg)).getAdapter().getCount());

		// one member chosen: the plain chat with that colleague, no group
		SponsorGroupChatActivity sponsor = openSponsor(main);
		ListView friends = (ListView) sponsor.findViewById(R.id.lv_friends);
		pick(friends, "小王");
		sponsor.findViewById(R.id.btn_ok).performClick();
		Intent direct = nextStarted(sponsor, ChatActivity.class);
		assertFalse(direct.getBooleanExtra("isGroup", true));
		assertEquals(wang + "#" + admin + "@" + server.domain(), direct.getStringExtra("user"));
		assertEquals("小王", direct.getStringExtra("name"));

		// two members: group names with markup characters or over 14 characters are refused
		sponsor = openSponsor(main);
		friends = (ListView) sponsor.findViewById(R.id.lv_friends);
		pick(friends, "小王");
		pick(friends, "小李");
		for (String[] bad : new String[][] { { "周会<上午>", sponsor.getString(R.string.wcreate_group_name_invalid) },
				{ "一二三四五六七八九十一二三四五",
						sponsor.getString(R.string.wcreate_group_activity_groupname_over_limit) } }) {
			sponsor.findViewById(R.id.btn_ok).performClick();
			Dialog askName = ShadowDialog.getLatestDialog();
			((EditText) askName.findViewById(R.id.et_dialog)).setText(bad[0]);
			askName.findViewById(R.id.tv_dialog_confirm).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(bad[1], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(sponsor).getNextStartedActivity());
		}
	}

	@Test
	public void colleaguesMessageShowsInTheChatsTabAndOpensTheChat() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerEnt(admin, "secret1", "会话公司");
		addMember(admin, "secret1", colleague, "secret2", "小王");
		String other = colleague + "#" + admin + "@" + server.domain();
		MainActivity main = logIn(admin, "secret1");
		startCoreService();
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		waitFor("the colleague in the contacts", () -> rowNamed(friends, "小王") != null);

		peer = new PeerPhone(server, colleague + "#" + admin, "secret2");
		Message hello = new Message(admin + "#" + admin + "@" + server.domain(), Message.Type.chat);
		hello.setBody(encode("在吗"));
		peer.send(hello);
		ListView sessions = (ListView) main.findViewById(R.id.lv_sessions);
		waitFor("the colleague's session", () -> sessions.getAdapter().getCount() == 1);
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals("小王(1)", ((TextView) row.findViewById(R.id.tx2)).getText().toString());
		assertEquals("在吗", ((TextView) row.findViewById(R.id.tx3)).getText().toString());
		row.findViewById(R.id.session_item).performClick();
		Intent toChat = nextStarted(main, ChatActivity.class);
		assertEquals(other, toChat.getStringExtra("user"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
		assertEquals("小王", ((TextView) chat.findViewById(R.id.user)).getText().toString());
		ListView messages = (ListView) chat.findViewById(R.id.lv_msg);
		waitFor("the message in the chat", () -> messages.getAdapter().getCount() == 1);
		assertEquals("在吗", ((ImMsg) messages.getAdapter().getItem(0)).getBody());
	}

	@Test
	public void friendRequestFromAStrangerShowsInTheChatsTab() throws Exception {
		String admin = newPhone(), stranger = "s" + newPhone();
		registerEnt(admin, "secret1", "请求公司");
		server.addAccount(stranger, "secret9");
		MainActivity main = logIn(admin, "secret1");
		startCoreService();

		peer = new PeerPhone(server, stranger, "secret9");
		Message ask = new Message(admin + "#" + admin + "@" + server.domain(), Message.Type.chat);
		ask.setBody("");
		ask.addExtension(new VerifyExtension("", stranger, "", stranger + "@" + server.domain(),
				VerifyExtension.VERIFY_TYPE_ASK));
		peer.send(ask);
		ListView sessions = (ListView) main.findViewById(R.id.lv_sessions);
		waitFor("the request's session", () -> sessions.getAdapter().getCount() == 1);
		View row = sessions.getAdapter().getView(0, null, sessions);
		assertEquals(stranger + "(1)", ((TextView) row.findViewById(R.id.tx2)).getText().toString());
		row.findViewById(R.id.session_item).performClick();
		assertEquals(stranger + "@" + server.domain(), nextStarted(main, ChatActivity.class).getStringExtra("user"));
	}

	@Test
	public void rosterNamesStayRightAfterARefresh() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		registerEnt(admin, "secret1", "刷新公司");
		addMember(admin, "secret1", wang, "secret2", "小王");
		addMember(admin, "secret1", li, "secret3", "小李");
		MainActivity main = logIn(admin, "secret1");
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		waitFor("the colleagues in the contacts", () -> rowNamed(friends, "小王") != null && rowNamed(friends, "小李") != null);

		// a contact's "subscribed" presence makes the app reconcile its roster with the enterprise's members
		peer = new PeerPhone(server, wang + "#" + admin, "secret2");
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(admin + "#" + admin + "@" + server.domain());
		Dialog before = ShadowDialog.getLatestDialog();
		peer.connection.sendPacket(subscribed);
		waitFor("the refresh", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(rowNamed(friends, "小王"));
		assertNotNull(rowNamed(friends, "小李"));
	}

	@Test
	public void markingACommonContactSucceeds() throws Exception {
		String admin = newPhone(), colleague = newPhone();
		registerEnt(admin, "secret1", "常用公司");
		addMember(admin, "secret1", colleague, "secret2", "小王");
		PersonDetailActivity card = openCard(logIn(admin, "secret1"), "小王");
		waitFor("the card's details", () -> !card.getString(R.string.loading_11).equals(text(card, R.id.tv_detail_activity_email)));
		assertEquals(card.getString(R.string.set_common_contact), text(card, R.id.btn_set_common_contact));

		touch(card.findViewById(R.id.btn_set_common_contact));
		waitFor("the common contact", () -> card.getString(R.string.cancel_common_contact).equals(text(card, R.id.btn_set_common_contact)));
		assertFalse(card.getString(R.string.set_common_contact_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void ownerDeletingAGroupTellsTheMembers() throws Exception {
		String admin = newPhone(), wang = newPhone(), li = newPhone();
		registerEnt(admin, "secret1", "删群公司");
		addMember(admin, "secret1", wang, "secret2", "小王");
		addMember(admin, "secret1", li, "secret3", "小李");
		MainActivity main = logIn(admin, "secret1");
		startCoreService();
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
		waitFor("the group deleted", info::isFinishing);
		assertNull(IMManager.getImManager().getChatRoomController().queryChatRoomByRoomName(roomId).getGroupId());

		DeleteRoomExtension told = null;
		for (Message m; told == null && (m = peer.next(Message.Type.chat)) != null;)
			told = (DeleteRoomExtension) m.getExtension("deleteRoom", "im:deleteRoom");
		assertNotNull(told);
		assertEquals(roomId, told.getRoomName());
	}

	// ---- the program's start and what a user does ----

	/** The colleague's row in MainActivity's contacts, its card, and the card's send-message button. */
	private ChatActivity openChat(MainActivity main, String name) throws Exception {
		PersonDetailActivity card = openCard(main, name);
		touch(card.findViewById(R.id.btn_send_msg));
		return Robolectric.buildActivity(ChatActivity.class, nextStarted(card, ChatActivity.class)).setup().get();
	}

	/** The colleague's row in MainActivity's contacts and the card it opens. */
	private static PersonDetailActivity openCard(MainActivity main, String name) throws Exception {
		main.findViewById(R.id.ll_main_contact).performClick();
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		waitFor("the colleague in the contacts", () -> rowNamed(friends, name) != null);
		rowNamed(friends, name).findViewById(R.id.friend_item).performClick();
		return Robolectric.buildActivity(PersonDetailActivity.class, nextStarted(main, PersonDetailActivity.class))
				.setup().get();
	}

	/** CoreService as MainActivity starts it: it receives the messages and keeps the sessions. */
	private void startCoreService() {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (CoreService.class.getName().equals(i.getComponent().getClassName()) && service == null)
				service = Robolectric.buildService(CoreService.class, i).create().startCommand(0, 1);
		assertNotNull(service);
	}

	/** The add menu's group chat entry: picks the members, names the group; the intent that opens its chat. */
	private static Intent startGroup(MainActivity main, String groupName, String... members) throws Exception {
		SponsorGroupChatActivity sponsor = openSponsor(main);
		ListView friends = (ListView) sponsor.findViewById(R.id.lv_friends);
		for (String name : members)
			pick(friends, name);
		sponsor.findViewById(R.id.btn_ok).performClick();
		Dialog askName = ShadowDialog.getLatestDialog();
		((EditText) askName.findViewById(R.id.et_dialog)).setText(groupName);
		askName.findViewById(R.id.tv_dialog_confirm).performClick();
		Intent[] next = new Intent[1];
		waitFor("the group chat", () -> (next[0] = shadowOf(sponsor).getNextStartedActivity()) != null);
		assertEquals(ChatActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("isGroup", false));
		return next[0];
	}

	/** The add menu's group chat entry. */
	private static SponsorGroupChatActivity openSponsor(MainActivity main) {
		main.findViewById(R.id.add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.layout_groupchat).performClick();
		return Robolectric.buildActivity(SponsorGroupChatActivity.class, nextStarted(main, SponsorGroupChatActivity.class))
				.setup().get();
	}

	/** Ticks a colleague in the member list, once the list shows it. */
	private static void pick(ListView friends, String name) throws Exception {
		waitFor(name + " in the list", () -> position(friends, name) >= 0);
		int pos = position(friends, name);
		friends.performItemClick(friends.getAdapter().getView(pos, null, friends), pos, pos);
	}

	/** The list position of the row showing this name (R.id.name), or -1. */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if (label != null && name.equals(label.getText().toString()))
				return i;
		}
		return -1;
	}

	private Message waitForPeer(Message.Type type) throws Exception {
		Message[] got = new Message[1];
		waitFor("the message at the other phone", () -> (got[0] = peer.next(type)) != null);
		return got[0];
	}

	private static View rowNamed(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.tx2)).getText().toString()))
				return row;
		}
		return null;
	}

	private static String encode(String text) {
		return new String(Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
	}

	private static String decode(String body) {
		return new String(Base64.decode(body, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	// ---- accounts on the stub server, made the way the app makes them ----

	private static String newPhone() {
		return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	private void registerEnt(String phone, String password, String name) {
		EnterpriseController ec = EnterpriseController.getInstance();
		assertEquals(1, ec.genrateValidateNum(phone));
		assertEquals(1, ec.enterpriseReg(phone, password, name, "", phone, server.lastSmsCode(phone)));
	}

	private static void addMember(String ent, String entPassword, String user, String password, String nick)
			throws Exception {
		assertTrue(IMManager.getImManager().login(ent + "#" + ent, entPassword));
		EnterpriseStaff member = new EnterpriseStaff();
		member.setUserId(user);
		member.setPassWord(password);
		member.setNickName(nick);
		member.setEMail("");
		assertEquals(1, EnterpriseController.getInstance()
				.enterpriseAddList(ent + "#" + ent, entPassword, Collections.singletonList(member)).getSuccesscount());
		IMManager.getImManager().loginOut();
	}
}
