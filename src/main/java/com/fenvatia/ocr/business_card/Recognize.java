/*
 * Runs business-card OCR off the main thread and posts the outcome to a Handler. run processes
 * JPEG bytes when the object is started as a thread. doImportImageRecognize processes a file path
 * and starts a separate Thread with the same steps. Both save the image as
 * PROJECT_DIR/vacrd_img/<millis>.jpg, post what 2 with a BizcardInfo on success, route every other
 * outcome through sendMsg, and finalize the engine in finally.
 */
package com.fenvatia.ocr.business_card;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvatia.android.bcr.engine.OcrEngine;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.util.SharedPreferencesUtil;

import java.io.File;

public class Recognize extends Thread implements Runnable {
	private Handler mHandler;
	private byte[] jpegData;
	private Context mContext;
	private String imagePath;

	/**
	 * Byte-array form, paired with start(); imagePath stays null.
	 */
	public Recognize(Context mContext, Handler mHandler, byte[] jpg) {
		this.mHandler = mHandler;
		this.jpegData = jpg;
		this.mContext = mContext;
	}

	/**
	 * Path form, paired with doImportImageRecognize; jpegData stays null.
	 */
	public Recognize(Context mContext, Handler mHandler, String imgPath) {
		this.mHandler = mHandler;
		this.imagePath = imgPath;
		this.mContext = mContext;
	}

	public void run() {
		OcrEngine engine = new OcrEngine();
		try {
			Bizcard biz = new Bizcard();
			String saveImgPath = IMApplication.PROJECT_DIR + File.separator
					+ "vacrd_img";
			File file = new File(saveImgPath);
			if (!file.exists()) {
				// Creates the folder if it is missing so the engine has somewhere to write the
				// image.
				file.mkdirs();
			}
			long curTime = System.currentTimeMillis();
			// Naming by current milliseconds gives each capture its own file unless two start in
			// the same millisecond.
			saveImgPath = saveImgPath + "/" + curTime + ".jpg";

			int ret = engine.recognize(jpegData,
					SharedPreferencesUtil.getOcrLanguage(mContext, "OcrLang"),
					false, biz, mContext, saveImgPath);

			if (ret == OcrEngine.RECOG_OK) {
				// Success needs the engine's OK code, a card id other than -1 and the saved image
				// on disk; the image path travels with the card.
				if (biz.id != -1 && new File(saveImgPath).exists()) {
					BizcardInfo bizcardInfo = biz.getBizcardInfo();
					bizcardInfo.setImgPath(saveImgPath);
					Message msg = mHandler.obtainMessage(2, bizcardInfo);
					mHandler.sendMessage(msg);
				} else {
					// sendMsg(10000) falls to its default branch, the generic recognition error.
					sendMsg(10000);
				}
			} else {
				sendMsg(ret);
			}
		} catch (Exception e) {
			sendMsg(10000);
		} finally {
			// Runs on every path, so finalize is called after success, failure or exception.
			engine.finalize();
		}

	}

	public void doImportImageRecognize() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				OcrEngine engine = new OcrEngine();
				try {
					Bizcard biz = new Bizcard();
					String saveImgPath = IMApplication.PROJECT_DIR
							+ File.separator + "vacrd_img";
					File file = new File(saveImgPath);
					if (!file.exists()) {
						file.mkdirs();
					}
					long curTime = System.currentTimeMillis();
					saveImgPath = saveImgPath + "/" + curTime + ".jpg";

					int ret = engine.recognize(imagePath,
							SharedPreferencesUtil.getOcrLanguage(mContext,
									"OcrLang"), false, biz, mContext,
							saveImgPath);

					if (ret == OcrEngine.RECOG_OK) {
						if (biz.id != -1 && new File(saveImgPath).exists()) {
							BizcardInfo bizcardInfo = biz.getBizcardInfo();
							bizcardInfo.setImgPath(saveImgPath);
							Message msg = mHandler.obtainMessage(2, bizcardInfo);
							mHandler.sendMessage(msg);
						} else {
							sendMsg(10000);
						}
					} else {
						sendMsg(ret);
					}
				} catch (Exception e) {
					sendMsg(10000);
				} finally {
					engine.finalize();
				}

			}
		});
		thread.start();
	}

	/**
	 * Turns an engine code into a code 10000 message: 3 means blur, 4 means timeout, 5 means a licence
	 * error, anything else is the generic error. Code 1 posts nothing, and 10000 itself maps to the generic error.
	 */
	private void sendMsg(int what) {
		// Each branch that posts uses what 10000 with a localized string in obj, which ACamera
		// shows as a toast.
		switch (what) {
		case OcrEngine.RECOG_OK:

			break;
		case OcrEngine.RECOG_BLUR:
			mHandler.sendMessage(mHandler.obtainMessage(10000,
					mContext.getString(R.string.recognize_img_blur)));
			break;
		case OcrEngine.RECOG_TIMEOUT:
			mHandler.sendMessage(mHandler.obtainMessage(10000,
					mContext.getString(R.string.recognize_eg_timeout)));
			break;
		case 5:
			mHandler.sendMessage(mHandler.obtainMessage(10000,
					mContext.getString(R.string.reco_dialog_blur_4)));
			break;
		default:
			mHandler.sendMessage(mHandler.obtainMessage(10000,
					mContext.getString(R.string.recognize_error)));

			break;
		}
	}

}
