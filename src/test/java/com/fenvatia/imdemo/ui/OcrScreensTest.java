package com.fenvatia.imdemo.ui;

import static com.fenvatia.testsupport.Screens.logIn;
import static com.fenvatia.testsupport.Screens.nextStarted;
import static com.fenvatia.testsupport.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatia.aipim.d.activity.DRecognize;
import com.fenvatia.aipim.d.activity.MyDocMainActivity;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.ocr.business_card.ACamera;
import com.fenvatia.testsupport.StubServerTest;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * The OCR entries from the program's start: the project holds no licence for the OCR engines, so
 * a document picture and a business card both end at the licence message, and nothing is stored
 * or filled in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OcrScreensTest.CardCamera.class)
public class OcrScreensTest extends StubServerTest {
	@Test
	public void aDocumentPictureFromTheGalleryEndsAtTheLicenceMessage() throws Exception {
		MainActivity main = logInNew();
		main.findViewById(R.id.ll_btn_docs_matter).performClick();
		MyDocMainActivity docs = Robolectric
				.buildActivity(MyDocMainActivity.class, nextStarted(main, MyDocMainActivity.class)).setup().get();

		// the ray menu's gallery item, then a picture picked there (the phone has room to copy it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		findById(docs.findViewById(R.id.ray_menu_no_add_folder), -2).performClick();
		Intent pick = shadowOf(docs).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = File.createTempFile("page", ".jpg");
		picture.deleteOnExit();
		java.nio.file.Files.write(picture.toPath(), jpeg("合同 第一页"));
		shadowOf(docs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		DRecognize recognize = Robolectric
				.buildActivity(DRecognize.class, nextStarted(docs, DRecognize.class)).setup().get();
		waitFor("the licence message", () -> recognize.isFinishing());
		assertEquals("识别引擎授权错误", lollipopToastText());
		assertNull(shadowOf(recognize).getNextStartedActivity());
		assertTrue(BizcardManager.get(docs).doc_getAllBizcards(0).isEmpty());
	}

	@Test
	public void aBusinessCardFromThePlusMenuEndsAtTheLicenceMessage() throws Exception {
		MainActivity main = logInNew();
		main.findViewById(R.id.add).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.ll_vcard_photo_regnize).performClick();
		ACamera camera = Robolectric.buildActivity(ACamera.class, nextStarted(main, ACamera.class)).setup().get();

		// the preview comes up, then the shutter takes the card's photo; the card screen's answer to
		// the reader's licence error is the licence error text
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camera_preview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		CardCamera.photo = jpeg("张三 经理 13912345678");
		View shutter = camera.findViewById(R.id.camera_shutter);
		shutter.performClick();

		waitFor("the card's answer", () -> shutter.isEnabled());
		assertEquals(camera.getString(R.string.reco_dialog_blur_4), ShadowToast.getTextOfLatestToast());
		assertNull("no customer form opened", shadowOf(camera).getNextStartedActivity());
		assertFalse(camera.isFinishing());
	}

	/** A camera whose photo is the picture the test gives; it focuses at once. */
	@Implements(Camera.class)
	public static class CardCamera extends ShadowCamera {
		static byte[] photo = new byte[0];

		@Implementation
		protected void autoFocus(Camera.AutoFocusCallback callback) {
			if (callback != null)
				callback.onAutoFocus(true, null);
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			if (jpeg != null)
				jpeg.onPictureTaken(photo, null);
		}
	}

	// ---- the program's start and what a user does ----

	/** Registers an enterprise and logs in with it from the launcher. */
	private MainActivity logInNew() throws Exception {
		String phone = newPhone();
		registerEnt(phone, "secret1", "识别公司");
		return logIn(phone, "secret1");
	}

	/** A white page with the text on it, as a JPEG. */
	private static byte[] jpeg(String text) throws Exception {
		BufferedImage img = new BufferedImage(800, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 800, 500);
		g.setColor(Color.BLACK);
		g.drawString(text, 100, 200);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static String lollipopToastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_lollipop_toast)).getText()
				.toString();
	}

	private static View findById(View v, int id) {
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findById(g.getChildAt(i), id);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
