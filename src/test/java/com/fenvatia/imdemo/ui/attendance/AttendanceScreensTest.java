/*
 * Runs attendance flows under Robolectric against the stub server, with position fixes planted as
 * the last known GPS location in the shadow LocationManager. The static fields of the location
 * controller are cleared before each test, and its listener is stopped after it. Configuration,
 * members and records go through the controllers directly wherever a screen is not what the test
 * checks. Clock-ins to the administrator are read from a PeerPhone logged in as the administrator.
 * Position sharing is checked by starting the LocationSharedService that the member's login
 * queued, then waiting on LocationMonitorManager's errCode.
 */
package com.fenvatia.imdemo.ui.attendance;

import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.logOut;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.text;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.aipim.d.views.switch_btn.SwitchButton;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.AttendanceExtension;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorController;
import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorManager;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorRecord;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;
import com.fenvatia.imdemo.controller.attendance.AttendanceController;
import com.fenvatia.imdemo.service.LocationSharedService;
import com.fenvatia.imdemo.ui.SettingActivity;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.testsupport.PeerPhone;
import com.fenvatia.testsupport.StubServerTest;

import net.simonvt.numberpicker.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Attendance from the program's start, against the stub server: the administrator sets the
 * company's place and hours from where he stands, and a user clocks in on the attendance screen,
 * the position coming from the phone's location manager; a member's clock-ins reach the
 * administrator, and a monitored member who shares the position shows on the track.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceScreensTest extends StubServerTest {
	/**
	 * The company's point; the tests offset from it by 0.001° of latitude (about 111 m, inside a
	 * 300 m range), 0.05° (about 5.5 km) and 0.2° on both axes, far outside.
	 */
	private static final double LAT = 31.2304, LNG = 121.4737;

	@Before
	public void setUp() throws Exception {
		// Both location permissions are granted so the app may read the planted fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// the location controller is one per process; each test is a fresh start of the phone
		ReflectionHelpers.setStaticField(BaiduLocationController.class, "instance", null);
		// mLocClient is a static field of its own, so it is cleared with the instance or it would
		// outlive the reset.
		ReflectionHelpers.setStaticField(BaiduLocationController.class, "mLocClient", null);
	}

	@After
	public void tearDown() {
		// Stops the listener after each test, before the next setUp clears the controller's
		// fields.
		BaiduLocationController.getinstance().stopListener();
	}

	@Test
	public void adminSetsThePlaceAndHoursFromWhereHeStands() throws Exception {
		// The fix is planted before logging in, so the locate call in logInWithNamecard reports
		// it.
		standAt(LAT, LNG);
		MainActivity main = logInWithNamecard();
		View configEntry = main.findViewById(R.id.ll_config_attendance);
		assertEquals(View.VISIBLE, configEntry.getVisibility());
		configEntry.performClick();
		AttendanceConfigActivity config = Robolectric
				.buildActivity(AttendanceConfigActivity.class, nextStarted(main, AttendanceConfigActivity.class))
				.setup().get();
		// The page may show a loading dialog while it opens; clicks wait until no dialog is
		// showing.
		waitForDialogsToClose();

		config.findViewById(R.id.ll_btn_locate).performClick();
		// The locate button fills in the coordinates exactly as String.valueOf prints them.
		assertEquals(String.valueOf(LAT), text(config, R.id.et_company_lt));
		assertEquals(String.valueOf(LNG), text(config, R.id.et_company_lg));
		type(config, R.id.et_config_area, "300");
		config.findViewById(R.id.ll_btn_on_work_time).performClick();
		pickTime(9, 0);
		config.findViewById(R.id.ll_btn_off_work_time).performClick();
		pickTime(18, 30);
		// The hour is shown without a leading zero.
		assertEquals("9:00", text(config, R.id.tv_attend_on_time));
		assertEquals("18:30", text(config, R.id.tv_attend_off_time));
		config.findViewById(R.id.btn_ok).performClick();
		waitFor("the configuration to be saved", config::isFinishing);
		assertEquals(config.getString(R.string.messageitem_save_success), ShadowToast.getTextOfLatestToast());

		// opened again, the page shows what the server now holds
		main.findViewById(R.id.ll_config_attendance).performClick();
		AttendanceConfigActivity again = Robolectric
				.buildActivity(AttendanceConfigActivity.class, nextStarted(main, AttendanceConfigActivity.class))
				.setup().get();
		// The area field being non-empty marks that the page has loaded the server's
		// configuration.
		waitFor("the saved configuration", () -> !text(again, R.id.et_config_area).isEmpty());
		assertEquals("300", text(again, R.id.et_config_area));
		assertEquals("9:00", text(again, R.id.tv_attend_on_time));
		assertEquals("18:30", text(again, R.id.tv_attend_off_time));
		// The coordinates are compared as doubles within 1e-9, not as text.
		assertEquals(LAT, Double.parseDouble(text(again, R.id.et_company_lt)), 1e-9);
		assertEquals(LNG, Double.parseDouble(text(again, R.id.et_company_lg)), 1e-9);
	}

	@Test
	public void userClocksInWithinTheRange() throws Exception {
		// 0.001° of latitude is about 111 m north, within the 300 m range configured next.
		standAt(LAT + 0.001, LNG);
		MainActivity main = logInWithNamecard();
		// The configuration is saved through AttendanceController, not through the page.
		configure(LAT, LNG, 300);
		AttendanceActivity attendance = openAttendance(main);
		assertEquals(attendance.getString(R.string.attendance_in_area), text(attendance, R.id.tv_attendance_area));
		// The first 10 characters of the server-time field hold the date, which must be today by
		// the device clock.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				text(attendance, R.id.tv_attendance_time).substring(0, 10));

		// The record's time may be up to a minute earlier than this and still pass.
		long before = System.currentTimeMillis();
		attendance.findViewById(R.id.btn_work_attendance).performClick();
		waitFor("the punch", () -> attendance.getString(R.string.success_punch_the_clock)
				.equals(ShadowToast.getTextOfLatestToast()));
		// As these tests read a record: [1] is the type ("1" for this punch, "3" when out), [2]
		// the time in ms, [3] the address and [4] the memo.
		List<String[]> records = todaysRecords();
		assertEquals(1, records.size());
		assertEquals("1", records.get(0)[1]);
		assertTrue(Long.parseLong(records.get(0)[2]) >= before - 60000);
		assertEquals(text(attendance, R.id.tv_addr), records.get(0)[3]);
	}

	@Test
	public void userClocksInWhileOut() throws Exception {
		// 0.2° on both axes puts the phone far outside the 300 m range.
		standAt(LAT + 0.2, LNG + 0.2);
		MainActivity main = logInWithNamecard();
		configure(LAT, LNG, 300);
		AttendanceActivity attendance = openAttendance(main);
		attendance.findViewById(R.id.btn_out_attendance).performClick();
		Intent toOut = nextStarted(attendance, OutAttendanceActivity.class);
		// The attendance screen passes the server time to the out form, which stores it as the
		// punch time, as the record check below shows.
		assertTrue(toOut.getLongExtra("SERVER_TIME", 0) > 0);
		OutAttendanceActivity out = Robolectric.buildActivity(OutAttendanceActivity.class, toOut).setup().get();
		assertEquals(text(attendance, R.id.tv_addr), text(out, R.id.tv_addr));
		type(out, R.id.et_attendance_memo, "拜访客户");
		out.findViewById(R.id.btn_ok).performClick();
		waitFor("the punch", out::isFinishing);
		assertEquals(out.getString(R.string.success_punch_the_clock), ShadowToast.getTextOfLatestToast());
		List<String[]> records = todaysRecords();
		assertEquals(1, records.size());
		assertEquals("3", records.get(0)[1]);
		assertEquals(String.valueOf(toOut.getLongExtra("SERVER_TIME", 0)), records.get(0)[2]);
		assertEquals("拜访客户", records.get(0)[4]);
	}

	@Test
	public void punchesNeedAPlaceInsideTheRange() throws Exception {
		// no position yet: the screen says so and refuses
		MainActivity main = logInWithNamecard();
		configure(LAT, LNG, 300);
		AttendanceActivity nowhere = openAttendance(main);
		assertEquals(nowhere.getString(R.string.chat_activity_not_location), text(nowhere, R.id.tv_addr));
		nowhere.findViewById(R.id.btn_work_attendance).performClick();
		assertEquals(nowhere.getString(R.string.chat_activity_not_location), ShadowToast.getTextOfLatestToast());

		// five kilometres away from the company
		standAt(LAT + 0.05, LNG);
		locate();
		AttendanceActivity away = openAttendance(main);
		assertEquals(away.getString(R.string.attendance_not_in_area), text(away, R.id.tv_attendance_area));
		away.findViewById(R.id.btn_off_work_attendance).performClick();
		// The off-work punch is refused with the same not-in-area text, and no record is written.
		assertEquals(away.getString(R.string.attendance_not_in_area), ShadowToast.getTextOfLatestToast());
		assertEquals(0, todaysRecords().size());
	}

	@Test
	public void adminStartsMonitoringAMember() throws Exception {
		// A one-element array carries the administrator's phone out of logInWithNamecard.
		String[] ent = new String[1];
		MainActivity main = logInWithNamecard(ent);
		String member = addMember(ent[0], "外勤");

		View monitorEntry = main.findViewById(R.id.ll_location_monitor_config);
		assertEquals(View.VISIBLE, monitorEntry.getVisibility());
		monitorEntry.performClick();
		TrailMonitorMemberListActivity monitors = Robolectric.buildActivity(TrailMonitorMemberListActivity.class,
				nextStarted(main, TrailMonitorMemberListActivity.class)).setup().get();
		waitForDialogsToClose();
		assertEquals(View.VISIBLE, monitors.findViewById(R.id.tv_no_monitor_user).getVisibility());

		// the organisation picker answers with the member checked
		monitors.findViewById(R.id.ll_btn_monitor).performClick();
		// The organisation picker is started for a result; the test answers it with the checked
		// member instead of running the picker.
		ShadowActivity.IntentForResult toPicker = shadowOf(monitors).getNextStartedActivityForResult();
		assertNotNull(toPicker);
		MemberItem checked = new MemberItem();
		// The checked member is named in the form member#enterprise@domain.
		checked.setEntCC(member + "#" + ent[0] + "@" + IMManager.domain);
		checked.setUsername("外勤");
		ArrayList<MemberItem> picked = new ArrayList<>(Collections.singletonList(checked));
		shadowOf(monitors).receiveResult(toPicker.intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("checkMembers", picked));
		Dialog duration = ShadowDialog.getLatestDialog();
		// The duration dialog offers 10 by default; the test sets 5.
		assertEquals("10", ((TextView) duration.findViewById(R.id.et_dialog)).getText().toString());
		((EditText) duration.findViewById(R.id.et_dialog)).setText("5");
		duration.findViewById(R.id.tv_dialog_confirm).performClick();

		ListView list = (ListView) monitors.findViewById(R.id.lv_trail_monitor_member_list);
		waitFor("the monitored member", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() == 1);
		MonitorUser watched = (MonitorUser) list.getAdapter().getItem(0);
		assertEquals("外勤", watched.getUserName());
		assertEquals(member + "#" + ent[0], watched.getUser());
		// The send duration is kept as the string "5".
		assertEquals("5", watched.getSendDuration());
	}

	@Test
	public void outStartAndOutEndReachTheAdmin() throws Exception {
		// far outside the company's range, as one is while out
		standAt(LAT + 0.2, LNG + 0.2);
		String[] ent = new String[1];
		logInWithNamecard(ent);
		configure(LAT, LNG, 300);
		String member = addMember(ent[0], "外勤");
		server.addNamecardAccount("card" + member, "cardpw");
		// Binding a namecard account to the member returns 1 on success.
		assertEquals(1, EnterpriseController.getInstance().bindAipim(member + "#" + ent[0], "mine12", "card" + member,
				"cardpw"));
		logOut();

		AttendanceActivity attendance = openAttendance(logIn(member, "mine12"));
		// The peer logs in as the administrator's own account, ent#ent, with the creator's
		// password.
		PeerPhone admin = new PeerPhone(server, ent[0] + "#" + ent[0], "secret1");
		try {
			attendance.findViewById(R.id.btn_out_start_attendance).performClick();
			// Each click is matched with the next chat message to the administrator: type 4 for
			// the out start and 5 for the out end.
			assertEquals(4, notified(admin).getAttendanceType());
			attendance.findViewById(R.id.btn_out_end_attendance).performClick();
			assertEquals(5, notified(admin).getAttendanceType());
		} finally {
			// Closed in finally, so the peer's connection does not outlive a failed assertion.
			admin.close();
		}
	}

	@Test
	public void monitoredMemberSharingHasPointsOnTodaysTrack() throws Exception {
		standAt(LAT, LNG);
		String[] ent = new String[1];
		logInWithNamecard(ent);
		String member = addMember(ent[0], "外勤");
		MonitorUser watch = new MonitorUser();
		watch.setUser(member + "#" + ent[0]);
		watch.setUserName("外勤");
		watch.setSendDuration("10");
		// The monitor is added through the controller while the administrator is logged in.
		assertTrue(LocationMonitorController.getInstance().addMonitorUser(Collections.singletonList(watch)));
		logOut();

		// the member's phone, sharing switched on in the settings, sends where it is
		SwitchButton share = (SwitchButton) Robolectric.buildActivity(SettingActivity.class).setup().get()
				.findViewById(R.id.toggle_btn_share_location);
		// Sharing is switched on in the settings before the member logs in, as on the member's
		// phone.
		share.performClick();
		assertTrue(share.isChecked());
		logIn(member, "mine12");
		Intent started;
		// Other started services are skipped until LocationSharedService turns up; if it never
		// does, started ends as null.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !LocationSharedService.class.getName().equals(started.getComponent().getClassName()))
			;
		assertNotNull("the login starts no location sharing", started);
		// errCode is the result of the latest monitor request
		LocationMonitorManager.getInstance().errCode = 0;
		ServiceController<LocationSharedService> sharing = Robolectric.buildService(LocationSharedService.class, started)
				.create().startCommand(0, 1);
		try {
			waitFor("the position sent", () -> LocationMonitorManager.getInstance().errCode == 1);
		} finally {
			// The service is destroyed in finally, so it does not keep running into the next
			// steps.
			sharing.destroy();
		}
		logOut();

		// the administrator opens the member's track of today
		MainActivity main = logIn(ent[0], "secret1");
		main.findViewById(R.id.ll_location_monitor_config).performClick();
		TrailMonitorMemberListActivity monitors = Robolectric.buildActivity(TrailMonitorMemberListActivity.class,
				nextStarted(main, TrailMonitorMemberListActivity.class)).setup().get();
		ListView list = (ListView) monitors.findViewById(R.id.lv_trail_monitor_member_list);
		waitFor("the monitored member", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The row's own view is built and clicked, because the monitored row opens the map through
		// its own click listener, not through the list's item click.
		list.getAdapter().getView(0, null, list).performClick();
		TrailMonitorMapActivity map = Robolectric
				.buildActivity(TrailMonitorMapActivity.class, nextStarted(monitors, TrailMonitorMapActivity.class))
				.setup().get();
		// The map screen shows today's date in its user field.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(map, R.id.user));
		ListView[] points = new ListView[1];
		// Each poll clicks the address button again and reads the latest popup until its list
		// holds at least one point.
		waitFor("today's points", () -> {
			map.findViewById(R.id.btn_show_addr).performClick();
			PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// A one-element array lets the lambda hand the list out to the test.
			points[0] = shown == null ? null : (ListView) shown.getContentView().findViewById(R.id.lv_trail_monitor_addr);
			return points[0] != null && points[0].getAdapter().getCount() > 0;
		});
		MonitorRecord point = (MonitorRecord) points[0].getAdapter().getItem(0);
		assertEquals(LAT, Double.parseDouble(point.getLatitude()), 1e-9);
		assertEquals(LNG, Double.parseDouble(point.getLongitude()), 1e-9);
	}

	// ---- the program's start and what a user does ----

	/** The phone's location manager has this fix (the Baidu client reports the last known one). */
	private static void standAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix has an accuracy of 10 m and is timed now.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Location runs (as while sharing the position or showing the map) until a fix is reported. */
	private static void locate() throws Exception {
		// Stopping first makes startListener begin a new request that reports the current fix.
		BaiduLocationController.getinstance().stopListener();
		BaiduLocationController.getinstance().startListener();
		// Idling the main looper delivers what the listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AttendanceActivity openAttendance(MainActivity main) throws Exception {
		main.findViewById(R.id.ll_btn_check_on_work_attendance).performClick();
		AttendanceActivity attendance = Robolectric
				.buildActivity(AttendanceActivity.class, nextStarted(main, AttendanceActivity.class)).setup().get();
		// the field reads a placeholder until the server's time is in
		waitFor("the server time", () -> text(attendance, R.id.tv_attendance_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		// Returns only once the time field reads a full date and time.
		return attendance;
	}

	/** The administrator's configuration, saved as the configuration page saves it. */
	private static void configure(double lat, double lng, int range) {
		// The on time 9:00 and off time 18:00 are fixed here; only the point and the range vary.
		com.fenvatia.imdemo.controller.attendance.model.AttendanceConfig config = new com.fenvatia.imdemo.controller.attendance.model.AttendanceConfig();
		config.setLatitude(lat);
		config.setLongitude(lng);
		config.setRange(range);
		config.setOnAttendTime("9:00");
		config.setOffAttendTime("18:00");
		// addConfig returns true once the server has stored the configuration.
		assertTrue(AttendanceController.getInstance().addConfig(config, null));
	}

	private static List<String[]> todaysRecords() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// From and to are both today, so only today's punches come back.
		List<String[]> records = AttendanceController.getInstance().getAttendanceList(today, today, null);
		assertNotNull(records);
		return records;
	}

	/** Registers an enterprise, binds a namecard account to its administrator and logs in. */
	private MainActivity logInWithNamecard() throws Exception {
		// Used when the test does not need the administrator's phone.
		return logInWithNamecard(new String[1]);
	}

	/** The same, answering the administrator's phone in phoneOut[0]. */
	private MainActivity logInWithNamecard(String[] phoneOut) throws Exception {
		// The new phone is both the enterprise's id and its administrator's login name.
		String phone = phoneOut[0] = newPhone();
		registerEntWithCard(phone, "考勤公司");

		MainActivity main = logIn(phone, "secret1");
		// The controller is located only if it has no position yet.
		if (BaiduLocationController.getinstance().getLocation() == null)
			locate();
		return main;
	}

	/** A member of the enterprise (password mine12), below its administrator; the member's phone. */
	private static String addMember(String ent, String name) {
		String member = newPhone();
		// Staff are added under the administrator, whose password is secret1.
		addStaff(ent, "secret1", member, "mine12", name, null);
		return member;
	}

	/** The clock-in the administrator's phone gets next. */
	private static Attendance notified(PeerPhone admin) throws Exception {
		// next blocks for the peer's next chat message; if none comes it returns null, which fails
		// the assertion below.
		Message got = admin.next(Message.Type.chat);
		assertNotNull("no clock-in reached the administrator", got);
		// The clock-in rides in the attendance element of namespace message:attendance.
		return ((AttendanceExtension) got.getExtension("attendance", "message:attendance")).getmAttendance();
	}

	/** Turns the pickers of the time dialog to the time and applies it. */
	private static void pickTime(int hour, int minute) {
		Dialog picker = ShadowDialog.getLatestDialog();
		// These pickers are the simonvt NumberPicker, found by id in the time dialog.
		turn((NumberPicker) picker.findViewById(R.id.hour_picker), hour);
		turn((NumberPicker) picker.findViewById(R.id.minute_picker), minute);
		picker.findViewById(R.id.apply).performClick();
	}

	/** What a fling of the wheel ends in: the value set and the listener told. */
	private static void turn(NumberPicker picker, int value) {
		// setValueInternal with true sets the value and notifies the change listener, the same end
		// as a fling.
		ReflectionHelpers.callInstanceMethod(picker, "setValueInternal", ClassParameter.from(int.class, value),
				ClassParameter.from(boolean.class, true));
	}

	private static void waitForDialogsToClose() throws Exception {
		// Done once no dialog was ever shown, or the latest one has closed.
		waitFor("loading", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
