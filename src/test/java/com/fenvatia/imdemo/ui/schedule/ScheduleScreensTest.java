/*
 * Drives the schedule screens from login through to saved schedules against the stub server,
 * checking what the day view, the month view and the appointment form show. Each test logs in a
 * new namecard-bound user with logInWithNamecard, may put schedules straight on the server with
 * saveOnServer, then opens the schedules with openSchedules. Robolectric records started
 * activities without running them, so the tests build each ScheduleCreateActivity from the
 * captured intent and pass its result back by hand. Results are read by walking the view tree for
 * views whose tag is a Schedule, or for month-grid cells. setUp must run before any activity is
 * built.
 */
package com.fenvatia.imdemo.ui.schedule;

import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.text;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.schedule.ScheduleController;
import com.fenvatia.imdemo.entity.DayBean;
import com.fenvatia.imdemo.view.MyGridLayout;
import com.fenvatia.testsupport.StubServerTest;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;

/**
 * Schedules from the program's start, against the stub server: a user with a bound namecard
 * account opens the schedules from the main screen, books an appointment and finds it in the day
 * view; after the screen reloads, each schedule keeps its kind and its day; the month view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest extends StubServerTest {
	/**
	 * Replaces the sdk-sandbox feature flags with a dynamic proxy before any activity is built, so
	 * the embedded activities never reach the sandbox-package lookup.
	 */
	@Before
	public void setUp() throws Exception {
		// The schedules screen hosts its views as embedded activities (LocalActivityManager). With the
		// sdk-sandbox activity flag on, sdk 35's ActivityThread asks the package manager for the sandbox
		// package first, which Robolectric does not answer; a phone without that feature skips it.
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// Every flag method returning a primitive boolean answers false, and any other method
		// answers null, so every sandbox feature reads as off.
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		// Swapping the static FEATURE_FLAGS field makes Flags consult the proxy from here on.
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}

	@Test
	public void appointmentShowsInTheDayView() throws Exception {
		MainActivity main = logInWithNamecard();
		ScheduleActivity schedules = openSchedules(main);

		// the day view's chooser asks the screen to open the form for the kind chosen
		Intent choose = new Intent(ScheduleActivity.ScheduleBroadCasetReceiver.ACTION_OPEN_SCHEDULE_CREATE_ACTIVITY);
		choose.putExtra("operType", 2);
		schedules.sendBroadcast(choose);
		// The broadcast is only delivered when the main looper runs, so the started activity can
		// be read only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult toForm = shadowOf(schedules).getNextStartedActivityForResult();
		assertEquals(ScheduleCreateActivity.class.getName(), toForm.intent.getComponent().getClassName());
		// The form is built by hand from the captured intent, because the shadow only records the
		// start.
		ScheduleCreateActivity form = Robolectric.buildActivity(ScheduleCreateActivity.class, toForm.intent).setup()
				.get();
		assertEquals(form.getString(R.string.date_plan), ((TextView) form.findViewById(R.id.user)).getText().toString());

		// The start time is two hours from now, kept on today so that today's day view lists it.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 2);
		// Near midnight the two hours cross into tomorrow: at 23:00, +2 gives 01:00 the next day,
		// then −4 gives 21:00 today.
		if (later.get(Calendar.DAY_OF_YEAR) != Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
			later.add(Calendar.HOUR_OF_DAY, -4);
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(later.getTime());
		type(form, R.id.et_date_name, "见客户");
		type(form, R.id.et_date_addr, "会议室");
		((TextView) form.findViewById(R.id.tv_date_time)).setText(start);
		form.findViewById(R.id.ll_date_warm_time).performClick();
		chooseFromMenu(form.getString(R.string.schedule_no_remind));
		assertEquals(form.getString(R.string.schedule_no_remind),
				((TextView) form.findViewById(R.id.tv_date_warm_time)).getText().toString());
		form.findViewById(R.id.btn_date_confirm).performClick();
		// Saving finishes on another thread and posts back, so waitFor keeps idling the looper
		// until the form closes.
		waitFor("the appointment to be saved", form::isFinishing);
		assertEquals(form.getString(R.string.schedule_submit_date_success), ShadowToast.getTextOfLatestToast());

		// back on the schedules, the day of the appointment shows it
		shadowOf(schedules).receiveResult(toForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// The list is cleared on each try because the day view can redraw between polls; otherwise
		// old entries would pile up.
		List<Schedule> shown = new ArrayList<>();
		waitFor("the appointment in the day view", () -> {
			shown.clear();
			collect(schedules.getWindow().getDecorView(), shown);
			return !shown.isEmpty();
		});
		// Only one schedule exists for this user, so the first view tagged with a Schedule is the
		// one just saved.
		assertEquals("见客户", shown.get(0).getSubject());
		assertEquals(start, shown.get(0).getStartTime());
	}

	@Test
	public void appointmentFormRefusesIncompleteOrLateEntries() throws Exception {
		// The form is built straight from an intent with no login, because these checks all happen
		// before anything reaches the server.
		Intent intent = new Intent().putExtra("operType", 2);
		ScheduleCreateActivity form = Robolectric.buildActivity(ScheduleCreateActivity.class, intent).setup().get();
		// the time starts at now
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(new java.util.Date()),
				((TextView) form.findViewById(R.id.tv_date_time)).getText().toString().split(" ")[0]);
		// Each click below fills one more field and expects the next refusal in turn: name, then
		// address, then reminder time.
		View confirm = form.findViewById(R.id.btn_date_confirm);

		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_please_input_date_name), ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_date_name, "见客户");
		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_please_input_date_addr), ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_date_addr, "会议室");
		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_please_input_notice_time), ShadowToast.getTextOfLatestToast());

		// a reminder ten minutes before an appointment starting now would never ring
		form.findViewById(R.id.ll_date_warm_time).performClick();
		// The start is still now, so a reminder ten minutes earlier already lies in the past and
		// the form refuses it.
		chooseFromMenu(form.getString(R.string.schedule_in_advance_ten_min));
		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_clock_set_failed), ShadowToast.getTextOfLatestToast());

		// names of twenty characters or more are too long
		type(form, R.id.et_date_name, "一二三四五六七八九十一二三四五六七八九十");
		// Switching back to no reminder leaves the twenty-character name as the only thing left to
		// refuse.
		form.findViewById(R.id.ll_date_warm_time).performClick();
		chooseFromMenu(form.getString(R.string.schedule_no_remind));
		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_date_name_overlimit), ShadowToast.getTextOfLatestToast());
		// A refused entry keeps the form open.
		assertFalse(form.isFinishing());
	}

	@Test
	public void appointmentAndMeetingOfOneDayOpenTheirOwnFormsAfterAReload() throws Exception {
		MainActivity main = logInWithNamecard();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// The two schedules share today but differ in kind, so each must reopen its own form
		// section after the screen loads them from the server.
		saveOnServer("见客户", Schedule.Type.APPOINTMENT, today + " 09:00", today + " 10:00");
		saveOnServer("周会", Schedule.Type.MEETING, today + " 14:00", today + " 15:00");
		ScheduleActivity schedules = openSchedules(main);

		List<View> blocks = new ArrayList<>();
		// Polls until exactly two tagged blocks appear, collecting afresh each time.
		waitFor("both in the day view", () -> {
			blocks.clear();
			collectBlocks(schedules.getWindow().getDecorView(), blocks);
			return blocks.size() == 2;
		});
		for (View block : blocks) {
			// A tap on a block starts the form for result; the looper runs so that start is
			// recorded.
			block.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent toForm = shadowOf(schedules).getNextStartedActivityForResult().intent;
			ScheduleCreateActivity form = Robolectric.buildActivity(ScheduleCreateActivity.class, toForm).setup().get();
			// The block's tag tells which schedule was tapped, and so which section (appointment
			// or meeting) the form must show.
			if ("见客户".equals(((Schedule) block.getTag()).getSubject())) {
				assertEquals(View.VISIBLE, form.findViewById(R.id.view_date).getVisibility());
				assertEquals("见客户", ((TextView) form.findViewById(R.id.et_date_name)).getText().toString());
			} else {
				assertEquals(View.VISIBLE, form.findViewById(R.id.view_meeting).getVisibility());
				assertEquals("周会", ((TextView) form.findViewById(R.id.et_meeting_name)).getText().toString());
			}
		}
	}

	@Test
	public void appointmentSavedOnAnotherDayLeavesTodaysInPlace() throws Exception {
		MainActivity main = logInWithNamecard();
		Calendar day = Calendar.getInstance();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		saveOnServer("见客户", Schedule.Type.APPOINTMENT, today + " 09:00", today + " 10:00");
		ScheduleActivity schedules = openSchedules(main);

		// an appointment at the same time tomorrow, through the form
		Intent choose = new Intent(ScheduleActivity.ScheduleBroadCasetReceiver.ACTION_OPEN_SCHEDULE_CREATE_ACTIVITY);
		choose.putExtra("operType", 2);
		schedules.sendBroadcast(choose);
		shadowOf(Looper.getMainLooper()).idle();
		Intent toForm = shadowOf(schedules).getNextStartedActivityForResult().intent;
		ScheduleCreateActivity form = Robolectric.buildActivity(ScheduleCreateActivity.class, toForm).setup().get();
		// Same 09:00 start as today's, one day later, so a mix-up between the two days would show
		// here.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		type(form, R.id.et_date_name, "签合同");
		type(form, R.id.et_date_addr, "客户公司");
		((TextView) form.findViewById(R.id.tv_date_time))
				.setText(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:00");
		form.findViewById(R.id.ll_date_warm_time).performClick();
		chooseFromMenu(form.getString(R.string.schedule_no_remind));
		form.findViewById(R.id.btn_date_confirm).performClick();
		waitFor("the appointment to be saved", form::isFinishing);
		shadowOf(schedules).receiveResult(toForm, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

		// today, chosen as from the month view, still shows its appointment
		DayBean bean = new DayBean();
		bean.setYear(day.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, and the bean is given month + 1, so March (2) is sent as
		// 3.
		bean.setMonth(day.get(Calendar.MONTH) + 1);
		bean.setDayOfMonth(day.get(Calendar.DAY_OF_MONTH));
		schedules.sendBroadcast(new Intent(ScheduleActivity.ScheduleBroadCasetReceiver.ACTION_CHANGE_TO_DAY_VIEW)
				.putExtra("data", bean));
		List<Schedule> shown = new ArrayList<>();
		// Succeeds only if today's 09:00 appointment is still among the shown schedules after
		// tomorrow's was saved.
		waitFor("today's appointment in the day view", () -> {
			shown.clear();
			collect(schedules.getWindow().getDecorView(), shown);
			for (Schedule s : shown)
				if (s.getSubject().equals("见客户") && s.getStartTime().equals(today + " 09:00"))
					return true;
			return false;
		});
	}

	@Test
	public void monthViewsBackButtonReturnsToTheMonthOfTheDay() throws Exception {
		MainActivity main = logInWithNamecard();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		saveOnServer("见客户", Schedule.Type.APPOINTMENT, today + " 09:00", today + " 10:00");
		// one starting at midnight belongs to the day too
		saveOnServer("早班", Schedule.Type.MEETING, today + " 00:00", today + " 08:00");
		ScheduleActivity schedules = openSchedules(main);
		// The view button opens a popup, and its month entry switches to the month view.
		schedules.findViewById(R.id.ll_btn_view).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_btn_view_month).performClick();
		// The month view's title reads as year and month, for example "2024年3月" for March.
		String month = new SimpleDateFormat("yyyy年M月").format(new Date());
		waitFor("the month view", () -> month.equals(text(schedules, R.id.tv_action_bar_time)));

		// the day with the appointment opens in the day view
		View[] cell = new View[1];
		// A one-element array lets the lambda hand out the cell it found.
		waitFor("the day with the appointment", () -> (cell[0] = findCell(schedules.getWindow().getDecorView(), "见客户")) != null);
		// Both of today's schedules must be listed in the same cell.
		assertEquals(cell[0], findCell(schedules.getWindow().getDecorView(), "早班"));
		cell[0].performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the tap the title shows the day, so it no longer matches the month.
		assertFalse(month.equals(text(schedules, R.id.tv_action_bar_time)));

		schedules.findViewById(R.id.chatting_back_btn).performClick();
		// Advances the looper clock a second so that work posted with a delay also runs before the
		// title is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(month, text(schedules, R.id.tv_action_bar_time));
	}

	// ---- the program's start and what a user does ----

	/** Registers an enterprise, binds a namecard account to its administrator and logs in. */
	private MainActivity logInWithNamecard() throws Exception {
		// A fresh phone number per test keeps each test's enterprise and schedules apart.
		String phone = newPhone();
		registerEntWithCard(phone, "日程公司");

		return logIn(phone, "secret1");
	}

	/** The schedules from the main screen, once they have loaded. */
	private static ScheduleActivity openSchedules(MainActivity main) throws Exception {
		// Tapping the main screen's schedule button only records the start, so the activity is
		// built from that intent.
		main.findViewById(R.id.ll_btn_schedule).performClick();
		ScheduleActivity schedules = Robolectric
				.buildActivity(ScheduleActivity.class, nextStarted(main, ScheduleActivity.class)).setup().get();
		// Loading counts as done once the looper is idle and the latest dialog exists and is no
		// longer showing; a check before any dialog appears would pass too early.
		waitFor("the schedules to load", () -> shadowOf(Looper.getMainLooper()).isIdle()
				&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		return schedules;
	}

	/** A schedule saved to the server as the app saves one, not yet in the phone's store. */
	private static void saveOnServer(String subject, String type, String start, String end) {
		// Fills the fields the screens read, then saves through the controller the app itself
		// uses.
		Schedule s = new Schedule();
		s.setSubject(subject);
		s.setScheduleType(type);
		s.setStartTime(start);
		s.setEndTime(end);
		s.setLocation("公司");
		s.setRemindTime("");
		// A non-empty result from addOrupdate is taken as a successful save.
		assertFalse(ScheduleController.getInstance().addOrupdate(s).isEmpty());
	}

	/**
	 * Depth-first walk that adds every view tagged with a Schedule, a group before its children.
	 */
	private static void collectBlocks(View v, List<View> found) {
		if (v.getTag() instanceof Schedule)
			found.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectBlocks(((ViewGroup) v).getChildAt(i), found);
	}

	/** The month grid's cell that lists the subject. */
	private static View findCell(View v, String subject) {
		// A cell is a ViewGroup placed directly in the MyGridLayout whose second child is a
		// TextView listing the subjects; the match is on containing the subject, so it passes even
		// when the cell lists more.
		if (v.getParent() instanceof MyGridLayout && v instanceof ViewGroup
				&& ((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString().contains(subject))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Returns the first match in depth-first order, or null when none holds the
				// subject.
				View found = findCell(((ViewGroup) v).getChildAt(i), subject);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void chooseFromMenu(String item) {
		// Expects the menu to be the latest dialog shown and its items to equal the wanted text;
		// if none matches, the test fails with the item named.
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView list = (ListView) menu.findViewById(R.id.lv_dialog_menue_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		fail("no " + item + " in the menu");
	}

	/**
	 * Same walk as collectBlocks, but keeps each tagged Schedule instead of its view.
	 */
	private static void collect(View v, List<Schedule> found) {
		if (v.getTag() instanceof Schedule)
			found.add((Schedule) v.getTag());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), found);
	}
}
