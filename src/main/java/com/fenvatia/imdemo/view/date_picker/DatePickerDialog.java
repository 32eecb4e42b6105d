package com.fenvatia.imdemo.view.date_picker;

import android.content.Context;

import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.view.datetimepicker.DataCallBackListener;
import com.fenvatia.imdemo.view.datetimepicker.DateTimePickerDialog;

/**
 * Year, month and day pickers under a title that shows the picked date: the date-only
 * DateTimePickerDialog. Apply hands the date to the callback as a Time with year, 1-based month
 * and day set; cancel drops it.
 */
public class DatePickerDialog extends DateTimePickerDialog {

	/**
	 * A null initTime starts at today.
	 */
	public DatePickerDialog(Context context, Time initTime, int theme, final DatePickerDialogCallBack listener) {
		super(context, initTime, theme, new DataCallBackListener() {
			@Override
			public void refreshActivity(Time time) {
				listener.onDateChosed(time);
			}
		}, null, false, 32);
	}

	public interface DatePickerDialogCallBack {
		public void onDateChosed(Time time);
	}
}
