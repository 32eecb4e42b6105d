/*
 * Drives the customer screens in Robolectric against the stub server, going from login through the
 * contacts list to the customer list, the add form, the detail, the group manager and the share
 * screen. Each test logs in with a fresh enterprise through logInWithCard, which also stores its
 * phone in me, and then opens the customer list with openMyConsumers. Each later screen is built
 * from the intent the previous one started. Results are handed back with receiveResult because
 * every screen is built on its own. Checks read both the widgets and the server copy through
 * ConsumerController, and slow steps are polled with waitFor for at most TIMEOUT_MILLIS.
 */
package com.fenvatia.imdemo.ui.consumer;

import static com.fenvatia.testsupport.Screens.findText;
import static com.fenvatia.testsupport.Screens.launchLogin;
import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.logOut;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.ui.ForwardingActivity;
import com.fenvatia.ocr.business_card.ACamera;
import com.fenvatia.testsupport.PeerPhone;
import com.fenvatia.testsupport.Screens;
import com.fenvatia.testsupport.StubServerTest;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.jivesoftware.smack.packet.Message;

/**
 * Customers from the program's start, against the stub server: log in with a bound namecard account,
 * open my customers from the contacts list, add one by hand, see it in the list and its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumerScreensTest extends StubServerTest {
	/**
	 * Gives the card photo random pixel colours, so its JPEG bytes carry varied content into the
	 * byte-for-byte comparison.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Bounds every waitFor, the login, and the polling of the peer for the shared message.
	 */
	private static final long TIMEOUT_MILLIS = 10000;

	/** the enterprise (and its administrator's phone) logInWithCard registered */
	private String me;
	/**
	 * Opened only by the share test and null in the others, which is why tearDown checks it before
	 * closing.
	 */
	private PeerPhone peer;

	@After
	public void tearDown() {
		// Ends the app's IM session after each test, since each test logs in again with a new
		// account.
		IMManager.getImManager().loginOut();
		if (peer != null)
			peer.close();
	}

	@Test
	public void addCustomerByHandShowsInListAndDetail() throws Exception {
		MainActivity main = logInWithCard();
		MyConsumerMainActivity consumers = openMyConsumers(main);
		// A freshly registered enterprise has no customers, so the no-data text is the first thing
		// the list shows.
		waitFor("the empty list", () -> consumers.findViewById(R.id.tv_consumer_no_data).getVisibility() == View.VISIBLE);

		consumers.findViewById(R.id.ll_add_consumer).performClick();
		// The add button opens a dialog menu, and chooseMenuItem picks the entry from the latest
		// dialog by its text.
		chooseMenuItem(consumers.getString(R.string.manual));
		Intent toAdd = nextStarted(consumers, AddConsumerActivity.class);
		// Building from the started intent gives the form the same extras the list sent with it.
		AddConsumerActivity add = Robolectric.buildActivity(AddConsumerActivity.class, toAdd).setup().get();
		// the form takes what the intent brings half a second after it opens
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		type(add, R.id.et_name, "张三");
		type(add, R.id.et_cell_phone, "13812345678");
		type(add, R.id.et_company, "甲乙科技");
		add.findViewById(R.id.btn_create_consumer).performClick();
		// Saving goes through the server, so the screen finishing is polled for instead of checked
		// at once.
		waitFor("the customer to be saved", add::isFinishing);
		assertEquals(add.getString(R.string.create_consumer_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The list was built separately, so it sees the new customer only after the add screen's
		// code and data are passed to it here.
		shadowOf(consumers).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		ListView list = (ListView) consumers.findViewById(R.id.lv_consumer);
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A null convertView makes the adapter render a fresh row whose widgets can be read.
		View row = list.getAdapter().getView(0, null, list);
		TextView name = (TextView) row.findViewById(R.id.tv_tag_name);
		assertEquals("张三", name.getText().toString());
		assertEquals(View.GONE, consumers.findViewById(R.id.tv_consumer_no_data).getVisibility());

		name.performClick();
		MyConsumerDetailActivity detail = Robolectric
				.buildActivity(MyConsumerDetailActivity.class, nextStarted(consumers, MyConsumerDetailActivity.class))
				.setup().get();
		assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_consumer_name)).getText().toString());

		// the server holds it too
		List<MoaContact> onServer = ConsumerController.getInstance(detail).getCustList(0, 0, null, "false");
		assertEquals(1, onServer.size());
		assertEquals("张三", onServer.get(0).getName());
		// The mobile list must hold exactly the typed number and nothing else.
		assertEquals(Arrays.asList("13812345678"), onServer.get(0).getMobileList());

		// another account on this phone finds none of them among its unfiled customers
		logOut();
		// logInWithCard registers another enterprise and overwrites me.
		MyConsumerMainActivity theirs = openMyConsumers(logInWithCard());
		theirs.findViewById(R.id.consumerTv).performClick();
		// The filter entries sit in the popup that the consumerTv tap opens, not in the activity's
		// own layout.
		ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_doc_label);
		// Position 1 is clicked below, so at least two entries must have loaded before the click.
		waitFor("the filters", () -> entries.getAdapter() != null && entries.getAdapter().getCount() > 1);
		entries.performItemClick(null, 1, 1);
		// With that filter applied, the second account's list shows the no-data text.
		assertEquals(View.VISIBLE, theirs.findViewById(R.id.tv_consumer_no_data).getVisibility());
	}

	@Test
	public void customerWithoutANameIsNotSent() throws Exception {
		MainActivity main = logInWithCard();
		MyConsumerMainActivity consumers = openMyConsumers(main);
		consumers.findViewById(R.id.ll_add_consumer).performClick();
		chooseMenuItem(consumers.getString(R.string.manual));
		AddConsumerActivity add = Robolectric
				.buildActivity(AddConsumerActivity.class, nextStarted(consumers, AddConsumerActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A name made only of spaces is treated as no name.
		type(add, R.id.et_name, "   ");
		type(add, R.id.et_cell_phone, "13812345678");
		add.findViewById(R.id.btn_create_consumer).performClick();
		// Gives the click's work time to run before the toast is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(add.getString(R.string.please_input_name), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		// Nothing reached the server for the rejected form.
		assertTrue(ConsumerController.getInstance(add).getCustList(0, 0, null, "false").isEmpty());
	}

	/** The group screen opens from the label popup of the customer list. */
	@Test
	public void groupsAreAddedRenamedAndRemoved() throws Exception {
		MyConsumerMainActivity consumers = openMyConsumers(logInWithCard());
		consumers.findViewById(R.id.consumerTv).performClick();
		ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_doc_label);
		String manage = consumers.getString(R.string.group_manage);
		// The manage entry is found by its text rather than by a fixed position, and the test
		// waits until it appears.
		waitFor("the group entry", () -> indexOf(entries, manage) >= 0);
		entries.performItemClick(null, indexOf(entries, manage), 0);
		MyConsumerGroupManageActivity groups = Robolectric
				.buildActivity(MyConsumerGroupManageActivity.class, nextStarted(consumers, MyConsumerGroupManageActivity.class))
				.setup().get();
		waitFor("no groups", () -> groups.findViewById(R.id.tv_no_group).getVisibility() == View.VISIBLE);
		ListView list = (ListView) groups.findViewById(R.id.lv_consumer_group);

		// too long a name is refused on the spot
		addGroup(groups, "很长很长的分组名");
		// The refusal happens before any request, so the server still has no groups.
		assertEquals(groups.getString(R.string.group_name_length_over_limit), ShadowToast.getTextOfLatestToast());
		assertTrue(ConsumerController.getInstance(groups).getConsumerGroups().isEmpty());

		// commas are dropped from the name
		addGroup(groups, "VIP,客户");
		// The list stays hidden while there are no groups, so its visibility is checked along with
		// the row count.
		waitFor("the group", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// The name typed as "VIP,客户" comes back as "VIP客户".
		assertEquals("VIP客户", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());

		row.findViewById(R.id.tv_edit).performClick();
		// The edit tap reuses the same kind of text dialog as adding does, now for the new name.
		android.app.Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.et_dialog)).setText("重点客户");
		rename.findViewById(R.id.tv_dialog_confirm).performClick();
		// The rename goes through the server, so row 0 is rendered again on each poll until its
		// name changes.
		waitFor("the new name", () -> "重点客户".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_name)).getText().toString()));
		assertEquals("重点客户", ConsumerController.getInstance(groups).getConsumerGroups().get(0).getGroupName());

		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_remove).performClick();
		// Removal asks for confirmation in a second dialog before anything is deleted.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
		waitFor("no groups again", () -> groups.findViewById(R.id.tv_no_group).getVisibility() == View.VISIBLE);
		assertTrue(ConsumerController.getInstance(groups).getConsumerGroups().isEmpty());

		// the caller is told that groups changed
		groups.findViewById(R.id.chatting_back_btn).performClick();
		assertEquals(300, shadowOf(groups).getResultCode());
	}

	/** A card photographed from the list: its image reaches the server and comes back unchanged. */
	@Test
	public void cardImageComesBackByteForByteAndShowsInTheDetail() throws Exception {
		MyConsumerMainActivity consumers = openMyConsumers(logInWithCard());
		File photo = new File(consumers.getCacheDir(), "card.jpg");
		// Writes a 320×200 picture of random pixels as a JPEG; sent keeps the exact bytes of the
		// file as it is before the upload.
		BufferedImage picture = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++)
			for (int y = 0; y < 200; y++)
				picture.setRGB(x, y, RANDOM.nextInt());
		ImageIO.write(picture, "jpg", photo);
		byte[] sent = Files.readAllBytes(photo.toPath());

		// the camera hands back the recognised card with its photo
		consumers.findViewById(R.id.ll_add_consumer).performClick();
		chooseMenuItem(consumers.getString(R.string.photo_regnize));
		Intent toCamera = nextStarted(consumers, ACamera.class);
		// The camera screen itself is not run; its result is faked with code 200 and a BizcardInfo
		// under the "BIZCARDINFO" extra.
		BizcardInfo card = new BizcardInfo();
		card.setName("王五");
		card.setImgPath(photo.getPath());
		shadowOf(consumers).receiveResult(toCamera, 200, new Intent().putExtra("BIZCARDINFO", card));
		AddConsumerActivity add = Robolectric
				.buildActivity(AddConsumerActivity.class, nextStarted(consumers, AddConsumerActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Nothing is typed here, so the save depends on what the card result brought into the
		// form.
		add.findViewById(R.id.btn_create_consumer).performClick();
		waitFor("the customer to be saved", add::isFinishing);
		// Deleting the local photo means the image shown later cannot come from this file; the
		// assert also confirms the file existed.
		assertTrue(photo.delete());

		// reloaded from the server, the detail's photo is fetched from there
		consumers.findViewById(R.id.ll_refresh).performClick();
		ListView list = (ListView) consumers.findViewById(R.id.lv_consumer);
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_tag_name)).performClick();
		MyConsumerDetailActivity detail = Robolectric
				.buildActivity(MyConsumerDetailActivity.class, nextStarted(consumers, MyConsumerDetailActivity.class))
				.setup().get();
		detail.findViewById(R.id.bt_check_photo).performClick();
		MyConsumerImageDetail image = Robolectric
				.buildActivity(MyConsumerImageDetail.class, nextStarted(detail, MyConsumerImageDetail.class)).setup()
				.get();
		// The edit-image view becoming visible marks the fetched photo as loaded.
		waitFor("the photo", () -> image.findViewById(R.id.div_edit_image).getVisibility() == View.VISIBLE);
		image.findViewById(R.id.ib_back_imagebtn).performClick();
		// The back tap reports the local path of the fetched image under "newImagePath".
		String fetched = shadowOf(image).getResultIntent().getStringExtra("newImagePath");
		// Byte-for-byte equality shows the image survived the round trip through the server
		// unchanged.
		assertArrayEquals(sent, Files.readAllBytes(new File(fetched).toPath()));
	}

	@Test
	public void customerSharedFromTheSearchRowReachesTheColleague() throws Exception {
		// The colleague's phone is needed before registration so that logInWithCard can add it as
		// a member.
		String colleague = newPhone();
		MainActivity main = logInWithCard(colleague);
		MoaContact customer = new MoaContact();
		customer.setName("赵六");
		// The customer is added directly through the controller, skipping the form.
		ConsumerController.getInstance(main).addCust(customer);
		// Waits until the friends list holds the colleague under the nickname 小王 that
		// logInWithCard gives it.
		waitFor("the colleague", () -> MainActivity.friendsInfos.stream().anyMatch(f -> "小王".equals(f.getName())));
		MyConsumerMainActivity consumers = openMyConsumers(main);
		ListView list = (ListView) consumers.findViewById(R.id.lv_consumer);
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A long click on the row opens the row menu that holds the share entry.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_tag_name).performLongClick();
		chooseMenuItem(consumers.getString(R.string.share_to_contacts));
		ForwardingActivity share = Robolectric
				.buildActivity(ForwardingActivity.class, nextStarted(consumers, ForwardingActivity.class)).setup().get();
		ListView found = (ListView) share.findViewById(R.id.lv_search_result);
		// An adapter on the search list means the contacts have loaded.
		waitFor("the contacts", () -> found.getAdapter() != null);
		// The peer logs in as colleague#enterprise-phone with the member password, and it is
		// connected before the share is sent.
		peer = new PeerPhone(server, colleague + "#" + me, "secret2");
		type(share, R.id.et_resend_search, "小王");
		// Searching 小王 narrows the contacts to that single colleague.
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		waitFor("the share", share::isFinishing);
		assertEquals(share.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());

		Message got = null;
		// Polls the peer for a chat message until one arrives or TIMEOUT_MILLIS passes.
		for (long end = System.currentTimeMillis() + TIMEOUT_MILLIS; got == null && System.currentTimeMillis() < end;)
			got = peer.next(Message.Type.chat);
		assertNotNull("nothing reached the colleague", got);
		// The card travels Base64-encoded in a vcardstring attribute of the message XML; the MIME
		// decoder below also accepts line breaks inside it.
		Matcher card = Pattern.compile("vcardstring='([^']*)'").matcher(got.toXML());
		assertTrue(got.toXML(), card.find());
		String vcard = new String(Base64.getMimeDecoder().decode(card.group(1)), StandardCharsets.UTF_8);
		// The decoded vCard's FN field must carry the customer's name.
		assertTrue(vcard, vcard.contains("FN:赵六"));
	}

	/**
	 * Taps add, fills the name dialog's field and confirms; the caller then checks the toast or
	 * waits for the list.
	 */
	private static void addGroup(MyConsumerGroupManageActivity groups, String name) {
		groups.findViewById(R.id.ll_add_consumer).performClick();
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_dialog)).setText(name);
		ask.findViewById(R.id.tv_dialog_confirm).performClick();
	}

	/**
	 * Matches adapter items against the text with equals, so it finds only items that are that
	 * exact string; it returns -1 when nothing matches or the list is empty.
	 */
	private static int indexOf(ListView list, String item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i)))
				return i;
		return -1;
	}

	/**
	 * Clicks the first entry of the latest dialog's menu list whose item equals the text, passing
	 * its position as the id, and fails the test if no entry matches.
	 */
	private static void chooseMenuItem(String item) {
		android.app.Dialog menu = ShadowDialog.getLatestDialog();
		assertNotNull(menu);
		ListView items = (ListView) menu.findViewById(R.id.lv_dialog_menue_list);
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (item.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(null, i, i);
				return;
			}
		fail("no menu item " + item);
	}

	// ---- the program's start and what a user does ----

	/**
	 * Registers an enterprise with a bound namecard account (and the colleagues given, nicknamed 小王,
	 * password secret2) and logs in with the card.
	 */
	private MainActivity logInWithCard(String... colleagues) throws Exception {
		// Each call registers a new enterprise; me keeps its phone because the share test builds
		// the peer's login from it.
		String phone = me = newPhone();
		registerEntWithCard(phone, "客户公司");
		// Each colleague is added as a member by the administrator (password secret1) with member
		// password secret2.
		for (String colleague : colleagues)
			addMember(phone, "secret1", colleague, "secret2", "小王", "");

		// The namecard account is "card" followed by the phone, with password cardpw.
		return logIn(launchLogin(), "card" + phone, "cardpw", TIMEOUT_MILLIS);
	}

	/** Taps "my customers" in the contacts list of the main screen. */
	private static MyConsumerMainActivity openMyConsumers(MainActivity main) throws Exception {
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		String name = main.getString(R.string.my_consumer);
		// The one-element arrays let the polling lambdas hand the found row and intent out.
		View[] row = new View[1];
		waitFor("the contacts list", () -> {
			ListAdapter a = friends.getAdapter();
			// Renders each row and searches it for the my-customers text, since the row's position
			// in the list is not fixed.
			for (int i = 0; i < a.getCount(); i++) {
				View v = a.getView(i, null, friends);
				TextView t = findText(v, name);
				if (t != null) {
					row[0] = v;
					return true;
				}
			}
			return false;
		});
		// the fixed rows take no tap within a second of the last one (of any list), so it is tapped
		// until it opens
		Intent[] next = new Intent[1];
		// Each poll taps again and stops once a started activity is recorded.
		waitFor("my customers", () -> {
			row[0].findViewById(R.id.friend_item).performClick();
			return (next[0] = shadowOf(main).getNextStartedActivity()) != null;
		});
		// Confirms that the screen the tap started is the customer list.
		assertEquals(MyConsumerMainActivity.class.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(MyConsumerMainActivity.class, next[0]).setup().get();
	}

	/** These screens are waited for TIMEOUT_MILLIS at most. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		Screens.waitFor(what, TIMEOUT_MILLIS, condition);
	}
}
