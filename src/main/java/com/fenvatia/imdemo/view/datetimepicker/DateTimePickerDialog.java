package com.fenvatia.imdemo.view.datetimepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.time_picker.TimePickerDialog;

import java.util.Calendar;

/**
 * Year, month and day pickers, and hour and minute pickers when showTime is true, under a title
 * that shows the picked value. Apply hands a Time (1-based month) to the listener; cancel drops
 * it. Without showTime the hour and minute are 0. The hour and minute, the buttons and the
 * two-digit format are TimePickerDialog's.
 */
public class DateTimePickerDialog extends TimePickerDialog implements NumberPicker.OnValueChangeListener,
		NumberPicker.Formatter {

	private Context mContext;
	private boolean isShowTime;
	private String mTitleText;
	private int mMargin;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private TextView tvTitle;

	private int yearValue;
	private int monthValue;
	private int dayValue;

	/**
	 * Starts at now.
	 */
	public DateTimePickerDialog(Context context, DataCallBackListener listener, boolean showTime) {
		this(context, null, listener, null, showTime);
	}

	/**
	 * Starts at initTime (now when it is null). text, the value as the caller shows it, is the
	 * title until a picker moves.
	 */
	public DateTimePickerDialog(Context context, Time initTime, DataCallBackListener listener, String text,
			boolean showTime) {
		this(context, initTime, R.style.datePickerDialogTheme, listener, text, showTime, 16);
	}

	/**
	 * As above, in the given theme and a window margin dp narrower than the screen.
	 */
	protected DateTimePickerDialog(Context context, Time initTime, int theme, DataCallBackListener listener,
			String text, boolean showTime, int margin) {
		this(context, initTime, theme, new DateCallBack(listener), text, showTime, margin);
	}

	private DateTimePickerDialog(Context context, Time initTime, int theme, DateCallBack callBack, String text,
			boolean showTime, int margin) {
		super(context, initTime, theme, callBack);
		callBack.dialog = this;
		mContext = context;
		mMargin = margin;
		mTitleText = text;
		isShowTime = showTime;
		if (initTime != null) {
			yearValue = initTime.getYear();
			monthValue = initTime.getMonth();
			dayValue = initTime.getDay();
		} else {
			Calendar c = Calendar.getInstance();
			yearValue = c.get(Calendar.YEAR);
			monthValue = c.get(Calendar.MONTH) + 1;
			dayValue = c.get(Calendar.DAY_OF_MONTH);
		}
		if (!isShowTime) {
			hourValue = 0;
			minuteValue = 0;
		}
	}

	/**
	 * Shows dialog_date_picker in place of TimePickerDialog's layout, so TimePickerDialog.onCreate
	 * does not run (Dialog.onCreate does nothing).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_date_picker);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.apply).setOnClickListener(this);
		yearPicker = initPicker(R.id.year_picker, 1900, 2100, yearValue);
		monthPicker = initPicker(R.id.month_picker, 1, 12, monthValue);
		dayPicker = initPicker(R.id.day_picker, 1, getMaxDay(), dayValue);
		hourPicker = initPicker(R.id.hour_picker, 0, 23, hourValue);
		minutePicker = initPicker(R.id.minute_picker, 0, 59, minuteValue);
		if (!isShowTime) {
			hourPicker.setVisibility(View.GONE);
			minutePicker.setVisibility(View.GONE);
		}

		getWindow().setLayout(mContext.getResources().getDisplayMetrics().widthPixels
				- DensityUtil.dip2px(mContext, mMargin), ViewGroup.LayoutParams.WRAP_CONTENT);
		if (mTitleText != null && mTitleText.length() > 0) {
			tvTitle.setText(mTitleText);
		} else {
			refreshTitle();
		}
	}

	/**
	 * A picker of the layout that changes by scrolling, not by typing into its own field.
	 */
	private NumberPicker initPicker(int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setFormatter(this);
		picker.setValue(value);
		picker.setOnValueChangedListener(this);
		return picker;
	}

	/**
	 * Days in the picked month of the picked year.
	 */
	private int getMaxDay() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yearValue, monthValue - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		yearValue = yearPicker.getValue();
		monthValue = monthPicker.getValue();
		// A new month may have fewer days: the day is kept within it, so 31 becomes 30 in April.
		int maxDay = getMaxDay();
		dayPicker.setMaxValue(maxDay);
		dayValue = Math.min(dayPicker.getValue(), maxDay);
		dayPicker.setValue(dayValue);
		if (isShowTime) {
			hourValue = hourPicker.getValue();
			minuteValue = minutePicker.getValue();
		}
		refreshTitle();
	}

	private void refreshTitle() {
		StringBuilder sb = new StringBuilder();
		sb.append(yearValue).append("-").append(format(monthValue)).append("-").append(format(dayValue));
		if (isShowTime) {
			sb.append(" ").append(format(hourValue)).append(":").append(format(minuteValue));
		}
		tvTitle.setText(sb.toString());
	}

	/**
	 * Adds the picked date to the hour and minute that TimePickerDialog's apply hands on.
	 */
	private static class DateCallBack implements TimePickerDialogCallBack {
		private DataCallBackListener listener;
		private DateTimePickerDialog dialog;

		DateCallBack(DataCallBackListener listener) {
			this.listener = listener;
		}

		@Override
		public void onTimeChosed(Time time) {
			time.setYear(dialog.yearValue);
			time.setMonth(dialog.monthValue);
			time.setDay(dialog.dayValue);
			listener.refreshActivity(time);
		}
	}
}
