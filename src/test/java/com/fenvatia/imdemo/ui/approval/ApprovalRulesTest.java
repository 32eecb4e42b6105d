/*
 * Runs the approval flows against the stub servers with two users: setUp registers an enterprise
 * under the admin's phone, binds the admin to a namecard account and adds one unbound member.
 * Tests switch the app between the two users through logIn, which ends the IM session before each
 * login. apply fills the travel expense form, submits it to the first offered approver and reads
 * the new id back from the applicant's list. detail opens that id from the approver's side (1) or
 * the applicant's side (3) once loaded, and reply agrees or refuses through the deal dialog and
 * waits for a RESULT_OK close.
 */
package com.fenvatia.imdemo.ui.approval;

import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.pickFirstApproverAndSubmit;
import static com.fenvatia.testsupport.Screens.text;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Approval;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.ApprovalExtension;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.approve.ApproveController;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.controller.approve.model.ApproveUser;
import com.fenvatia.imdemo.ui.BindAipimActivity;
import com.fenvatia.imdemo.ui.LoginActivity;
import com.fenvatia.imdemo.view.ApprovalDealDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.testsupport.PeerPhone;
import com.fenvatia.testsupport.Screens;
import com.fenvatia.testsupport.StubServerTest;
import com.tencent.mm.ui.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.jivesoftware.smack.packet.Message;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules approvals rest on: an account bound to no namecard account is sent to bind one; an
 * application needs content and an approver; a refusal; a pending application revoked by its
 * applicant, also under an approver who had it open; a passed one abandoned and the abandoning
 * agreed to; the approval cards that tell the approver and the applicant on their phones.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalRulesTest extends StubServerTest {
	/**
	 * Fresh phone numbers for each test, from newPhone: the one that registers the enterprise and
	 * the member added to it.
	 */
	private String admin, member;

	@Before
	public void setUp() throws Exception {
		// Both are static and survive from one test to the next in the same run, so they are
		// cleared before each test to keep lists from an earlier test's enterprise out.
		ApprovalMainActivity.eventTypes.clear();
		ApproveController.approverList = null;
		admin = newPhone();
		member = newPhone();
		registerEnt(admin, "secret1", "规则公司");
		// The member's name is 成员 followed by its phone number from the eighth character on;
		// newPhone must give at least seven characters or substring throws.
		addMember(admin, "secret1", member, "secret2", "成员" + member.substring(7), null);
		// Only the admin is bound here, as admin#admin since the enterprise carries the admin's
		// phone; the member stays unbound until a test binds it.
		bind(admin + "#" + admin, "secret1", "card" + admin);
	}

	@Test
	public void unboundAccountIsAskedToBindFirst() throws Exception {
		MainActivity main = logIn(member, "secret2");
		main.findViewById(R.id.ll_btn_approval).performClick();
		// With the member unbound, the approval entry starts no screen and shows a TipsDialog
		// instead; only confirming that dialog starts the bind screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof TipsDialog);
		ask.findViewById(R.id.tv_dialog_confirm).performClick();
		nextStarted(main, BindAipimActivity.class);
	}

	@Test
	public void applicationNeedsContentAndApprover() throws Exception {
		logInAsBoundMember();
		ApplyActivity apply = newApplication();
		// An empty submit is refused for its content first; once content is typed, the missing
		// approver is what stops it.
		apply.findViewById(R.id.btn_approval_create_submit).performClick();
		assertEquals("请填写申请内容", ShadowToast.getTextOfLatestToast());
		type(apply, R.id.et_apply_content, "买一台打印机");
		apply.findViewById(R.id.btn_approval_create_submit).performClick();
		assertEquals(apply.getString(R.string.approval_user_is_null), ShadowToast.getTextOfLatestToast());
		assertTrue(!apply.isFinishing());
		// The form stays open and the member's own list (type 3) is still empty, so neither
		// refused submit created an application.
		assertEquals(0, ApproveController.getInstance().getApproveInfo(3, 1, 10, "-1", "-1", "").size());
	}

	@Test
	public void refusalIsShownToTheApplicant() throws Exception {
		logInAsBoundMember();
		String id = apply("出差三天");

		logIn(admin, "secret1");
		ApplyActivity detail = detail(id, 1);
		reply(detail, R.id.btn_approval_refuse, "预算不足");
		assertEquals(detail.getString(R.string.approval_submit_success), ShadowToast.getTextOfLatestToast());

		logIn(member, "secret2");
		ApplyActivity mine = detail(id, 3);
		// After a refusal the applicant sees the refused result and the approver's opinion, and is
		// offered neither revoke nor abandon.
		assertEquals(mine.getString(R.string.approval_refuse), text(mine, R.id.tv_approval_result));
		assertEquals("预算不足", text(mine, R.id.tv_approval_opinion));
		assertEquals(View.GONE, mine.findViewById(R.id.btn_revoke).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_abandoneded).getVisibility());
	}

	@Test
	public void revokedApplicationIsGoneForTheApprover() throws Exception {
		logInAsBoundMember();
		String id = apply("出差一天");

		// the approver has it open when the applicant revokes it
		logIn(admin, "secret1");
		// Built and loaded before the revoke and kept open, so the reply below acts on a screen
		// showing the application as still pending.
		ApplyActivity open = detail(id, 1);

		logIn(member, "secret2");
		ApplyActivity mine = detail(id, 3);
		mine.findViewById(R.id.btn_revoke).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
		waitFor("the revoke", mine::isFinishing);
		// The closing screen hands the revoked id back in its result, and the applicant's own list
		// no longer holds it.
		assertEquals(id, shadowOf(mine).getResultIntent().getStringExtra("eventid"));
		assertEquals(0, ApproveController.getInstance().getApproveInfo(3, 1, 10, "-1", "-1", "").size());

		logIn(admin, "secret1");
		// Agreeing on the stale screen fails with the already-revoked toast, yet the screen still
		// closes with RESULT_OK and the id; opened anew, the id shows only the revoked notice with
		// the main block gone.
		reply(open, R.id.btn_approval_agree, "好");
		assertEquals(open.getString(R.string.err_approve_is_revoke_already), ShadowToast.getTextOfLatestToast());
		assertEquals(id, shadowOf(open).getResultIntent().getStringExtra("eventid"));
		ApplyActivity again = Robolectric.buildActivity(ApplyActivity.class, detailIntent(id, 1)).setup().get();
		waitFor("the revoked notice", () -> again.findViewById(R.id.ll_approve_is_revoke).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.ll_main).getVisibility());
	}

	@Test
	public void passedApplicationIsAbandonedWithTheApproversConsent() throws Exception {
		logInAsBoundMember();
		String id = apply("出差五天");
		logIn(admin, "secret1");
		reply(detail(id, 1), R.id.btn_approval_agree, "同意");

		logIn(member, "secret2");
		ApplyActivity mine = detail(id, 3);
		// Once passed, revoke is hidden and abandon is what the applicant is offered.
		assertEquals(View.GONE, mine.findViewById(R.id.btn_revoke).getVisibility());
		mine.findViewById(R.id.btn_abandoneded).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
		waitFor("the abandoning", mine::isFinishing);
		assertEquals(mine.getString(R.string.abandone_success), ShadowToast.getTextOfLatestToast());

		// pending again for the approver, who agrees to the abandoning
		logIn(admin, "secret1");
		// The abandoning puts the application back in the admin's pending list (type 1) as its
		// only item, with status "3", shown as abandoning; the admin's agreement then turns the
		// applicant's result into abandoned.
		List<ApproveItem> pending = ApproveController.getInstance().getApproveInfo(1, 1, 10, "-1", "-1", "");
		assertEquals(1, pending.size());
		assertEquals("3", pending.get(0).getStatus());
		ApplyActivity abandoning = detail(id, 1);
		assertEquals(abandoning.getString(R.string.approval_abandoned_ing), text(abandoning, R.id.tv_approval_result));
		reply(abandoning, R.id.btn_approval_agree, "可以");

		logIn(member, "secret2");
		assertEquals(mine.getString(R.string.approval_abandoneded), text(detail(id, 3), R.id.tv_approval_result));
	}

	@Test
	public void approverIsToldOfTheApplicationAndApplicantOfTheReply() throws Exception {
		// Bound here instead of through logInAsBoundMember because the logins below are done by
		// hand around the two peer phones.
		bind(member + "#" + admin, "secret2", "card" + member);
		// each one's other phone, on line while the app is logged in as the other
		PeerPhone approverPhone = new PeerPhone(server, admin + "#" + admin, "secret1"), applicantPhone = null;
		try {
			logIn(member, "secret2");
			String id = apply("出差半天");
			// The approver hears of the application as a chat message whose approval extension
			// (element approval, namespace message:approval) carries the new id, approvalType "1"
			// and the travel expense type name.
			Message told = approverPhone.next(Message.Type.chat);
			assertNotNull(told);
			Approval card = ((ApprovalExtension) told.getExtension("approval", "message:approval")).getmApproval();
			assertEquals(id, card.getEventid());
			assertEquals("1", card.getApprovalType());
			assertEquals(ApproveController.TYPE_TRAVEL_EXPENSE_ORDER, card.getEventTypeName());

			logIn(admin, "secret1");
			// Made only after the app has switched to the admin, so the member's other phone is
			// online while the app is not logged in as the member.
			applicantPhone = new PeerPhone(server, member + "#" + admin, "secret2");
			reply(detail(id, 1), R.id.btn_approval_refuse, "不行");
			Message answer = applicantPhone.next(Message.Type.chat);
			assertNotNull(answer);
			Approval result = ((ApprovalExtension) answer.getExtension("approval", "message:approval")).getmApproval();
			assertEquals(id, result.getEventid());
			// The reply card sent to the applicant carries approvalType "3" and, after this
			// refusal, status "2".
			assertEquals("3", result.getApprovalType());
			assertEquals("2", result.getStatus());
		} finally {
			approverPhone.close();
			// Null when the test failed before the admin's reply, so only a phone that was made is
			// closed.
			if (applicantPhone != null)
				applicantPhone.close();
		}
	}

	@Test
	public void approvedRowLeavesNoRepeatWhenMoreAreLoaded() throws Exception {
		logInAsBoundMember();
		ApproveItem application = new ApproveItem();
		application.setEventtype("4");
		application.setTitle("出差");
		application.setContent("出差");
		// Each of the 21 applications goes to every approver getApproveUsersInfo offers, so all of
		// them are pending for the admin.
		application.setApprover(new ArrayList<ApproveUser>(ApproveController.getInstance().getApproveUsersInfo()));
		for (int i = 0; i < 21; i++)
			assertTrue(ApproveController.getInstance().addApprove(application, false));
		MainActivity main = logIn(admin, "secret1");
		main.findViewById(R.id.ll_btn_approval).performClick();
		ApprovalMainActivity approvals = Robolectric
				.buildActivity(ApprovalMainActivity.class, nextStarted(main, ApprovalMainActivity.class)).setup().get();
		XListView pending = (XListView) approvals.findViewById(R.id.lv_approval_pending_new);
		// the header, ten rows of 21, the footer; then ten more
		waitFor("the first page", () -> pending.getAdapter() != null && pending.getAdapter().getCount() == 12);
		// The list keeps its listener in a private field, so it is read by reflection to trigger a
		// load-more as a pull on the footer would.
		XListView.IXListViewListener pulled = ReflectionHelpers.getField(pending, "mListViewListener");
		pulled.onLoadMore();
		waitFor("the second page", () -> pending.getAdapter().getCount() == 22);
		// Position 1 is the first row, as position 0 is the header.
		pending.performItemClick(null, 1, 0);
		Intent toDetail = nextStarted(approvals, ApplyActivity.class);
		ApplyActivity detail = Robolectric.buildActivity(ApplyActivity.class, toDetail).setup().get();
		waitFor("the detail", () -> detail.findViewById(R.id.approval_detail).getVisibility() == View.VISIBLE);
		reply(detail, R.id.btn_approval_agree, "同意");
		// Hands the detail's result back by hand, as the system would on return; the list then
		// drops the approved row, 22 down to 21.
		shadowOf(approvals).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		waitFor("the approved row gone", () -> pending.getAdapter().getCount() == 21);

		// the 21st row, and no row twice
		pulled.onLoadMore();
		// With 20 pending left on the server and 19 shown, the next load must add only the one not
		// yet shown: header, 20 rows and footer make 22, a repeated row would make more.
		waitFor("the next page", () -> pending.getAdapter().getCount() != 21);
		assertEquals(22, pending.getAdapter().getCount());
		// Nothing is left to load, so load-more is switched off.
		assertFalse(ReflectionHelpers.<Boolean>getField(pending, "mPullLoadEnable"));
	}

	// ---- screens ----

	/** The travel expense form (the plain content form) as the approval screen opens it. */
	private static ApplyActivity newApplication() {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApplyActivity.class);
		// The extras the approval screen sets for a new travel expense: create mode, its type name
		// and event type 4.
		intent.putExtra("op_mode", ApplyActivity.OP_MODE_CREATE);
		intent.putExtra("eventtypename", ApproveController.TYPE_TRAVEL_EXPENSE_ORDER);
		intent.putExtra("eventtype", "4");
		return Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
	}

	/** Applies for travel expenses with the first approver offered; the new approval's id. */
	private static String apply(String content) throws Exception {
		ApplyActivity apply = newApplication();
		type(apply, R.id.et_apply_content, content);
		pickFirstApproverAndSubmit(apply);
		waitFor("the application", apply::isFinishing);
		// Each test applies once before reading the list, so the first entry of the member's own
		// list (type 3) is the new application.
		List<ApproveItem> mine = ApproveController.getInstance().getApproveInfo(3, 1, 10, "-1", "-1", "");
		return mine.get(0).getEventid();
	}

	/**
	 * Kept apart from detail so a screen can be built without waiting for its status block, as the
	 * revoked case needs, where that block never shows.
	 */
	private static Intent detailIntent(String id, int approvalType) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ApplyActivity.class);
		intent.putExtra("op_mode", ApplyActivity.OP_MODE_DETAIL);
		intent.putExtra("approvalType", approvalType);
		intent.putExtra("eventtypename", ApproveController.TYPE_TRAVEL_EXPENSE_ORDER);
		intent.putExtra("eventid", id);
		return intent;
	}

	/** An approval as the list opens it (1 pending for me, 3 mine), once loaded. */
	private static ApplyActivity detail(String id, int approvalType) throws Exception {
		ApplyActivity detail = Robolectric.buildActivity(ApplyActivity.class, detailIntent(id, approvalType)).setup().get();
		// The status block becomes visible once the approval has loaded, and the other lookups
		// need it loaded.
		waitFor("the detail", () -> detail.findViewById(R.id.ll_approval_apply_status).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Agrees or refuses with an opinion, and waits for the screen to close. */
	private static void reply(ApplyActivity detail, int button, String opinion) throws Exception {
		detail.findViewById(button).performClick();
		Dialog deal = ShadowDialog.getLatestDialog();
		// The deal dialog is the latest dialog; the opinion goes into its memo before OK.
		assertTrue(deal instanceof ApprovalDealDialog);
		((EditText) deal.findViewById(R.id.et_dialog_approval_memo)).setText(opinion);
		deal.findViewById(R.id.btn_dialog_approval_ok).performClick();
		waitFor("the reply", detail::isFinishing);
		// Agree and refuse both close with RESULT_OK, also when the application was revoked
		// meanwhile.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	/** Binds the member to a namecard account and logs in as the member. */
	private MainActivity logInAsBoundMember() throws Exception {
		// The member's account name is its phone joined by # to the enterprise's, which is the
		// admin's phone.
		bind(member + "#" + admin, "secret2", "card" + member);
		return logIn(member, "secret2");
	}

	/** Ends any session and logs in on the login screen; the main screen it opens. */
	private static MainActivity logIn(String user, String password) throws Exception {
		// Ends the current IM session so the login screen starts from a logged-out app;
		// Screens.logIn fills it in, submits and returns the main screen it opens.
		IMManager.getImManager().loginOut();
		return Screens.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
	}
}
