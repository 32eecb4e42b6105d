/*
 * Drives the launcher with the stub servers running and no saved account, lets the main looper run
 * ahead so the launcher moves on, then checks that the login screen is the next started screen and
 * builds it. Each screen's decor view goes through show, which prints its visible text through the
 * recursive collectText walk and renders the view at a fixed 480 by 800 into a PNG.
 */
package com.fenvatia.imdemo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatia.testsupport.StubServers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: the launcher, with no saved account, goes on to the login screen. Run alone
 * (README's start command) it prints what the two screens show and saves them as PNGs in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensLoginWhenNoAccountIsSaved() throws Exception {
		StubServers.start();
		WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
		show("welcome", welcome.getWindow().getDecorView());
		// Runs the paused main looper's queued and delayed work up to two seconds ahead, so a
		// screen change the launcher posts within that time is recorded before
		// getNextStartedActivity reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		show("login", login.getWindow().getDecorView());
	}

	private static void show(String name, View root) throws Exception {
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println("[" + name + "]" + text);
		// The view is not in a real window, so measure and layout are forced at an exact 480 by
		// 800; the bitmap has the same size so the draw fills it.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		// The output folder is the build.dir system property, or target when it is unset; mkdirs
		// creates it when missing and its result is not checked.
		File dir = new File(System.getProperty("build.dir", "target"));
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "screen-" + name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collectText(View view, StringBuilder text) {
		// Views that are not visible are skipped with their whole subtree, and empty TextViews add
		// nothing; two filled fields on the login screen print as "[login] | first | second".
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
