/*
 * Shows the server time and the cached location, and records clock-in and clock-out punches
 * through AttendanceController on worker threads. onCreate reads the location once and calls
 * loadData. loadData fetches the server time and the company config off the UI thread, then stores
 * that time together with the elapsedRealtime at which it arrived. Every later punch, and the
 * hand-off to OutAttendanceActivity, derives the current server time from that pair, and each of
 * them first checks that mServerTime is not 0. One non-cancelable loading dialog is held in
 * mDialog; it is replaced on each show and dismissed when results return or the activity is
 * destroyed.
 */
package com.fenvatia.imdemo.ui.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.imdemo.controller.attendance.AttendanceController;
import com.fenvatia.imdemo.util.baidu.BaiduLocationController;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 考勤打卡：显示服务器时间和当前位置，上班、下班打卡（类型 1、2）要在公司的有效范围内，外出开始、外出结束（类型 4、5）
 * 不限位置，外出打卡转到外出打卡界面。
 * 打卡时间按服务器时间计：打开界面时取一次，之后加上经过的时间。
 */
public class AttendanceActivity extends Activity implements View.OnClickListener {
	private TextView tvTime;
	private TextView tvArea;
	/**
	 * Snapshot taken once in onCreate and never refreshed; null blocks every punch and leaves the
	 * area label unset.
	 */
	private BaiduLocationController.MyLocation mLocation;
	/** 服务器时间（毫秒），取到之前为 0 */
	private long mServerTime;
	/** 取到服务器时间时的 elapsedRealtime */
	private long mServerTimeLoadedAt;
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_attendance);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_work_attendance).setOnClickListener(this);
		findViewById(R.id.btn_off_work_attendance).setOnClickListener(this);
		findViewById(R.id.btn_out_attendance).setOnClickListener(this);
		findViewById(R.id.btn_out_start_attendance).setOnClickListener(this);
		findViewById(R.id.btn_out_end_attendance).setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_attendance_time);
		tvArea = (TextView) findViewById(R.id.tv_attendance_area);
		TextView tvAddr = (TextView) findViewById(R.id.tv_addr);

		mLocation = BaiduLocationController.getinstance().getLocation();
		if (mLocation == null) {
			tvAddr.setText(R.string.chat_activity_not_location);
		} else {
			tvAddr.setText(mLocation.add);
		}
		loadData();
	}

	/**
	 * 取服务器时间和企业的考勤配置（配置留在 AttendanceController 里，用来判断位置是否在有效范围内）
	 */
	private void loadData() {
		showLoadingDialog(getString(R.string.approval_loading));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both blocking calls finish before anything is posted to the UI thread, so the
				// area check below already sees the config left by queryConfig.
				final long serverTime = AttendanceController.getInstance().getServerTime(null);
				AttendanceController.getInstance().queryConfig(null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						// A result of 0 counts as failure: mServerTime stays 0, so punches and the
						// outing screen refuse to proceed.
						if (serverTime == 0) {
							Toast.makeText(AttendanceActivity.this, R.string.schedule_attach_overtime,
									Toast.LENGTH_SHORT).show();
							return;
						}
						mServerTime = serverTime;
						// Recorded right after the time arrives, so getServerTimeNow measures
						// elapsed time from this moment.
						mServerTimeLoadedAt = SystemClock.elapsedRealtime();
						tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(serverTime)));
						if (mLocation != null) {
							tvArea.setText(isInValidateArea() ? R.string.attendance_in_area
									: R.string.attendance_not_in_area);
						}
					}
				});
			}
		}).start();
	}

	private boolean isInValidateArea() {
		return AttendanceController.getInstance().isAttendanceInValidateArea(
				new LatLng(mLocation.latitude, mLocation.longittude));
	}

	private long getServerTimeNow() {
		// Uses the monotonic clock, so changing the device clock does not shift it. For example, a
		// time of 1,000,000 loaded at elapsed 5,000 gives 1,060,000 when elapsed reaches 65,000.
		return mServerTime + SystemClock.elapsedRealtime() - mServerTimeLoadedAt;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.btn_work_attendance:
			punchTheClock(1);
			break;
		case R.id.btn_off_work_attendance:
			punchTheClock(2);
			break;
		case R.id.btn_out_start_attendance:
			punchTheClock(4);
			break;
		case R.id.btn_out_end_attendance:
			punchTheClock(5);
			break;
		case R.id.btn_out_attendance:
			// The outing screen needs a valid server time, so it gets the same guard as
			// punchTheClock.
			if (mServerTime == 0) {
				Toast.makeText(this, R.string.schedule_attach_overtime, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, OutAttendanceActivity.class);
			// Passes the derived current server time, not the time captured at load.
			intent.putExtra("SERVER_TIME", getServerTimeNow());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 上班（1）、下班（2）、外出开始（4）或外出结束（5）打卡，外出的不看是否在有效范围内。成功后把打卡记录发给上级。
	 */
	private void punchTheClock(final int type) {
		// The checks run in order: location, then server time, then area (types 1 and 2 only);
		// each shows its own toast and stops the punch.
		if (mLocation == null) {
			Toast.makeText(this, R.string.chat_activity_not_location, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mServerTime == 0) {
			Toast.makeText(this, R.string.schedule_attach_overtime, Toast.LENGTH_SHORT).show();
			return;
		}
		if ((type == 1 || type == 2) && !isInValidateArea()) {
			Toast.makeText(this, R.string.attendance_not_in_area, Toast.LENGTH_SHORT).show();
			return;
		}
		final Attendance attendance = new Attendance();
		// A random UUID gives every punch a fresh id, so repeated taps create separate records.
		attendance.setId(UUID.randomUUID().toString());
		attendance.setAttendanceType(type);
		attendance.setTime(getServerTimeNow());
		attendance.setLatlng(new LatLng(mLocation.latitude, mLocation.longittude));
		attendance.setAddr(mLocation.add);
		attendance.setMemo("");
		showLoadingDialog(getString(R.string.punch_the_clocking));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The notification is sent only after the record is stored; the toast reports only
				// the result of addAttendance.
				final boolean isOK = AttendanceController.getInstance().addAttendance(attendance, null);
				if (isOK) {
					AttendanceController.getInstance().sendAttendanceNotify(attendance);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDialog();
						Toast.makeText(AttendanceActivity.this,
								isOK ? R.string.success_punch_the_clock : R.string.failed_punch_the_clock,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	private void showLoadingDialog(String text) {
		// Dismisses any earlier dialog first, so mDialog references at most one dialog.
		dismissLoadingDialog();
		mDialog = new LoadingDialog(this, text);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	private void dismissLoadingDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so repeated calls are harmless.
		mDialog = null;
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window does not outlive the activity.
		dismissLoadingDialog();
		super.onDestroy();
	}
}
