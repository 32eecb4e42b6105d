package com.fenvatia.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.ui.LoginActivity;
import com.fenvatia.imdemo.ui.SettingActivity;
import com.fenvatia.imdemo.ui.WelComeActivity;
import com.fenvatia.imdemo.view.approvedialog.ApproveUserListDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the screen tests do as a user does: typing, tapping, waiting for the next screen, logging in. */
public final class Screens {

	/** How long waitFor and waitForNext wait unless told otherwise. */
	public static final long WAIT_MILLIS = 20000;

	private Screens() {
	}

	/** The text shown by the TextView with the id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types the text into the EditText with the id, giving it the focus first. */
	public static void type(Activity activity, int id, String text) {
		EditText field = (EditText) activity.findViewById(id);
		field.requestFocus();
		// Robolectric's Activity.getCurrentFocus answers what the test tells it, not the window
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** The first ListView in the view tree, or null. */
	public static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** The TextView in the view tree that shows the text, or null. */
	public static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** A tap as the finger gives it: down, then up. */
	public static void touch(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
	}

	/** A finger held on the view for the long-press time, then lifted; the context menu's list that it opens. */
	public static ListView longPress(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		view.dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		return findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
	}

	/** Logs out from the settings, as far as the login screen. */
	public static void logOut() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.tv_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_logout_current_account).performClick();
		nextStarted(setting, LoginActivity.class);
		waitFor("the session to end", () -> IMManager.getImManager().getConnection() == null);
		shadowOf(Looper.getMainLooper()).idle();
		// the main screen goes back to the login screen too
		while (shadowOf(setting).getNextStartedActivity() != null)
			;
	}

	/** The activity started from the one given, which must be the class given. */
	public static Intent nextStarted(Activity from, Class<?> to) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(to.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits (WAIT_MILLIS) until an activity is started from the one given; it must be the class given. */
	public static Intent waitForNext(Activity from, Class<?> to) throws Exception {
		return waitForNext(from, to, WAIT_MILLIS);
	}

	/** The same, waiting the milliseconds given. */
	public static Intent waitForNext(Activity from, Class<?> to, long millis) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(to.getSimpleName(), millis, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(to.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Runs the main looper until the condition holds, WAIT_MILLIS at most (screens work on threads and post back). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, WAIT_MILLIS, condition);
	}

	/** The same, waiting the milliseconds given. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** On an approval form: picks the first approver offered and submits. */
	public static void pickFirstApproverAndSubmit(Activity form) throws Exception {
		form.findViewById(R.id.ll_approve_user).performClick();
		waitFor("the approvers", () -> ShadowDialog.getLatestDialog() instanceof ApproveUserListDialog);
		Dialog approvers = ShadowDialog.getLatestDialog();
		((ListView) approvers.findViewById(R.id.lv_approve_user)).setItemChecked(0, true);
		approvers.findViewById(R.id.btn_approve_user_ok).performClick();
		form.findViewById(R.id.btn_approval_create_submit).performClick();
	}

	/** The launcher with the saved server setting, on to the login screen. */
	public static LoginActivity launchLogin() {
		WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return Robolectric.buildActivity(LoginActivity.class, nextStarted(welcome, LoginActivity.class)).setup().get();
	}

	/** Logs in on the login screen from the launcher, as far as MainActivity. */
	public static MainActivity logIn(String user, String password) throws Exception {
		return logIn(launchLogin(), user, password, WAIT_MILLIS);
	}

	/** Logs in on the login screen given; the main screen it opens (waited for WAIT_MILLIS). */
	public static MainActivity logIn(LoginActivity login, String user, String password) throws Exception {
		return logIn(login, user, password, WAIT_MILLIS);
	}

	/** The same, waiting the milliseconds given for the main screen. */
	public static MainActivity logIn(LoginActivity login, String user, String password, long millis)
			throws Exception {
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, password);
		touch(login.findViewById(R.id.btn_login));
		return Robolectric.buildActivity(MainActivity.class, waitForNext(login, MainActivity.class, millis)).setup()
				.get();
	}
}
