/*
 * Schedules and cancels a one-shot wake-up broadcast to AlarmReceiver for a Schedule. The schedule
 * id is the PendingIntent request code, so the cancel call finds the same pending broadcast that
 * the set call created. setAlarmClock packs the subject, type and note into extras, and
 * AlarmReceiver reads them back when the alarm fires.
 */
package com.fenvatia.imdemo.controller.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.im.controller.Schedule;

public class AlarmClockController {

	private static AlarmClockController mAlarmClockController;

	private AlarmClockController() {

	}

	public static AlarmClockController getInstance() {

		if (mAlarmClockController == null) {
			mAlarmClockController = new AlarmClockController();
		}
		return mAlarmClockController;

	}

	/**
	 * 设置闹钟
	 * 
	 * @param context
	 * @param clockTime
	 * @param schedule
	 * @return true 成功，false 失败
	 */
	public static boolean setAlarmClock(Context context, long clockTime,
			Schedule schedule) {
		boolean isSuccess = false;
		long systemTime = System.currentTimeMillis();
		// Only a strictly future time is registered; a clockTime equal to or before now returns
		// false and schedules nothing.
		if (systemTime < clockTime) {
			// 进行闹钟注册
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("scheduleSubject", schedule.getSubject());
			intent.putExtra("scheduleType", schedule.getScheduleType());
			intent.putExtra("scheduleNote", schedule.getNote());
			// With FLAG_UPDATE_CURRENT, setting again for the same id reuses the pending broadcast
			// and replaces its extras with the new schedule's values.
			PendingIntent sender = PendingIntent.getBroadcast(context,
					Integer.valueOf(schedule.getId()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, clockTime, sender);
			isSuccess = true;
		}
		return isSuccess;

	}

	/**
	 * 取消闹钟
	 * 
	 * @param context
	 * @param schedule
	 */
	public static void cancelAlarmClock(Context context, Schedule schedule) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("data", schedule);
		// Extras take no part in PendingIntent matching, so the "data" extra changes nothing; the
		// receiver class and the request code are what match the alarm from setAlarmClock.
		PendingIntent sender = PendingIntent.getBroadcast(context,
				Integer.valueOf(schedule.getId()), intent, 0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
