/*
 * Drives approval flows through real screens under Robolectric against the stub server. Each test
 * registers an enterprise with one member and logs in through the login screen, then opens the
 * approval screen from the main screen. Robolectric only records the intents an activity starts,
 * so the test builds each next activity from the captured intent and hands results back with
 * receiveResult. To switch users, the test logs out through the settings screen and logs in again,
 * so applicant and approver see the same server-side approval in turn. The helpers at the bottom
 * bundle the steps the tests repeat.
 */
package com.fenvatia.imdemo.ui.approval;

import static com.fenvatia.testsupport.Screens.launchLogin;
import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.pickFirstApproverAndSubmit;
import static com.fenvatia.testsupport.Screens.text;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.ui.LoginActivity;
import com.fenvatia.imdemo.ui.SettingActivity;
import com.fenvatia.imdemo.view.ApprovalDealDialog;
import com.fenvatia.imdemo.view.approvedialog.ApproveUserListDialog;
import com.fenvatia.imdemo.view.approvedialog.EventTypeListDialog;
import com.fenvatia.imdemo.view.datetimepicker.DateTimePickerDialog;
import com.fenvatia.imdemo.view.dialog.TipsDialog;
import com.fenvatia.imdemo.view.menulistdialog.MenuListDialog;
import com.fenvatia.testsupport.StubServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Approvals from the program's start, against the stub server: a member of an enterprise applies
 * from the approval screen with the enterprise's creator as approver; the creator, logged in
 * afterwards, finds it pending and agrees; the member then sees it passed with the opinion. The
 * going-out form the same way, refused. A purchase with two lines and a leave over a weekend on
 * their own forms, as the approver sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalScreensTest extends StubServerTest {
	@Before
	public void setUp() throws Exception {
		// eventTypes is read through the class, so it is static and outlives each test in the same
		// process; clearing it makes every test start with no types held.
		ApprovalMainActivity.eventTypes.clear();
	}

	@Test
	public void memberAppliesCreatorAgreesMemberSeesItPassed() throws Exception {
		String admin = newPhone(), member = newPhone();
		registerWithMember(admin, member, "审批公司");

		// the member applies for travel expenses (the plain content form), the creator as approver
		ApprovalMainActivity approvals = openApprovals(launchLogin(), member, "secret2");
		// The travel form is picked at list position 3, but its intent carries the type as the
		// string "4"; the two numbers are not the same.
		Intent toApply = chooseType(approvals, 3, "差旅报销单");
		assertEquals("4", toApply.getStringExtra("eventtype"));
		// Robolectric does not launch started activities, so the form is built from the captured
		// intent; setup() runs it through create, start and resume.
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, toApply).setup().get();
		type(apply, R.id.et_apply_content, "出差北京，报销车费");
		apply.findViewById(R.id.ll_approve_user).performClick();
		waitFor("the approvers", () -> ShadowDialog.getLatestDialog() instanceof ApproveUserListDialog);
		Dialog approvers = ShadowDialog.getLatestDialog();
		ListView approverList = (ListView) approvers.findViewById(R.id.lv_approve_user);
		// Only one approver is offered, and it is listed under the enterprise's name, which is the
		// creator's.
		assertEquals(1, approverList.getAdapter().getCount());
		assertEquals("审批公司", approverList.getAdapter().getItem(0));
		approverList.setItemChecked(0, true);
		approvers.findViewById(R.id.btn_approve_user_ok).performClick();
		apply.findViewById(R.id.btn_approval_create_submit).performClick();
		// The form finishes itself once the submission is done, so waitFor polls isFinishing
		// rather than a fixed delay.
		waitFor("the application", apply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		// Results do not travel between separately built activities, so the OK is delivered to the
		// approval screen by hand before its list is awaited.
		shadowOf(approvals).receiveResult(toApply, Activity.RESULT_OK, null);
		ListView mine = (ListView) approvals.findViewById(R.id.lv_my_approval_new);
		// A count above 1 means at least one approval beyond position 0; these tests never read
		// position 0 as an item and always take position 1.
		waitFor("my approvals", () -> mine.getVisibility() == View.VISIBLE && mine.getAdapter().getCount() > 1);
		ApproveItem applied = (ApproveItem) mine.getAdapter().getItem(1);
		// The status is a string: "0" right after applying, and "1" once the creator has agreed,
		// as asserted further down.
		assertEquals("0", applied.getStatus());
		assertEquals("差旅报销单", applied.getEventtype());

		// the creator finds it pending and agrees
		approvals = openApprovals(logOut(approvals), admin, "secret1");
		ListView pending = (ListView) approvals.findViewById(R.id.lv_approval_pending_new);
		waitFor("the pending list", () -> pending.getVisibility() == View.VISIBLE && pending.getAdapter().getCount() > 1);
		// The event id links the member's application to the creator's pending entry.
		assertEquals(applied.getEventid(), ((ApproveItem) pending.getAdapter().getItem(1)).getEventid());
		// A null view and id 0 are enough for the list's item-click listener; position 1 is the
		// first approval row.
		pending.performItemClick(null, 1, 0);
		Intent toDetail = nextStarted(approvals, ApplyActivity.class);
		ApplyActivity detail = Robolectric.buildActivity(ApplyActivity.class, toDetail).setup().get();
		// The detail block becomes visible once the saved approval has loaded into the form.
		waitFor("the detail", () -> detail.findViewById(R.id.approval_detail).getVisibility() == View.VISIBLE);
		assertEquals("出差北京，报销车费", text(detail, R.id.et_apply_content));
		assertEquals(detail.getString(R.string.approval_not_approval), text(detail, R.id.tv_approval_result));
		detail.findViewById(R.id.btn_approval_agree).performClick();
		// The deal dialog is read straight after the click, with no waitFor, so it must open
		// synchronously.
		Dialog deal = ShadowDialog.getLatestDialog();
		assertTrue(deal instanceof ApprovalDealDialog);
		((EditText) deal.findViewById(R.id.et_dialog_approval_memo)).setText("同意");
		deal.findViewById(R.id.btn_dialog_approval_ok).performClick();
		waitFor("the reply", detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// The detail screen returns the event id it decided on, and that result is passed on
		// unchanged.
		assertEquals(applied.getEventid(), shadowOf(detail).getResultIntent().getStringExtra("eventid"));
		shadowOf(approvals).receiveResult(toDetail, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		// Idling the main looper runs whatever the result handling posted before the tabs are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, approvals.findViewById(R.id.tv_approval_pending).getVisibility());
		// The approved tab has to be opened by hand; its list then holds the decided approval with
		// status "1".
		approvals.findViewById(R.id.ll_approved).performClick();
		ListView approved = (ListView) approvals.findViewById(R.id.lv_approved_new);
		waitFor("the approved list", () -> approved.getVisibility() == View.VISIBLE && approved.getAdapter().getCount() > 1);
		assertEquals("1", ((ApproveItem) approved.getAdapter().getItem(1)).getStatus());

		// the member sees it passed, with the creator's opinion
		approvals = openApprovals(logOut(approvals), member, "secret2");
		// This is a new variable because the earlier list belongs to the previous activity, and
		// `mine` cannot be reassigned while a lambda captures it.
		ListView mineAgain = (ListView) approvals.findViewById(R.id.lv_my_approval_new);
		waitFor("my approvals", () -> mineAgain.getVisibility() == View.VISIBLE && mineAgain.getAdapter().getCount() > 1);
		assertEquals("1", ((ApproveItem) mineAgain.getAdapter().getItem(1)).getStatus());
		mineAgain.performItemClick(null, 1, 0);
		// The applicant's own entry opens in ApplyActivity too, this time with the result block in
		// view.
		ApplyActivity result = Robolectric
				.buildActivity(ApplyActivity.class, nextStarted(approvals, ApplyActivity.class)).setup().get();
		waitFor("the result", () -> result.findViewById(R.id.ll_approval_apply_status).getVisibility() == View.VISIBLE);
		assertEquals(result.getString(R.string.approval_pass), text(result, R.id.tv_approval_result));
		assertEquals("同意", text(result, R.id.tv_approval_opinion));
		assertEquals(View.VISIBLE, result.findViewById(R.id.btn_abandoneded).getVisibility());
	}

	@Test
	public void memberAsksToGoOutCreatorRefuses() throws Exception {
		String admin = newPhone(), member = newPhone();
		registerWithMember(admin, member, "外出公司");

		// the member fills in the going-out form: reason, date, times, approver
		ApprovalMainActivity approvals = openApprovals(launchLogin(), member, "secret2");
		// Not done through chooseType, because this type opens ApplyActivity1 rather than
		// ApplyActivity.
		approvals.findViewById(R.id.add).performClick();
		waitFor("the type list", () -> ShadowDialog.getLatestDialog() instanceof EventTypeListDialog);
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_menue_list);
		// The going-out type sits at position 11 of the same type list.
		assertEquals("外出申请", types.getAdapter().getItem(11));
		types.performItemClick(null, 11, 11);
		Intent toForm = nextStarted(approvals, ApplyActivity1.class);
		ApplyActivity1 form = Robolectric.buildActivity(ApplyActivity1.class, toForm).setup().get();
		type(form, R.id.edit_approval_out_door_reason, "拜访客户");
		form.findViewById(R.id.ll_date).performClick();
		// Each picker dialog is applied without turning its wheels, so the values are the dialog's
		// defaults; only their format is checked below.
		ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
		form.findViewById(R.id.ll_approval_out_door_leave_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
		form.findViewById(R.id.ll_approval_out_door_back_time).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
		// Both values are kept so they can be compared with what the approver sees on the same
		// form.
		String date = text(form, R.id.tv_outdoor_approval_date), leave = text(form, R.id.tv_approval_leave_time);
		assertTrue(date.matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(leave.matches("\\d{2}:\\d{2}"));
		pickFirstApproverAndSubmit(form);
		// asked whether to text the approvers too; no
		waitFor("the SMS question", () -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
		// Declining the SMS offer is what ends the form; the next line checks this without any
		// wait.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
		assertTrue(form.isFinishing());
		// This form reports ApprovalMainActivity's request-status constant instead of RESULT_OK,
		// and that code is handed back unchanged.
		assertEquals(ApprovalMainActivity.ACTIVITY_REQUEST_STATUS_CODE_ALTER_APPROVAL, shadowOf(form).getResultCode());
		shadowOf(approvals).receiveResult(toForm, shadowOf(form).getResultCode(), null);
		ListView mine = (ListView) approvals.findViewById(R.id.lv_my_approval_new);
		waitFor("my approvals", () -> mine.getVisibility() == View.VISIBLE && mine.getAdapter().getCount() > 1);
		ApproveItem applied = (ApproveItem) mine.getAdapter().getItem(1);
		assertEquals("外出申请", applied.getEventtype());

		// the creator opens it from the pending list and refuses
		approvals = openApprovals(logOut(approvals), admin, "secret1");
		ListView pending = (ListView) approvals.findViewById(R.id.lv_approval_pending_new);
		waitFor("the pending list", () -> pending.getVisibility() == View.VISIBLE && pending.getAdapter().getCount() > 1);
		pending.performItemClick(null, 1, 0);
		Intent toDetail = nextStarted(approvals, ApplyActivity1.class);
		ApplyActivity1 detail = Robolectric.buildActivity(ApplyActivity1.class, toDetail).setup().get();
		waitFor("the detail", () -> detail.findViewById(R.id.approval_detail).getVisibility() == View.VISIBLE);
		assertEquals("拜访客户", text(detail, R.id.edit_approval_out_door_reason));
		assertEquals(date, text(detail, R.id.tv_outdoor_approval_date));
		assertEquals(leave, text(detail, R.id.tv_approval_leave_time));
		// Refusing opens a dialog with the same memo field and OK button as agreeing does.
		detail.findViewById(R.id.btn_approval_refuse).performClick();
		Dialog deal = ShadowDialog.getLatestDialog();
		((EditText) deal.findViewById(R.id.et_dialog_approval_memo)).setText("今天要开会");
		deal.findViewById(R.id.btn_dialog_approval_ok).performClick();
		waitFor("the refusal", detail::isFinishing);
		assertEquals(applied.getEventid(), shadowOf(detail).getResultIntent().getStringExtra("eventid"));

		// the member sees it refused
		approvals = openApprovals(logOut(approvals), member, "secret2");
		ListView mineAgain = (ListView) approvals.findViewById(R.id.lv_my_approval_new);
		waitFor("my approvals", () -> mineAgain.getVisibility() == View.VISIBLE && mineAgain.getAdapter().getCount() > 1);
		mineAgain.performItemClick(null, 1, 0);
		ApplyActivity1 result = Robolectric
				.buildActivity(ApplyActivity1.class, nextStarted(approvals, ApplyActivity1.class)).setup().get();
		waitFor("the result", () -> result.findViewById(R.id.ll_approval_apply_status).getVisibility() == View.VISIBLE);
		// The refusal and the creator's memo show in the applicant's result block.
		assertEquals(result.getString(R.string.approval_refuse), text(result, R.id.tv_approval_result));
		assertEquals("今天要开会", text(result, R.id.tv_approval_opinion));
	}

	@Test
	public void purchaseWithTwoLinesIsApprovedApproverSeesLinesAndTotal() throws Exception {
		String admin = newPhone(), member = newPhone();
		registerWithMember(admin, member, "采购公司");

		// the member fills in two purchase lines; each row's total and the sum follow
		ApprovalMainActivity approvals = openApprovals(launchLogin(), member, "secret2");
		// The purchase form is at position 1 and opens ApplyActivity, like the travel form.
		Intent toApply = chooseType(approvals, 1, "采购申请单");
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, toApply).setup().get();
		ViewGroup lines = (ViewGroup) apply.findViewById(R.id.ll_lines);
		// The form starts with one empty line; btn_add_line appends the second row to the same
		// container.
		assertEquals(1, lines.getChildCount());
		fillLine(lines.getChildAt(0), "A4打印纸", "2", "3.5");
		apply.findViewById(R.id.btn_add_line).performClick();
		fillLine(lines.getChildAt(1), "墨盒", "1", "10");
		// The main looper is idled before the totals are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Row total 2 × 3.5 = 7.0 and sum 7.0 + 1 × 10 = 17.0, printed with one decimal as doubles
		// are.
		assertEquals("7.0", field(lines.getChildAt(0), R.id.purchasetotalprice));
		assertEquals("17.0", text(apply, R.id.tv_lines_total));
		type(apply, R.id.et_apply_content, "办公室耗材");
		// Returns the approval screen of the creator, already logged in.
		approvals = submitToCreator(approvals, apply, toApply, admin);

		// the creator sees both lines and the total, and agrees
		ApplyActivity detail = openPending(approvals);
		ViewGroup shown = (ViewGroup) detail.findViewById(R.id.ll_lines);
		assertEquals(2, shown.getChildCount());
		assertEquals("A4打印纸", field(shown.getChildAt(0), R.id.purchasegood));
		// The price reads as typed, "3.5", while the totals read as computed doubles, such as
		// "10.0" below.
		assertEquals("3.5", field(shown.getChildAt(0), R.id.purchaseprice));
		assertEquals("墨盒", field(shown.getChildAt(1), R.id.purchasegood));
		assertEquals("10.0", field(shown.getChildAt(1), R.id.purchasetotalprice));
		assertEquals("17.0", text(detail, R.id.tv_lines_total));
		// The approver cannot add lines, since the add button is gone on the detail.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_add_line).getVisibility());
		detail.findViewById(R.id.btn_approval_agree).performClick();
		// Agreeing with an empty memo is accepted here.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_approval_ok).performClick();
		waitFor("the reply", detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void leaveOverAWeekendCountsItsDaysAsTimeCounterDoes() throws Exception {
		String admin = newPhone(), member = newPhone();
		registerWithMember(admin, member, "请假公司");

		// the member asks for sick leave from Friday 09:00 to Monday 17:00
		ApprovalMainActivity approvals = openApprovals(launchLogin(), member, "secret2");
		// The leave form is at position 0 of the type list.
		Intent toApply = chooseType(approvals, 0, "请假条");
		ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, toApply).setup().get();
		apply.findViewById(R.id.tv_leave_type).performClick();
		waitFor("the leave types", () -> ShadowDialog.getLatestDialog() instanceof MenuListDialog);
		ListView leaveTypes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_menue_list);
		// Sick leave is the second entry of the leave-type menu.
		assertEquals("病假", leaveTypes.getAdapter().getItem(1));
		leaveTypes.performItemClick(null, 1, 1);
		apply.findViewById(R.id.tv_approval_start_time).performClick();
		// The values go to the dialog's wheels in the order findPickers meets them: year, month,
		// day, hour, minute.
		pickDateTime(2026, 12, 18, 9, 0);
		apply.findViewById(R.id.tv_approval_end_time).performClick();
		pickDateTime(2026, 12, 21, 17, 0);
		// Friday 09:00-18:00 less lunch 7.5 h, Saturday and Sunday 8 h each as TimeCounter counts
		// every day between as a workday, Monday 08:30-17:00 less lunch 7 h
		assertEquals("30.5小时（包含周末）", text(apply, R.id.tv_approval_hours));
		type(apply, R.id.et_apply_content, "发烧，需要休息");
		approvals = submitToCreator(approvals, apply, toApply, admin);

		// the creator sees the type, the times and the same count
		ApplyActivity detail = openPending(approvals);
		assertEquals("病假", text(detail, R.id.tv_leave_type));
		assertEquals("2026-12-18 09:00", text(detail, R.id.tv_approval_start_time));
		assertEquals("2026-12-21 17:00", text(detail, R.id.tv_approval_end_time));
		assertEquals("30.5小时（包含周末）", text(detail, R.id.tv_approval_hours));
		// On the approver's detail the leave type can no longer be changed.
		assertFalse(detail.findViewById(R.id.tv_leave_type).isEnabled());
	}

	// ---- the program's start and what a user does ----

	/** Opens the type list with "+" and picks the type at the position. */
	private static Intent chooseType(ApprovalMainActivity approvals, int position, String name) throws Exception {
		// Opening the list through "+" shows the EventTypeListDialog, which waitFor awaits before
		// the list is read.
		approvals.findViewById(R.id.add).performClick();
		waitFor("the type list", () -> ShadowDialog.getLatestDialog() instanceof EventTypeListDialog);
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_menue_list);
		// The name is checked first, so a shifted type list fails here rather than opening the
		// wrong form.
		assertEquals(name, types.getAdapter().getItem(position));
		types.performItemClick(null, position, position);
		return nextStarted(approvals, ApplyActivity.class);
	}

	/** Types good, quantity and price into a purchase line. */
	private static void fillLine(View line, String good, String num, String price) {
		((EditText) line.findViewById(R.id.purchasegood)).setText(good);
		((EditText) line.findViewById(R.id.purchasenum)).setText(num);
		((EditText) line.findViewById(R.id.purchaseprice)).setText(price);
	}

	/**
	 * The row's ids repeat in every line, so the lookup goes through the row view, not the
	 * activity.
	 */
	private static String field(View line, int id) {
		return ((EditText) line.findViewById(id)).getText().toString();
	}

	/** Turns the wheels of the date-time dialog, as flings do, and applies it. */
	private static void pickDateTime(int... values) {
		// The latest dialog must be the date-time picker, or the wheels found below belong to
		// something else.
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof DateTimePickerDialog);
		List<NumberPicker> wheels = new ArrayList<>();
		// Wheels are gathered depth-first from the dialog's decor view, so their order follows the
		// layout.
		findPickers(picker.getWindow().getDecorView(), wheels);
		// values[i] turns the i-th wheel; more values than wheels fails in wheels.get with an
		// IndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++)
			ReflectionHelpers.callInstanceMethod(NumberPicker.class, wheels.get(i), "setValueInternal",
					ClassParameter.from(int.class, values[i]), ClassParameter.from(boolean.class, true));
		// The picked time reaches the form only when the dialog's apply button is clicked.
		picker.findViewById(R.id.apply).performClick();
	}

	/**
	 * The walk stops at a NumberPicker and does not search inside its children; other views that
	 * are not groups are skipped.
	 */
	private static void findPickers(View view, List<NumberPicker> found) {
		if (view instanceof NumberPicker)
			found.add((NumberPicker) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findPickers(((ViewGroup) view).getChildAt(i), found);
	}

	/**
	 * Picks the creator as approver and submits; back on the approval screen, logs out and in as the
	 * creator.
	 */
	private static ApprovalMainActivity submitToCreator(ApprovalMainActivity approvals, ApplyActivity apply,
			Intent toApply, String admin) throws Exception {
		// Screens picks the first approver and submits the form.
		pickFirstApproverAndSubmit(apply);
		waitFor("the application", apply::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
		// Handing the result back lets the approval screen refresh before it is closed by the
		// logout.
		shadowOf(approvals).receiveResult(toApply, Activity.RESULT_OK, null);
		return openApprovals(logOut(approvals), admin, "secret1");
	}

	/** Opens the first pending approval and waits for its details. */
	private static ApplyActivity openPending(ApprovalMainActivity approvals) throws Exception {
		// Position 1 is the first pending row, as in the tests above.
		ListView pending = (ListView) approvals.findViewById(R.id.lv_approval_pending_new);
		waitFor("the pending list", () -> pending.getVisibility() == View.VISIBLE && pending.getAdapter().getCount() > 1);
		pending.performItemClick(null, 1, 0);
		ApplyActivity detail = Robolectric
				.buildActivity(ApplyActivity.class, nextStarted(approvals, ApplyActivity.class)).setup().get();
		// Waits until the saved approval has loaded into the detail before returning it.
		waitFor("the detail", () -> detail.findViewById(R.id.approval_detail).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Logs in on the login screen, then opens approvals from the main screen. */
	private static ApprovalMainActivity openApprovals(LoginActivity login, String user, String password)
			throws Exception {
		// logIn returns the main screen reached from the given login screen.
		MainActivity main = logIn(login, user, password);
		main.findViewById(R.id.ll_btn_approval).performClick();
		// The approval screen is built from the intent the main screen's button started.
		return Robolectric.buildActivity(ApprovalMainActivity.class, nextStarted(main, ApprovalMainActivity.class))
				.setup().get();
	}

	/**
	 * Logs out from the settings screen (opened from the main screen), as a user does before another
	 * logs in on the phone; on to the login screen.
	 */
	private static LoginActivity logOut(ApprovalMainActivity approvals) throws Exception {
		// The back button finishes the approval screen, which the next line checks.
		approvals.findViewById(R.id.chatting_back_btn).performClick();
		assertTrue(approvals.isFinishing());
		// The settings screen is built directly, with no intent.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_logout).performClick();
		// Of the logout dialog's choices, this one logs out the current account only.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_logout_current_account).performClick();
		Intent toLogin = nextStarted(setting, LoginActivity.class);
		// The logout is complete once IMManager holds no connection.
		waitFor("the session to end", () -> IMManager.getImManager().getConnection() == null);
		shadowOf(Looper.getMainLooper()).idle();
		// the main screen, told of the logout, opens the login screen too
		for (Intent next; (next = shadowOf(setting).getNextStartedActivity()) != null;)
			assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// The login screen is built from the first intent the logout started.
		return Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
	}

	// ---- accounts on the stub server, made the way the app makes them ----

	/**
	 * Registers the enterprise of admin (password secret1) with the member member#admin (secret2);
	 * both are bound to namecard accounts, as approvals name people by them.
	 */
	private void registerWithMember(String admin, String member, String name) throws Exception {
		// The creator's password is secret1 and the member's is secret2; every test logs in with
		// these.
		registerEnt(admin, "secret1", name);
		// The member's display name is 成员 followed by the member's phone from index 7 on.
		addMember(admin, "secret1", member, "secret2", "成员" + member.substring(7), null);
		// The account names take the form phone#enterprise phone, so the creator's own account is
		// admin#admin.
		bind(admin + "#" + admin, "secret1", "card" + admin);
		bind(member + "#" + admin, "secret2", "card" + member);
	}
}
