/*
 * Shares the device location while a settings switch is on, using two threads that coordinate
 * through static flags. onStartCommand starts a monitor thread. Every MONITOR_PERIOD it reads the
 * switch and starts or stops a sharing thread. The sharing thread keeps Baidu location listening
 * on and uploads on the interval the server returns. onDestroy only raises the shutdown flags;
 * each loop exits at its next check.
 */
package com.fenvatia.imdemo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvatia.imdemo.controller.location_monitor.LocationMonitorManager;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.SharedPreferencesUtil;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;

/**
 * 位置共享服务：监视线程读取设置界面的"共享位置"开关，
 * 开启时由共享线程启动百度定位，并按服务器给出的监控自己的间隔上报当前位置，关闭时停止定位
 */
public class LocationSharedService extends Service {
	private static final String TAG = "LocationSharedService";
	/**
	 * 与 SettingActivity 写入的开关同名
	 */
	private static final String SHARED_PREFERENCES_SHARE_LOCATION = "com.fenvatia.entcc.shared_location";
	/**
	 * 监视开关的间隔
	 */
	private static final long MONITOR_PERIOD = 5 * 1000;
	/**
	 * 没有人监控自己或上报失败时，过多久再上报（服务器给出的间隔以分钟计，最短一分钟）
	 */
	private static final long UPLOAD_RETRY_PERIOD = 60 * 1000;

	public static boolean mIsSharedLocationThreadRunning = false;
	public static boolean mShutdownSharedLocationThread = false;
	public static boolean mIsMonitorThreadRunning = false;
	public static boolean mShutdownMonitorThread = false;
	/**
	 * Identifies the current monitor. An older monitor that sees a different value leaves its loop
	 * and does not touch the shared flags on exit.
	 */
	private static volatile Thread mMonitorThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A new monitor starts when none is running or the old one was told to stop, e.g. after
		// the service was recreated before the old thread noticed. Replacing mMonitorThread
		// retires the old thread.
		if (!mIsMonitorThreadRunning || mShutdownMonitorThread) {
			mShutdownMonitorThread = false;
			mIsMonitorThreadRunning = true;
			mMonitorThread = new Thread(new MonitorRunnable());
			mMonitorThread.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mShutdownMonitorThread = true;
		mShutdownSharedLocationThread = true;
		super.onDestroy();
	}

	private boolean isShareLocation() {
		// The stored value is unboxed to a boolean; false is used when the switch was never
		// written.
		return (Boolean) SharedPreferencesUtil.get(getApplicationContext(), SHARED_PREFERENCES_SHARE_LOCATION, false);
	}

	/**
	 * 按开关启停共享线程
	 */
	private class MonitorRunnable implements Runnable {
		@Override
		public void run() {
			while (!mShutdownMonitorThread && mMonitorThread == Thread.currentThread()) {
				boolean share = isShareLocation();
				// Turning the switch off only raises the shutdown flag.
				// mIsSharedLocationThreadRunning stays true until the sharing thread ends, so no
				// second sharing thread starts in the meantime.
				if (share && !mIsSharedLocationThreadRunning) {
					mShutdownSharedLocationThread = false;
					mIsSharedLocationThreadRunning = true;
					new Thread(new SharedLocationRunnable()).start();
				} else if (!share && mIsSharedLocationThreadRunning) {
					mShutdownSharedLocationThread = true;
				}
				try {
					Thread.sleep(MONITOR_PERIOD);
				} catch (InterruptedException e) {
					break;
				}
			}
			// Only the thread still recorded as current stops sharing and clears its running flag,
			// so a retired monitor cannot cancel its replacement.
			if (mMonitorThread == Thread.currentThread()) {
				mShutdownSharedLocationThread = true;
				mIsMonitorThreadRunning = false;
			}
		}
	}

	/**
	 * 共享期间保持百度定位监听并上报位置，结束时关闭
	 */
	private class SharedLocationRunnable implements Runnable {
		@Override
		public void run() {
			FenvatiaLog.d(TAG, "开始共享位置");
			BaiduLocationController.getinstance().startListener();
			// Starting at 0 makes the first pass upload at once.
			long nextUploadTime = 0;
			while (!mShutdownSharedLocationThread) {
				if (System.currentTimeMillis() >= nextUploadTime) {
					nextUploadTime = System.currentTimeMillis() + uploadLocation();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			BaiduLocationController.getinstance().stopListener();
			mIsSharedLocationThreadRunning = false;
			FenvatiaLog.d(TAG, "停止共享位置");
		}

		/**
		 * 上报当前位置，返回到下次上报的毫秒数：服务器给出的间隔；还没有定位时过 MONITOR_PERIOD 再试
		 */
		private long uploadLocation() {
			BaiduLocationController.MyLocation location = BaiduLocationController.getinstance().getLocation();
			if (location == null) {
				// With no location fix yet, the next attempt comes after MONITOR_PERIOD, which is
				// 5 seconds.
				return MONITOR_PERIOD;
			}
			int duration = LocationMonitorManager.getInstance().uploadLocation(location.latitude, location.longittude);
			// Server minutes become milliseconds, e.g. 3 gives 180000. Zero or less falls back to
			// UPLOAD_RETRY_PERIOD, which is 60000.
			return duration > 0 ? duration * 60 * 1000L : UPLOAD_RETRY_PERIOD;
		}
	}
}
