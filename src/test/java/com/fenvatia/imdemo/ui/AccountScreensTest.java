/*
 * Drives the app's activities under Robolectric against the stub IM server, the way a user would.
 * Each test builds an activity, types into its fields and clicks, then follows the intent each
 * screen starts to build the next one. Background work is awaited with waitFor. Results are
 * checked on screen, in toasts and dialogs, in saved preferences, in IMApplication.mySelf and on
 * the stub server. The private helpers at the end fill in and submit the login screen.
 */
package com.fenvatia.imdemo.ui;

import static com.fenvatia.testsupport.Screens.findList;
import static com.fenvatia.testsupport.Screens.launchLogin;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.touch;
import static com.fenvatia.testsupport.Screens.type;
import static com.fenvatia.testsupport.Screens.waitFor;
import static com.fenvatia.testsupport.Screens.waitForNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.aipim.d.views.switch_btn.SwitchButton;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.service.LocationSharedService;
import com.fenvatia.imdemo.service.OfflineCheckService;
import com.fenvatia.imdemo.ui.attendance.AttendanceConfigActivity;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.SharedPreferencesUtil;
import com.fenvatia.testsupport.StubServerTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.SysApi;

/**
 * The account screens from the program's start, against the stub IM server: the launcher (server
 * setting, a saved account), register, log in (one enterprise, several, a bound namecard account,
 * a wrong password), find a password, change it, bind a namecard account from my profile, log out,
 * the share-location switch, the update check and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends StubServerTest {
	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		String phone = newPhone();
		LoginActivity login = launchLogin();
		login.findViewById(R.id.btn_reg).performClick();
		// The register screen is built from the exact intent the login screen started, so it gets
		// whatever extras login put there.
		Intent toRegister = shadowOf(login).getNextStartedActivity();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

		type(register, R.id.et_user, phone);
		register.findViewById(R.id.bt_verify).performClick();
		// The code is sent in the background; the test waits until the stub server has recorded
		// it.
		waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
		// Once a code has been sent, the verify button is disabled.
		assertFalse(register.findViewById(R.id.bt_verify).isEnabled());
		type(register, R.id.et_username, "测试企业");
		type(register, R.id.et_verify, server.lastSmsCode(phone));
		type(register, R.id.et_password, "secret1");
		touch(register.findViewById(R.id.btn_reg));
		// Registering finishes the register screen, shows the success toast and opens the
		// attendance setup screen.
		waitFor("registration", register::isFinishing);
		assertEquals(register.getString(R.string.reg_activity_reg_success), ShadowToast.getTextOfLatestToast());
		assertEquals(AttendanceConfigActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		// The same login screen is reused, as the user returns to it after registering.
		fill(login, phone, "secret1");
		logIn(login);
		assertEquals(phone + "#" + phone, IMApplication.mySelf.getEntId());
		// The registering phone becomes the creator, and the enterprise name becomes its nickname.
		assertTrue(IMManager.getImManager().isCreator());
		assertEquals("测试企业", IMApplication.mySelf.getNickName());
		// Logging in starts CoreService.
		assertTrue(startedServices().contains(CoreService.class.getName()));
	}

	@Test
	public void phoneInSeveralEnterprisesChoosesOne() throws Exception {
		// phone and first each belong to their own enterprise and to other's, so logging in with
		// either raises a chooser.
		String phone = newPhone(), other = newPhone(), first = newPhone();
		registerEnt(phone, "secret1", "甲公司");
		registerEnt(other, "secret2", "乙公司");
		addMember(other, "secret2", phone, "secret1", "成员", "");
		registerEnt(first, "secret3", "丙公司");
		addMember(other, "secret2", first, "secret3", "成员", "");

		// another such account tried first, its chooser left unanswered
		LoginActivity login = fill(launchLogin(), first, "secret3");
		touch(login.findViewById(R.id.btn_login));
		waitFor("the first chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Dismissing the old chooser and resetting the recorded dialogs means the next wait can
		// only succeed on the new chooser.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();
		touch(fill(login, phone, "secret1").findViewById(R.id.btn_login));
		waitFor("the enterprise chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Items are listed by enterprise name, the phone's own first, so index 1 picks other's
		// enterprise.
		assertArrayEquals(new CharSequence[] { "甲公司", "乙公司" }, shadowOf(chooser).getItems());
		shadowOf(chooser).clickOnItem(1);
		waitForNext(login, MainActivity.class);
		assertEquals(phone + "#" + other, IMApplication.mySelf.getEntId());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		String phone = newPhone();
		registerEnt(phone, "secret1", "丙公司");
		LoginActivity login = fill(launchLogin(), phone, "wrong12");
		touch(login.findViewById(R.id.btn_login));
		waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.err_account_pwd_error), ShadowToast.getTextOfLatestToast());
		// A refused login keeps the screen open and starts nothing.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void boundNamecardAccountLogsIn() throws Exception {
		String phone = newPhone(), card = "card" + phone;
		// This test then logs in with the namecard account card plus the phone and its password
		// cardpw.
		registerEntWithCard(phone, "丁公司");

		LoginActivity login = fill(launchLogin(), card, "cardpw");
		logIn(login);
		assertEquals(phone + "#" + phone, IMApplication.mySelf.getEntId());
		// Logging in by namecard account lands in the bound enterprise and saves that account's
		// name.
		assertEquals(card, SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
	}

	@Test
	public void forgottenPasswordIsMailed() throws Exception {
		String admin = newPhone(), phone = newPhone();
		registerEnt(admin, "secret1", "辛公司");
		addMember(admin, "secret1", phone, "mine12", "成员", "member@corp.example");

		LoginActivity login = launchLogin();
		type(login, R.id.et_user, phone);
		login.findViewById(R.id.rl_find_pwd).performClick();
		// The find-password dialog is prefilled with the account typed on the login screen.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(phone, ((TextView) ask.findViewById(R.id.et_dialog)).getText().toString());
		ask.findViewById(R.id.tv_dialog_confirm).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(String.format(login.getString(R.string.login_activity_find_pwd_success), "member@corp.example"),
				ShadowToast.getTextOfLatestToast());
		// The mailed password is read back from what the stub server recorded as sent to that
		// address.
		assertEquals("mine12", server.lastSent("member@corp.example"));
	}

	@Test
	public void serverSettingFromTheLauncher() throws Exception {
		String phone = newPhone();
		registerEnt(phone, "secret1", "壬公司");
		// a fresh install: no server saved, the default XMPP port
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_SERVER, "");
		IMManager.getImManager().setPort(5222);

		WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		welcome.findViewById(R.id.tv_server_setting).performClick();
		ServerSettingActivity setting = Robolectric
				.buildActivity(ServerSettingActivity.class, nextStarted(welcome, ServerSettingActivity.class)).setup().get();
		type(setting, R.id.et_server, server.host());
		type(setting, R.id.et_port, String.valueOf(server.xmppPort()));
		setting.findViewById(R.id.btn_setting).performClick();
		// The setting is saved as host:port.
		assertEquals(server.host() + ":" + server.xmppPort(),
				SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_SERVER));

		welcome = Robolectric.buildActivity(WelComeActivity.class, nextStarted(setting, WelComeActivity.class)).setup()
				.get();
		// Advances the main looper two seconds so the launcher's posted move to the login screen
		// can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(welcome, LoginActivity.class))
				.setup().get();
		fill(login, phone, "secret1");
		logIn(login);
		assertEquals(phone + "#" + phone, IMApplication.mySelf.getEntId());
	}

	/** The app has talked to one server; the setting changes to another, and log-in goes there. */
	@Test
	public void changedServerSettingTakesLogInToTheNewServer() throws Exception {
		String phone = newPhone();
		registerEnt(phone, "secret1", "旧公司");
		// Starts a second stub server. The saved setting names it with host, XMPP port and HTTP
		// port.
		StubServer other = StubServer.start();
		try {
			SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_SERVER,
					other.host() + ":" + other.xmppPort() + ":" + other.httpPort());
			LoginActivity login = launchLogin();
			// The enterprise is registered on the second server under another name, so the
			// nickname after login shows which server answered.
			registerEnt(other, phone, "secret1", "新公司");
			fill(login, phone, "secret1");
			logIn(login);
			assertEquals("新公司", IMApplication.mySelf.getNickName());
		} finally {
			// Logs out and stops the second server even when an assertion failed.
			IMManager.getImManager().loginOut();
			other.stop();
		}
	}

	@Test
	public void ocrLanguageIsSavedAsItsCodeAndShownAgain() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_vcard).performClick();
		Intent toCards = nextStarted(setting, BSettingActivity.class);
		BSettingActivity cards = Robolectric.buildActivity(BSettingActivity.class, toCards).setup().get();
		cards.findViewById(R.id.set_orc_lang_layout).performClick();
		ListView languages = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The language's index in the resource array is the position clicked in the dialog's list.
		int chinese = Arrays.asList(cards.getResources().getStringArray(R.array.array_ocr_lang_type)).indexOf("简体中文");
		languages.performItemClick(null, chinese, chinese);
		// What is saved is the number 2, not the language's name.
		assertEquals(2, SharedPreferencesUtil.getOcrLanguage(cards, "OcrLang"));

		// A new screen built from the same intent reads the code back and shows the name.
		BSettingActivity again = Robolectric.buildActivity(BSettingActivity.class, toCards).setup().get();
		assertEquals("简体中文", ((TextView) again.findViewById(R.id.tv_set_orc_lang)).getText().toString());
	}

	@Test
	public void launcherOpensMainWithTheSavedAccount() throws Exception {
		// A saved account, enterprise id and password, as a previous login would leave them.
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_USERNAME, "13900000000");
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENTID, "13900000000#13900000000");
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "secret1");
		WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		nextStarted(welcome, MainActivity.class);
		assertEquals("13900000000#13900000000", IMApplication.mySelf.getEntId());
		assertEquals("secret1", IMApplication.mySelf.getPassWord());
		// Opening main from the saved account starts these three services.
		assertTrue(startedServices().containsAll(Arrays.asList(CoreService.class.getName(),
				OfflineCheckService.class.getName(), LocationSharedService.class.getName())));
	}

	@Test
	public void changedPasswordRefusesTheOldOne() throws Exception {
		String phone = newPhone();
		registerEnt(phone, "secret1", "戊公司");
		logIn(phone, "secret1");

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_update_psw).performClick();
		// A dialog asks for the old password before the change screen opens.
		Dialog askOld = ShadowDialog.getLatestDialog();
		((EditText) askOld.findViewById(R.id.et_dialog)).setText("secret1");
		askOld.findViewById(R.id.tv_dialog_confirm).performClick();
		SetPswActivity setPsw = Robolectric
				.buildActivity(SetPswActivity.class, nextStarted(setting, SetPswActivity.class)).setup().get();
		assertEquals(phone, ((TextView) setPsw.findViewById(R.id.tv_set_psw_account)).getText().toString());
		type(setPsw, R.id.cet_psw1, "newpass1");
		type(setPsw, R.id.cet_psw2, "newpass1");
		setPsw.findViewById(R.id.btn_ok).performClick();
		// Changing the password ends the session and returns to the login screen.
		waitForNext(setPsw, LoginActivity.class);

		// The logged-out flag is set and the saved password is cleared.
		assertTrue(SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT));
		assertEquals("", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD));
		assertFalse(IMManager.getImManager().login(phone + "#" + phone, "secret1"));
		// The server now refuses the old password with error code 401 and accepts the new one.
		assertEquals(401, IMManager.getImManager().getErrCode());
		assertTrue(IMManager.getImManager().login(phone + "#" + phone, "newpass1"));
	}

	@Test
	public void bindNamecardAccountFromMyProfile() throws Exception {
		String phone = newPhone(), card = "card" + phone;
		registerEnt(phone, "secret1", "己公司");
		server.addNamecardAccount(card, "cardpw");
		logIn(phone, "secret1");

		// Kept as a controller so the screen can be paused and resumed later.
		ActivityController<PersonDetailActivity1> profile = Robolectric.buildActivity(PersonDetailActivity1.class).setup();
		TextView myCard = (TextView) profile.get().findViewById(R.id.tv_my_aipim);
		assertEquals(profile.get().getString(R.string.unbind), myCard.getText().toString());
		assertEquals(phone, ((TextView) profile.get().findViewById(R.id.tv_my_phone)).getText().toString());
		profile.get().findViewById(R.id.ll_my_aipim).performClick();
		BindAipimActivity bind = Robolectric
				.buildActivity(BindAipimActivity.class, nextStarted(profile.get(), BindAipimActivity.class)).setup().get();
		type(bind, R.id.edit_aipim_account, card);
		type(bind, R.id.edit_aipim_pwd, "cardpw");
		touch(bind.findViewById(R.id.btn_bind_aipim));
		waitFor("the binding", bind::isFinishing);
		assertEquals(card, SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT));
		assertEquals(card, EnterpriseController.getInstance().bindCheck(phone + "#" + phone, "secret1").getAipimId());

		// Resuming the profile refreshes the same label to show the bound account.
		profile.pause().resume();
		assertEquals(card, myCard.getText().toString());
	}

	@Test
	public void logoutReturnsToLogin() throws Exception {
		String phone = newPhone();
		registerEnt(phone, "secret1", "庚公司");
		logIn(phone, "secret1");

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_logout).performClick();
		// Picks logging out of the current account from the dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_logout_current_account).performClick();
		nextStarted(setting, LoginActivity.class);
		assertTrue(setting.isFinishing());
		// The connection is dropped in the background after the screen finishes.
		waitFor("the session to end", () -> IMManager.getImManager().getConnection() == null);
		assertTrue(SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT));

		// the launcher now opens the login screen, the account filled in but not the password
		LoginActivity login = launchLogin();
		assertEquals(phone, ((TextView) login.findViewById(R.id.et_user)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void shareLocationSwitchIsSavedAndStartsSharing() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SwitchButton share = (SwitchButton) setting.findViewById(R.id.toggle_btn_share_location);
		// Sharing starts switched off.
		assertFalse(share.isChecked());
		share.performClick();
		// The switch saves its state under this preference key.
		assertEquals(Boolean.TRUE, SharedPreferencesUtil.get(setting, "com.fenvatia.entcc.shared_location", false));

		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((SwitchButton) again.findViewById(R.id.toggle_btn_share_location)).isChecked());
		// With sharing on, starting the service runs its sharing thread. The service is destroyed
		// in finally even if the wait fails.
		ServiceController<LocationSharedService> service = Robolectric.buildService(LocationSharedService.class)
				.create().startCommand(0, 1);
		try {
			waitFor("location sharing", () -> LocationSharedService.mIsSharedLocationThreadRunning);
		} finally {
			service.destroy();
		}
	}

	@Test
	public void updateCheckOffersTheNewerRelease() throws Exception {
		// Publishes a newer release, version code 2 named 2.0, with release notes.
		SysApi.publish(server, 2, "2.0", new byte[] { 'P', 'K' }, "新版说明");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_check_update).performClick();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's title holds the version name, and its message holds the notes.
		assertEquals("发现新版本 2.0", shadowOf(offer).getTitle().toString());
		assertEquals("新版说明", shadowOf(offer).getMessage().toString());
	}

	@Test
	public void feedbackIsSent() throws Exception {
		// The saved enterprise id is sent along with the feedback.
		SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_ENTID, "13700000000#13700000000");
		FeekbackActivity feedback = Robolectric.buildActivity(FeekbackActivity.class).setup().get();
		type(feedback, R.id.et_feedback_content, "很好用");
		feedback.findViewById(R.id.ll_feedback_send).performClick();
		waitFor("the feedback", feedback::isFinishing);
		List<String[]> received = SysApi.feedback(server);
		// Only the newest feedback the server received is checked.
		assertArrayEquals(new String[] { "13700000000#13700000000", "很好用" }, received.get(received.size() - 1));
	}

	// ---- the program's start and what a user does ----

	/** Logs in on the login screen from the launcher. */
	private static void logIn(String user, String password) throws Exception {
		LoginActivity login = fill(launchLogin(), user, password);
		logIn(login);
	}

	/** Types the user and password into the login screen. */
	private static LoginActivity fill(LoginActivity login, String user, String password) {
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, password);
		return login;
	}

	/**
	 * Submits the login screen and waits until it has started MainActivity; the screen is then
	 * finishing.
	 */
	private static void logIn(LoginActivity login) throws Exception {
		touch(login.findViewById(R.id.btn_login));
		waitForNext(login, MainActivity.class);
		assertTrue(login.isFinishing());
	}

	/**
	 * Drains the record of started services. Each read removes an entry, so a later call sees only
	 * services started since.
	 */
	private static List<String> startedServices() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			started.add(i.getComponent().getClassName());
		return started;
	}
}
