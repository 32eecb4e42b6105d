/*
 * Captures a photo and runs it through OCR to get a BizcardInfo. CameraManager drives a
 * SurfaceView preview that is opened in surfaceCreated and sized in surfaceChanged, and it reports
 * back through mHandler. A what-1 message with JPEG bytes starts a Recognize thread, which answers
 * with what 2 carrying a BizcardInfo or what 10000 carrying error text. A recognised card opens
 * AddConsumerActivity when the starting intent sets isFromMainActivity, and is otherwise returned
 * with result code 200. Each failure message reaching the handler hides the progress bar, restarts
 * the preview and re-enables the shutter.
 */
package com.fenvatia.ocr.business_card;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenvatia.android.bcr.other.CameraManager;
import com.fenvatia.android.bcr.vo.BizcardInfo;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.ui.consumer.AddConsumerActivity;

import java.io.IOException;

public class ACamera extends Activity implements SurfaceHolder.Callback {
	private Button mShutter;
	private CameraManager mCameraManager;
	private byte[] jpegData = null;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private String flashModel = Camera.Parameters.FLASH_MODE_AUTO;
	private ProgressBar pb;

	/**
	 * Forwards the card under the same BIZCARDINFO key to AddConsumerActivity with
	 * isFromMainActivity set; null data does nothing and a missing card shows a toast.
	 */
	private void doTakingPhotoResult(Intent data) {
		if (data != null) {
			BizcardInfo bizcardInfo = (BizcardInfo) data
					.getSerializableExtra("BIZCARDINFO");
			if (bizcardInfo != null) {
				Intent intent = new Intent(ACamera.this,
						AddConsumerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("BIZCARDINFO", bizcardInfo);
				intent.putExtras(bundle);
				intent.putExtra("isFromMainActivity", true);
				startActivity(intent);
			} else {
				Toast.makeText(this, getString(R.string.recognize_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bcr_camera);
		// mHandler is a field initializer, so it already exists when it is handed to CameraManager
		// here.
		mCameraManager = new CameraManager(this, mHandler);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Restarts the preview on return from any started activity, ignoring the request and
		// result codes.
		mCameraManager.initDisplay();
	}

	private void initViews() {
		mShutter = (Button) findViewById(R.id.camera_shutter);
		pb = (ProgressBar) findViewById(R.id.reco_recognize_bar);
		mShutter.setOnClickListener(mLsnClick);
		mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer surfaces are what camera preview needed on older Android versions; newer
		// versions ignore the flag.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		findViewById(R.id.camera_screen_setting).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mCameraManager.myRequestFocuse();
					}
				});
	};

	@SuppressWarnings("deprecation")
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCameraManager.openCamera(holder);
			// A flash mode the device lacks is replaced by the manager's default before it is
			// applied.
			if (flashModel == null
					|| !mCameraManager.isSupportFlash(flashModel)) {
				flashModel = mCameraManager.getDefaultFlashMode();
			}
			mCameraManager.setCameraFlashMode(flashModel);
		} catch (RuntimeException e) {

			// Any failure to open the camera ends the activity after a toast.
			Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
					.show();
			finish();
		} catch (IOException e) {

			Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// The larger side is passed first, so a 1080x1920 portrait surface requests
			// setPreviewSize(1920, 1080).
			if (width > height)
				mCameraManager.setPreviewSize(width, height);
			else
				mCameraManager.setPreviewSize(height, width);
			mCameraManager.initDisplay();
		} catch (Exception e) {
			Toast.makeText(this, R.string.camera_open_error, Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			// Errors while closing are ignored because the surface is already going away.
			mCameraManager.closeCamera();
		} catch (Exception e) {
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				jpegData = (byte[]) msg.obj;
				// Null or empty bytes post what 0, which lands in the default branch as a
				// take-picture error.
				if (jpegData != null && jpegData.length > 0) {
					pb.setVisibility(View.VISIBLE);
					new Recognize(getBaseContext(), mHandler, jpegData).start();
				} else {
					mHandler.sendEmptyMessage(0);
				}
				break;
			case 2:
				BizcardInfo bizcardInfo = (BizcardInfo) msg.obj;

				if (bizcardInfo != null) {
					Intent dataResult = new Intent();
					dataResult.putExtra("BIZCARDINFO", bizcardInfo);
					if (getIntent() != null) {
						boolean isFromMainActivity = getIntent()
								.getBooleanExtra("isFromMainActivity", false);
						if (isFromMainActivity) {
							doTakingPhotoResult(dataResult);
							finish();
						} else {
							// Callers expecting a result get code 200 with the card under
							// BIZCARDINFO.
							setResult(200, dataResult);
							finish();
						}
					} else {
						setResult(200, dataResult);
						finish();
					}

				} else {
					// A null card posts what 3, which the default branch handles.
					mHandler.sendEmptyMessage(3);
				}
				break;
			case 10000:
				pb.setVisibility(View.GONE);
				String str = String.valueOf(msg.obj);
				Toast.makeText(getBaseContext(), str, Toast.LENGTH_SHORT)
						.show();
				mCameraManager.initDisplay();
				mShutter.setEnabled(true);
				break;
			default:
				pb.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(),
						R.string.camera_take_picture_error, Toast.LENGTH_SHORT)
						.show();
				mCameraManager.initDisplay();
				mShutter.setEnabled(true);
				break;
			}
		}
	};

	private View.OnClickListener mLsnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_shutter:
				// The shutter stays disabled until an error branch re-enables it; on success the
				// activity finishes instead.
				mShutter.setEnabled(false);
				mCameraManager.requestFocuse();
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always finishes the activity and consumes the key; other keys get the default
			// handling.
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
