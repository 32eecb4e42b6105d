/*
 * Drives the my-card screens in Robolectric against the stub server. Each test logs in with a
 * fresh enterprise, opens the card screen from the main screen's logo, and steps through the
 * editor and template screens. Each screen is built from the intent the previous one started, and
 * results are passed back by hand with receiveResult. The main screen's QR code is read from its
 * popup bitmap and decoded with ZXing, and the server copy is read through ConsumerController;
 * idle advances the main looper, and waitFor polls for at most TIMEOUT_MILLIS.
 */
package com.fenvatia.imdemo.ui.mycard;

import static com.fenvatia.testsupport.Screens.findList;
import static com.fenvatia.testsupport.Screens.launchLogin;
import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.consumer.ConsumerController;
import com.fenvatia.imdemo.controller.consumer.model.MoaContact;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.testsupport.Screens;
import com.fenvatia.testsupport.StubServerTest;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * My card from the program's start, against the stub server: log in with a bound namecard account,
 * open my card from the main screen, make it by hand through a template, see its QR code on the main
 * screen, then edit and save it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardScreensTest extends StubServerTest {
	/**
	 * Bounds waitFor and the login.
	 */
	private static final long TIMEOUT_MILLIS = 10000;

	@Test
	public void makeMyCardByHandShowItsQrCodeThenEditIt() throws Exception {
		MainActivity main = logInWithCard();
		MyCardMainActivity card = openMyCard(main);

		// no card yet: make one by hand
		card.findViewById(R.id.iv_card).performClick();
		// The card image tap opens a dialog, and the test picks the entry at position 2 of its
		// list.
		chooseLollipopItem(2);
		Intent toEdit = nextStarted(card, MyCardEditActivity.class);
		MyCardEditActivity edit = Robolectric.buildActivity(MyCardEditActivity.class, toEdit).setup().get();
		// Lets the editor's delayed startup work run before anything is typed.
		idle(1);
		type(edit, R.id.et_name, "李四");
		type(edit, R.id.et_cell_phone, "13987654321");
		edit.findViewById(R.id.iv_save).performClick();
		// The editor's save opens the template screen, where the card is actually saved.
		saveTemplate(edit, toEdit, card);
		assertEquals(card.getString(R.string.create_card_temp_success), ShadowToast.getTextOfLatestToast());
		assertEquals("李四", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		// The local database records the card as well.
		assertTrue(CoreDBProvider.getInstance().hasMyCard());
		// The card is read back with the same call as customers, passing "true" where the customer
		// tests pass "false".
		List<MoaContact> onServer = ConsumerController.getInstance(card).getCustList(0, 0, null, "true");
		assertEquals(1, onServer.size());
		assertEquals("李四", onServer.get(0).getName());

		// the QR code on the main screen carries the card
		main.findViewById(R.id.iv_mycard_2dcode).performClick();
		// Tapping the QR icon opens a popup, and the latest one is the popup that holds the code.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		Bitmap qr = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.iv_mycard_2dcode))
				.getDrawable()).getBitmap();
		// The decoded text must contain both the name and the phone.
		String text = decode(qr);
		assertTrue(text, text.contains("李四") && text.contains("13987654321"));

		// edit it and save
		card.findViewById(R.id.iv_edit).performClick();
		toEdit = nextStarted(card, MyCardEditActivity.class);
		edit = Robolectric.buildActivity(MyCardEditActivity.class, toEdit).setup().get();
		idle(1);
		// The editor opens already filled with the saved name.
		assertEquals("李四", ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
		type(edit, R.id.et_name, "李四光");
		edit.findViewById(R.id.iv_save).performClick();
		saveTemplate(edit, toEdit, card);
		// A second save shows the update toast rather than the create toast.
		assertEquals(card.getString(R.string.update_card_success), ShadowToast.getTextOfLatestToast());
		assertEquals("李四光", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
		onServer = ConsumerController.getInstance(card).getCustList(0, 0, null, "true");
		assertEquals(1, onServer.size());
		assertEquals("李四光", onServer.get(0).getName());
	}

	@Test
	public void withoutACardThereIsNothingToEditOrShare() throws Exception {
		MainActivity main = logInWithCard();
		MyCardMainActivity card = openMyCard(main);
		card.findViewById(R.id.iv_edit).performClick();
		assertEquals(card.getString(R.string.mycard_edit_toast), ShadowToast.getTextOfLatestToast());
		card.findViewById(R.id.iv_share).performClick();
		assertEquals(card.getString(R.string.mycard_common_toast), ShadowToast.getTextOfLatestToast());
		// Without a card, the edit and share taps only toast and start no screen.
		assertNull(shadowOf(card).getNextStartedActivity());
		// nor a QR code on the main screen
		main.findViewById(R.id.iv_mycard_2dcode).performClick();
		// The QR tap opens no popup at all.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	/** My card from the main screen's logo. */
	private static MyCardMainActivity openMyCard(MainActivity main) {
		main.findViewById(R.id.ll_main_me_logo_shit).performClick();
		MyCardMainActivity card = Robolectric
				.buildActivity(MyCardMainActivity.class, nextStarted(main, MyCardMainActivity.class)).setup().get();
		// Lets the card screen finish loading before the test taps it.
		idle(1);
		return card;
	}

	/** The editor opened the template screen: save there, and hand the results back up. */
	private static void saveTemplate(MyCardEditActivity edit, Intent toEdit, MyCardMainActivity card)
			throws Exception {
		// Order matters: the template's result goes to the editor first, which must finish, and
		// only then is the editor's result passed up to the card screen.
		Intent toTemplate = nextStarted(edit, MyCardTemplateActivity.class);
		MyCardTemplateActivity template = Robolectric.buildActivity(MyCardTemplateActivity.class, toTemplate).setup()
				.get();
		idle(1);
		template.findViewById(R.id.iv_save).performClick();
		waitFor("the card to be saved", template::isFinishing);
		shadowOf(edit).receiveResult(toTemplate, shadowOf(template).getResultCode(), shadowOf(template).getResultIntent());
		assertTrue(edit.isFinishing());
		shadowOf(card).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Gives the card screen time to apply the result before its fields are read.
		idle(1);
	}

	private static void chooseLollipopItem(int which) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// findList locates the list by walking the dialog window's view tree.
		ListView items = findList(dialog.getWindow().getDecorView());
		items.performItemClick(null, which, which);
	}

	private static String decode(Bitmap qr) throws Exception {
		// getPixels copies the ARGB pixels row by row with the width as stride; ZXing turns them
		// to luminance and black and white, and decode throws if it finds no QR code.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}

	private static void idle(int seconds) {
		// Runs the main-looper tasks that fall due within the given seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// ---- the program's start and what a user does ----

	private MainActivity logInWithCard() throws Exception {
		// Unlike the customer tests, this keeps no phone and adds no colleagues.
		String phone = newPhone();
		registerEntWithCard(phone, "客户公司");

		return logIn(launchLogin(), "card" + phone, "cardpw", TIMEOUT_MILLIS);
	}

	/** These screens are waited for TIMEOUT_MILLIS at most. */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		Screens.waitFor(what, TIMEOUT_MILLIS, condition);
	}
}
