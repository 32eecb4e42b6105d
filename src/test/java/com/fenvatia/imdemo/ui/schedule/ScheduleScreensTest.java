package com.fenvatia.imdemo.ui.schedule;

import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.nextStarted;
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
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.testsupport.StubServers;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Schedules from the program's start, against the stub server: a user with a bound namecard
 * account opens the schedules from the main screen, books an appointment and finds it in the day
 * view.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleScreensTest {
	private static final Random RANDOM = new Random();

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServers.start();
		// The schedules screen hosts its views as embedded activities (LocalActivityManager). With the
		// sdk-sandbox activity flag on, sdk 35's ActivityThread asks the package manager for the sandbox
		// package first, which Robolectric does not answer; a phone without that feature skips it.
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}

	@After
	public void tearDown() {
		IMManager.getImManager().loginOut();
	}

	@Test
	public void appointmentShowsInTheDayView() throws Exception {
		MainActivity main = logInWithNamecard();
		main.findViewById(R.id.ll_btn_schedule).performClick();
		ScheduleActivity schedules = Robolectric
				.buildActivity(ScheduleActivity.class, nextStarted(main, ScheduleActivity.class)).setup().get();
		waitFor("the schedules to load", () -> shadowOf(Looper.getMainLooper()).isIdle()
				&& ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

		// the day view's chooser asks the screen to open the form for the kind chosen
		Intent choose = new Intent(ScheduleActivity.ScheduleBroadCasetReceiver.ACTION_OPEN_SCHEDULE_CREATE_ACTIVITY);
		choose.putExtra("operType", 2);
		schedules.sendBroadcast(choose);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult toForm = shadowOf(schedules).getNextStartedActivityForResult();
		assertEquals(ScheduleCreateActivity.class.getName(), toForm.intent.getComponent().getClassName());
		ScheduleCreateActivity form = Robolectric.buildActivity(ScheduleCreateActivity.class, toForm.intent).setup()
				.get();
		assertEquals(form.getString(R.string.date_plan), ((TextView) form.findViewById(R.id.user)).getText().toString());

		Calendar later = Calendar.getInstance();
		later.add(Calendar.HOUR_OF_DAY, 2);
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
		waitFor("the appointment to be saved", form::isFinishing);
		assertEquals(form.getString(R.string.schedule_submit_date_success), ShadowToast.getTextOfLatestToast());

		// back on the schedules, the day of the appointment shows it
		shadowOf(schedules).receiveResult(toForm.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		List<Schedule> shown = new ArrayList<>();
		waitFor("the appointment in the day view", () -> {
			shown.clear();
			collect(schedules.getWindow().getDecorView(), shown);
			return !shown.isEmpty();
		});
		assertEquals("见客户", shown.get(0).getSubject());
		assertEquals(start, shown.get(0).getStartTime());
	}

	@Test
	public void appointmentFormRefusesIncompleteOrLateEntries() throws Exception {
		Intent intent = new Intent().putExtra("operType", 2);
		ScheduleCreateActivity form = Robolectric.buildActivity(ScheduleCreateActivity.class, intent).setup().get();
		// the time starts at now
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(new java.util.Date()),
				((TextView) form.findViewById(R.id.tv_date_time)).getText().toString().split(" ")[0]);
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
		chooseFromMenu(form.getString(R.string.schedule_in_advance_ten_min));
		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_clock_set_failed), ShadowToast.getTextOfLatestToast());

		// names of twenty characters or more are too long
		type(form, R.id.et_date_name, "一二三四五六七八九十一二三四五六七八九十");
		form.findViewById(R.id.ll_date_warm_time).performClick();
		chooseFromMenu(form.getString(R.string.schedule_no_remind));
		confirm.performClick();
		assertEquals(form.getString(R.string.schedule_date_name_overlimit), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	// ---- the program's start and what a user does ----

	/** Registers an enterprise, binds a namecard account to its administrator and logs in. */
	private MainActivity logInWithNamecard() throws Exception {
		String phone = newPhone(), card = "card" + phone;
		EnterpriseController ec = EnterpriseController.getInstance();
		assertEquals(1, ec.genrateValidateNum(phone));
		assertEquals(1, ec.enterpriseReg(phone, "secret1", "日程公司", "", phone, server.lastSmsCode(phone)));
		server.addNamecardAccount(card, "cardpw");
		assertEquals(1, ec.bindAipim(phone + "#" + phone, "secret1", card, "cardpw"));

		return logIn(phone, "secret1");
	}

	private static void chooseFromMenu(String item) {
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView list = (ListView) menu.findViewById(R.id.lv_dialog_menue_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (item.equals(list.getAdapter().getItem(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		fail("no " + item + " in the menu");
	}

	private static void collect(View v, List<Schedule> found) {
		if (v.getTag() instanceof Schedule)
			found.add((Schedule) v.getTag());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), found);
	}

	private static String newPhone() {
		return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
	}
}
