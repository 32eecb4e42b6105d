/*
 * Wraps one android.hardware.Camera for the card-capture screen. The call order is: openCamera
 * binds the preview surface, initDisplay starts the preview, setPreviewSize and the flash setters
 * may adjust parameters, requestFocuse focuses and shoots, and closeCamera releases the camera.
 * isPreviewing tracks whether the preview runs, so setPreviewSize can stop and restart it around a
 * parameter change. The picture callback clears the flag, because the camera stops its preview
 * after a shot. Results reach the UI through the Handler given to the constructor.
 */
package com.fenvatia.android.bcr.other;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 拍名片用的相机（android.hardware.Camera）。requestFocuse 对焦后拍照，照片的 JPEG 数据以
 * 消息 1（obj 为 byte[]）发给构造时传入的 Handler；拍照失败时发消息 0。
 */
public class CameraManager {
	protected Context mContext;
	protected Handler mHandler;
	protected Camera mCamera;
	private boolean isPreviewing = false;

	public CameraManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 打开后置相机，预览显示在 holder 上；相机不可用时抛出 RuntimeException
	 */
	public void openCamera(SurfaceHolder holder) throws IOException {
		// An already opened camera is reused, so repeated calls only rebind the surface.
		if (mCamera == null) {
			mCamera = Camera.open();
			// Camera.open returns null on devices without a back-facing camera, and that case is
			// turned into an exception here.
			if (mCamera == null) {
				throw new RuntimeException("no camera");
			}
		}
		mCamera.setPreviewDisplay(holder);
	}

	public void closeCamera() {
		if (mCamera != null) {
			// The preview is stopped before release, and the field is nulled so that later calls
			// see no camera and do nothing.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			isPreviewing = false;
		}
	}

	/**
	 * 开始（或拍照后重新开始）预览
	 */
	public void initDisplay() {
		if (mCamera != null) {
			mCamera.startPreview();
			isPreviewing = true;
		}
	}

	/**
	 * 取支持的预览尺寸中宽高比与 width/height 最接近、其次面积最接近的一个
	 */
	public void setPreviewSize(int width, int height) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return;
		}
		double ratio = (double) width / height;
		Camera.Size best = null;
		for (Camera.Size size : sizes) {
			if (best == null) {
				best = size;
				continue;
			}
			double d = Math.abs((double) size.width / size.height - ratio);
			double bestD = Math.abs((double) best.width / best.height - ratio);
			// Ratios within 0.01 of each other count as equal, and then the size whose area is
			// closest to width*height wins. For example, for a 1280x720 target (ratio 1.778),
			// 1920x1080 and 1280x720 tie on ratio, and 1280x720 wins with an area difference of 0.
			if (d < bestD - 0.01 || (Math.abs(d - bestD) <= 0.01
					&& Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height))) {
				best = size;
			}
		}
		// The preview size is changed with the preview stopped, and the preview is resumed only if
		// it was running before.
		boolean previewing = isPreviewing;
		if (previewing) {
			mCamera.stopPreview();
		}
		parameters.setPreviewSize(best.width, best.height);
		mCamera.setParameters(parameters);
		if (previewing) {
			mCamera.startPreview();
		}
	}

	/**
	 * 相机支持的闪光灯模式，没有闪光灯时为 null
	 */
	public List<String> getAllFlashMode() {
		return mCamera == null ? null : mCamera.getParameters().getSupportedFlashModes();
	}

	public boolean isSupportFlash(String flashMode) {
		List<String> modes = getAllFlashMode();
		// False when no camera is open or when the camera reports no flash modes.
		return modes != null && modes.contains(flashMode);
	}

	/**
	 * 相机当前的闪光灯模式，没有闪光灯时为 null
	 */
	public String getDefaultFlashMode() {
		return mCamera == null ? null : mCamera.getParameters().getFlashMode();
	}

	/**
	 * 不支持的模式不设置
	 */
	public void setCameraFlashMode(String flashMode) {
		if (mCamera != null && isSupportFlash(flashMode)) {
			Camera.Parameters parameters = mCamera.getParameters();
			parameters.setFlashMode(flashMode);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * 对焦（不论是否对准）后拍照
	 */
	public void requestFocuse() {
		// With no open camera, the failure message 0 is sent at once instead of focusing.
		if (mCamera == null) {
			mHandler.sendEmptyMessage(0);
			return;
		}
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				takePicture();
			}
		});
	}

	/**
	 * 只对焦，不拍照
	 */
	public void myRequestFocuse() {
		if (mCamera != null) {
			mCamera.autoFocus(null);
		}
	}

	/**
	 * Runs from the focus callback. Camera.takePicture throws RuntimeException when the camera
	 * rejects the call, and that is reported as message 0.
	 */
	private void takePicture() {
		try {
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// The preview has stopped after the shot, so initDisplay must be called again
					// to resume it.
					isPreviewing = false;
					onPicture(data);
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 拍到一张照片：发消息 1，obj 为 JPEG 数据
	 */
	protected void onPicture(byte[] data) {
		mHandler.obtainMessage(1, data).sendToTarget();
	}
}
