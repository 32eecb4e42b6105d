/*
 * Extends the base camera manager by hooking openCamera and onPicture and by changing Camera
 * parameters on the mCamera and mHandler it inherits. The shutter setting lives in a field and is
 * applied again after each openCamera, so a choice made while the camera is closed still takes
 * effect. Touch focus turns a view rectangle into the camera's area coordinates, sets it as the
 * focus area and, when supported, as the metering area, then starts autofocus. Picture data is
 * written to disk unchanged and rotation is left to whoever receives the message.
 */
package com.fenvatia.aipim.m.other;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.fenvatia.aipim.d.views.FocusArea;
import com.fenvatia.aipim.m.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍文档用的相机，在 com.fenvatia.android.bcr.other.CameraManager 之上加拍照尺寸、触摸对焦、
 * 快门声和拿手机的方向。拍到的照片存为图片目录下的 FileUtil.newPictureName() + "_1"，
 * 以消息 1 发出（obj 为文件名，arg1 为照片需旋转的角度）；拍照或保存失败发消息 0；
 * 触摸对焦结束发消息 2。
 */
public class CameraManager extends com.fenvatia.android.bcr.other.CameraManager {
	/**
	 * 拿手机的方向：0 横拿，90 竖拿。拍照界面本身始终横屏，这个角度只用于旋转照片。
	 */
	private int displayOrientation = 0;
	private boolean shutterSound = true;

	public CameraManager(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public void openCamera(SurfaceHolder holder) throws IOException {
		super.openCamera(holder);
		// Runs after super.openCamera so the stored shutterSound value is applied to the camera
		// that call opened.
		applyShutterSound();
	}

	/**
	 * 相机支持的拍照尺寸
	 */
	public List<Camera.Size> getPictureSize() {
		// Unlike setCameraPictureSize this does not check mCamera, so it must be called only while
		// the camera is open; the same holds for isAutoFocus and isSupportFocusArea.
		return mCamera.getParameters().getSupportedPictureSizes();
	}

	public void setCameraPictureSize(int width, int height) {
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			// The size should be one of the entries from getPictureSize; Camera.setParameters
			// throws a RuntimeException for an unsupported value.
			parameters.setPictureSize(width, height);
			mCamera.setParameters(parameters);
		}
	}

	/**
	 * 是否支持自动对焦
	 */
	public boolean isAutoFocus() {
		List<String> modes = mCamera.getParameters().getSupportedFocusModes();
		return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
	}

	/**
	 * 是否支持指定对焦区域
	 */
	public boolean isSupportFocusArea() {
		return mCamera.getParameters().getMaxNumFocusAreas() > 0;
	}

	/**
	 * 对准 focusArea 上点出的对焦框对焦，结束后发消息 2。界面始终横屏，所以 screenChangeType
	 * 不影响坐标换算。没有对焦框时对整个画面对焦。
	 */
	public void requestPartFocusArea(FocusArea focusArea, int screenChangeType) {
		if (mCamera == null) {
			// With no camera the handler still gets message 2, so a caller waiting for focus to
			// end is not left waiting.
			mHandler.sendEmptyMessage(2);
			return;
		}
		RectF rect = focusArea == null ? null : focusArea.getFocusRect();
		if (rect != null && focusArea.getWidth() > 0 && focusArea.getHeight() > 0) {
			// 预览坐标换成相机的 -1000..1000 坐标
			Rect area = new Rect(toCameraCoordinate(rect.left, focusArea.getWidth()),
					toCameraCoordinate(rect.top, focusArea.getHeight()),
					toCameraCoordinate(rect.right, focusArea.getWidth()),
					toCameraCoordinate(rect.bottom, focusArea.getHeight()));
			// Skips a box that collapses after clamping, e.g. one lying wholly left of the view,
			// where both x values become -1000, so an empty area is never sent to the camera.
			if (area.width() > 0 && area.height() > 0) {
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				// 1000 is the highest weight Camera.Area allows; with a single area the weight
				// only marks the box as the target.
				areas.add(new Camera.Area(area, 1000));
				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFocusAreas(areas);
				// Metering areas are set only on cameras that report support for at least one.
				if (parameters.getMaxNumMeteringAreas() > 0) {
					parameters.setMeteringAreas(areas);
				}
				mCamera.setParameters(parameters);
			}
		}
		// autoFocus runs even when no area was set, focusing on the whole frame, and the callback
		// sends message 2 whether focusing succeeded or not.
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				mHandler.sendEmptyMessage(2);
			}
		});
	}

	private static int toCameraCoordinate(float value, int size) {
		// Maps 0..size onto -1000..1000 and clamps; e.g. with size 800, value 200 gives
		// 200*2000/800 - 1000 = -500, and value 900 gives 1250, clamped to 1000.
		int c = (int) (value * 2000 / size) - 1000;
		return Math.max(-1000, Math.min(1000, c));
	}

	public int getDisplayOrientation() {
		return displayOrientation;
	}

	public void setDisplayOrientation(int displayOrientation) {
		this.displayOrientation = displayOrientation;
	}

	/**
	 * 拍照是否有快门声；系统 4.2 起才能关掉
	 */
	public void setShutterSound(boolean open) {
		shutterSound = open;
		applyShutterSound();
	}

	private void applyShutterSound() {
		// enableShutterSound does not exist below API 17, so on older systems the value is only
		// stored.
		if (mCamera != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mCamera.enableShutterSound(shutterSound);
		}
	}

	@Override
	protected void onPicture(byte[] data) {
		// The _1 suffix is part of both the saved file name and the name sent with message 1.
		String imageName = FileUtil.newPictureName() + "_1";
		String path = App.getImagePath(imageName);
		try {
			// Creates the image directory on first use; a failed mkdirs is not checked and
			// surfaces as the FileOutputStream error below.
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(0);
			return;
		}
		// arg1 carries displayOrientation as it is at the moment of saving, 0 or 90; arg2 is
		// unused.
		mHandler.obtainMessage(1, displayOrientation, 0, imageName).sendToTarget();
	}
}
