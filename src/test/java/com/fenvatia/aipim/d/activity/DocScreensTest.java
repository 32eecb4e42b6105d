/*
 * Drives the document screens under Robolectric against the server that StubServerTest runs, with
 * the test itself playing a second device of the same namecard account. Each test first has a
 * Device post a label and/or document over the XML API, then logs the app in through the login
 * screen, opens the documents screen and syncs it through the 更多 popup. The helpers sync, openDocs
 * and titles act as the user, while label, doc, tag, encode and value build and read the XML
 * bodies. A Device keeps the label and document sync times from each answer, so its next sync
 * sends the times its last one returned.
 */
package com.fenvatia.aipim.d.activity;

import static com.fenvatia.testsupport.Screens.launchLogin;
import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.findText;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.other.MD52;
import com.fenvatia.entcc.R;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.testsupport.Screens;
import com.fenvatia.testsupport.StubServerTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Documents from the program's start, against the stub server: 文档 → 更多 → 同步 brings what another
 * device of the same namecard account uploaded and sends what was edited here; a manager reads a
 * subordinate's documents. The other device is the test, posting the sync requests as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class DocScreensTest extends StubServerTest {
	@Test
	public void documentAndLabelFromAnotherDeviceArriveBySync() throws Exception {
		// The namecard login is "card" plus a fresh phone number; the app logs in with it and the
		// Device sends it as loginid, both with password cardpw.
		String phone = newPhone(), card = "card" + phone;
		registerEntWithCard(phone, "文档公司");
		// The label gets cid 5 and the document cid 7 with labelIds "5", so the uploaded document
		// is filed under that label.
		new Device(card).sync(label(5, "合同"), doc(7, "报价单", "5"));

		MyDocMainActivity docs = openDocs(logIn(launchLogin(), card, "cardpw"));
		sync(docs);
		// doc names the photo tablet plus its cid plus .jpg, so cid 7 gives tablet7.jpg; the file
		// existing shows the sync fetched and saved the image.
		assertTrue("the image is fetched from the path the server gave", new File(App.getImagePath("tablet7.jpg")).isFile());
		// The list is read only after leaving the sync view through its back button.
		docs.findViewById(R.id.d_sync_back_btn).performClick();
		waitFor("the document in the list", () -> titles(docs).contains("报价单"));

		// opened again, the documents screen lists the label, and the document under it
		MyDocMainActivity again = Robolectric.buildActivity(MyDocMainActivity.class).setup().get();
		// Tapping the label name opens a popup; the latest popup window's lv_doc_label list holds
		// the labels to choose from.
		again.findViewById(R.id.tv_label_name).performClick();
		ListView labels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_doc_label);
		// Every row is built with a null convertView and searched for 合同; if several rows match,
		// at ends on the last one, and it stays -1 if none does.
		int at = -1;
		for (int i = 0; i < labels.getAdapter().getCount(); i++)
			if (findText(labels.getAdapter().getView(i, null, labels), "合同") != null)
				at = i;
		assertNotEquals("the label 合同 in the label list", -1, at);
		shadowOf(labels).performItemClick(at);
		// Both conditions must hold together: the label bar shows 合同 and the filtered list still
		// shows the document.
		waitFor("the document under its label", () -> "合同".equals(Screens.text(again, R.id.tv_label_name))
				&& titles(again).contains("报价单"));
	}

	@Test
	public void titleEditedOnThePhoneReachesTheServerOnTheNextSync() throws Exception {
		String phone = newPhone(), card = "card" + phone;
		registerEntWithCard(phone, "文档公司");
		Device tablet = new Device(card);
		// The tablet's first sync uploads no label and one document with empty labelIds, so it is
		// not filed under any label.
		tablet.sync(null, doc(7, "报价单", ""));

		MyDocMainActivity docs = openDocs(logIn(launchLogin(), card, "cardpw"));
		sync(docs);
		docs.findViewById(R.id.d_sync_back_btn).performClick();
		ListView list = (ListView) docs.findViewById(R.id.lv_my_doc);
		waitFor("the document in the list", () -> titles(docs).contains("报价单"));

		// the row's menu: 重命名
		list.getAdapter().getView(0, null, list).findViewById(R.id.d_doc_drop).performClick();
		// Row 0 is the only document; its drop button is clicked first, then the rename button on
		// a freshly built row 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.d_doc_rename_btn).performClick();
		// The rename dialog is taken as the latest dialog shown.
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.new_groupname)).setText("报价单二");
		rename.findViewById(R.id.d_sync_confirm_btn).performClick();
		// titles joins all titles, so contains is a substring test; waiting for 报价单二 cannot be met
		// by the old title 报价单.
		waitFor("the new title", () -> titles(docs).contains("报价单二"));

		// The phone's second sync uploads the renamed document.
		sync(docs);
		// The tablet syncs again with the times kept from its first sync, uploading nothing;
		// docStart's answer is where changed documents come back.
		String changed = tablet.sync(null, null);
		// cid 7 is the tablet's own id for the document it uploaded, so the change comes back
		// under it.
		assertTrue(changed, changed.contains("<cid>7</cid>"));
		// filetitle travels Base64-encoded, as doc sends it, so it is decoded before comparing.
		assertEquals("报价单二", decode(value(changed, "filetitle")));
	}

	@Test
	public void managerOpensASubordinatesDocumentListAndADocument() throws Exception {
		String phone = newPhone(), boss = "card" + phone;
		registerEntWithCard(phone, "文档公司");
		// The member's namecard login is "card" plus member plus phone, kept apart from the boss's
		// "card" plus phone.
		String member = "xiaowang", card = "card" + member + phone;
		addMember(phone, "secret1", member, "secret2", "小王", "");
		// The member's login member#phone is bound to that namecard account, which then uploads
		// the labelled document as its own device.
		bind(member + "#" + phone, "secret2", card);
		new Device(card).sync(label(5, "合同"), doc(7, "报价单", "5"));

		MyDocMainActivity docs = openDocs(logIn(launchLogin(), boss, "cardpw"));
		docs.findViewById(R.id.btn_my_underling_doc).performClick();
		// nextStarted gives the intent the documents screen started, so the subordinate screen is
		// built from it.
		MyUnderlingActivity underlings = Robolectric
				.buildActivity(MyUnderlingActivity.class, nextStarted(docs, MyUnderlingActivity.class)).setup().get();
		ExpandableListView people = (ExpandableListView) underlings.findViewById(R.id.lv_my_underling);
		// A one-element array lets the waitFor lambda hand out the row it found, since a captured
		// local must be effectively final.
		View[] row = new View[1];
		// Child 0 of group 0 must exist and show 小王; the adapter is null until the list has
		// loaded.
		waitFor("the subordinate", () -> people.getExpandableListAdapter() != null
				&& findText(row[0] = people.getExpandableListAdapter().getChildView(0, 0, true, null, people), "小王") != null);
		row[0].performClick();

		MyUnderlingDocActivity theirs = Robolectric.buildActivity(MyUnderlingDocActivity.class,
				nextStarted(underlings, MyUnderlingDocActivity.class)).setup().get();
		ListView list = (ListView) theirs.findViewById(R.id.lv_my_underling_doc);
		View[] doc = new View[1];
		// Stops on the first row showing 报价单, leaving doc[0] on that row; an adapter still null
		// counts as not loaded yet.
		waitFor("the subordinate's document", () -> {
			ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++)
				if (findText(doc[0] = a.getView(i, null, list), "报价单") != null)
					return true;
			return false;
		});
		doc[0].findViewById(R.id.d_underling_doc_list_item).performClick();

		MyUnderlingDocDetailActivity detail = Robolectric.buildActivity(MyUnderlingDocDetailActivity.class,
				nextStarted(theirs, MyUnderlingDocDetailActivity.class)).setup().get();
		// The detail screen fills in after loading; the title is waited for, then content and
		// label are read.
		waitFor("the document", () -> "报价单".equals(Screens.text(detail, R.id.doc_edit_title)));
		// 单价 is the r6 text that doc uploaded.
		assertEquals("单价", Screens.text(detail, R.id.doc_edit_content));
		assertEquals("合同", Screens.text(detail, R.id.doc_tv_label));
	}

	// ---- what the user does ----

	/** 更多 → 同步 → 开始同步, until the sync is over; it must not fail. */
	private static void sync(MyDocMainActivity docs) throws Exception {
		// 更多 opens a popup; its ll_btn_sync switches the screen to the sync view, where d_sync_btn
		// starts the sync.
		docs.findViewById(R.id.more_linearlayout).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.ll_btn_sync).performClick();
		docs.findViewById(R.id.d_sync_btn).performClick();
		// isSync is static and must already be set right after the click; the wait then lasts
		// until it is cleared.
		assertTrue(MyDocMainActivity.isSync);
		waitFor("the sync", () -> !MyDocMainActivity.isSync);
		// If no toast was shown the latest toast text is null, which also passes.
		assertNotEquals(docs.getString(R.string.main_Synchronization_failed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the documents screen from the main screen and returns it once loaded.
	 */
	private static MyDocMainActivity openDocs(MainActivity main) throws Exception {
		main.findViewById(R.id.ll_btn_docs_matter).performClick();
		MyDocMainActivity docs = Robolectric
				.buildActivity(MyDocMainActivity.class, nextStarted(main, MyDocMainActivity.class)).setup().get();
		// Either the empty view or the list becoming visible counts as loaded, so an account
		// without documents also returns.
		waitFor("the documents", () -> docs.findViewById(R.id.ll_no_docs).getVisibility() == View.VISIBLE
				|| docs.findViewById(R.id.lv_my_doc).getVisibility() == View.VISIBLE);
		return docs;
	}

	private static String titles(MyDocMainActivity docs) {
		ListView list = (ListView) docs.findViewById(R.id.lv_my_doc);
		StringBuilder b = new StringBuilder();
		// the last row is the list's footer
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount() - 1; i++)
			b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.d_doc_title)).getText())
					.append('\n');
		return b.toString();
	}

	// ---- the other device ----

	/** Another device of a namecard account, posting the sync requests as the app's SrvDocSyncAPI does. */
	private final class Device {
		/**
		 * Both sync times start at 0 for a device that has never synced.
		 */
		private final String card;
		private long labelTime, docTime;
		private String session;

		Device(String card) {
			this.card = card;
		}

		/** One sync uploading the label and the document given (either may be null); docStart's answer. */
		String sync(String label, String doc) throws IOException {
			// Clearing session first makes labelStart go without a sessionid; its answer's
			// sessionid is then added to every later post of this sync.
			session = null;
			session = value(post("scanfile.labelStart", tag("synctime", labelTime)), "sessionid");
			// A null label still sends an empty labels element.
			post("scanfile.labelSync", "<labels>" + (label == null ? "" : label) + "</labels>");
			labelTime = Long.parseLong(value(post("scanfile.labelMapping", ""), "synctime"));
			// Only page 1 of docStart's answer is asked for and kept as the return value.
			String changed = post("scanfile.docStart", tag("synctime", docTime) + tag("page", 1));
			// A document upload must answer with a mapping element, otherwise the test fails here.
			if (doc != null)
				assertTrue(post("scanfile.docUpload", doc).contains("<mapping>"));
			docTime = Long.parseLong(value(post("scanfile.docFinish", ""), "synctime"));
			return changed;
		}

		private String post(String action, String params) throws IOException {
			// Every request starts with GroupApi.getVerify for the action, then the login id and
			// the uppercase MD5 of cardpw.
			StringBuffer body = GroupApi.getVerify(action).append(tag("loginid", card))
					.append(tag("password", MD52.getMD5("cardpw").toUpperCase()));
			if (session != null)
				body.append(tag("sessionid", session));
			body.append(params);
			// Posts to the server's SrvXMLAPI on its HTTP port; setDoOutput makes the request a
			// POST.
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://" + server.host() + ":" + server.httpPort() + "/SrvXMLAPI").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// Reading the input stream sends the request; any answer without status OK fails the
			// test, naming the action and the answer.
			String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(action + ": " + answer, answer.contains("<status>OK</status>"));
			return answer;
		}
	}

	private static String label(int cid, String name) {
		return "<label>" + tag("labelStatus", "N") + tag("cid", cid) + tag("sid", "") + tag("labelName", encode(name))
				+ tag("lastmodifytime", System.currentTimeMillis()) + "</label>";
	}

	/** A new document as the app uploads it, with a photo named tablet&lt;cid&gt;.jpg. */
	private static String doc(int cid, String title, String labelIds) throws IOException {
		// A 40 by 30 RGB image is written as JPEG and sent Base64-encoded in the image element.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		long now = System.currentTimeMillis();
		// Texts go Base64-encoded: r3 holds the OCR XML, r6 the recognized text 单价 that the detail
		// screen shows as content.
		return "<doc>" + tag("status", "N") + tag("cid", cid) + tag("sid", "") + tag("lastmodifytime", now)
				+ tag("cgid", -1) + tag("filetitle", encode(title))
				+ tag("r3", encode("<ocr><o><r>单</r><p>0,0;0,0</p></o><o><r>价</r><p>0,0;0,0</p></o></ocr>"))
				+ tag("r5", "uuid" + cid) + tag("r6", encode("单价")) + tag("memo", encode("")) + tag("ocrrect", "")
				+ tag("isrecognized", 1) + tag("ocrlanguage", 0) + tag("mark", 0) + tag("addtime", now)
				+ tag("labelIds", labelIds) + tag("filename", "tablet" + cid + ".jpg")
				+ tag("image", Base64.getEncoder().encodeToString(jpeg.toByteArray())) + "</doc>";
	}

	/**
	 * The value is joined in as text with no XML escaping, which is why callers encode free text
	 * with Base64 first.
	 */
	private static String tag(String name, Object value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	private static String encode(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	private static String decode(String s) {
		return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/** The text of the first element named tag in an answer. */
	private static String value(String answer, String tag) {
		// The match is non-greedy and dot does not cross line breaks, so only a one-line element
		// value is found.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(answer);
		// fail throws, so group(1) is reached only after a match.
		if (!m.find())
			fail("no " + tag + " in " + answer);
		return m.group(1);
	}
}
