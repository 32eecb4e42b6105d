/*
 * Dialog with hour and minute NumberPickers whose current choice is echoed in a title and handed
 * to a TimePickerDialogCallBack on apply. The constructor seeds hourValue and minuteValue from the
 * given Time or, if it is null, from the Calendar. onCreate builds the views, loads those values
 * into the pickers and draws the title. Each picker change updates its field and redraws the
 * title, and the apply button wraps both fields in a new Time.
 */
package com.fenvatia.imdemo.view.time_picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.Time;

import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

public class TimePickerDialog extends Dialog implements DatePicker.OnDateChangedListener,
		View.OnClickListener, NumberPicker.Formatter {
	private NumberPicker hourPicker;
	private NumberPicker minutePicker;
	private TextView tvApply;
	private TextView tvTitle;
	private TimePickerDialogCallBack listener;
	/**
	 * Captured when the dialog is constructed; field initializers run before the constructor body,
	 * so init can read it.
	 */
	private Calendar c = Calendar.getInstance();
	private boolean hasInitTime = false;

	protected int hourValue;
	protected int minuteValue;

	public TimePickerDialog(Context context, Time initTime, int theme,
			TimePickerDialogCallBack listener) {
		super(context, theme);
		this.listener = listener;

		init(initTime);
	}

	private void init(Time initTime) {
		if (initTime != null) {
			hasInitTime = true;
		}
		if (hasInitTime) {
			hourValue = initTime.getHour();

			minuteValue = initTime.getMinute();
		} else {
			hourValue = c.get(Calendar.HOUR_OF_DAY);

			minuteValue = c.get(Calendar.MINUTE);
		}
	}

	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		// Pads single digits for the minute picker, e.g. 7 becomes "07" while 42 stays "42".
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.apply:
			// Builds the Time from the fields the picker listeners keep current, then notifies the
			// callback before dismissing.
			Time time = new Time();
			time.setHour(hourValue);
			time.setMinute(minuteValue);
			listener.onTimeChosed(time);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
	}

	public interface TimePickerDialogCallBack {
		public void onTimeChosed(Time time);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_time_picker2);
		// initView must run before refreshTitle, which writes to tvTitle.
		initView();
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		refreshTitle();
	}

	private void refreshTitle() {
		String timeStr = "";
		// Only the minute is padded: hour 9 with minute 5 gives "9:05", and 14 with 0 gives
		// "14:00".
		if (minuteValue != 0) {
			if (minuteValue >= 10)
				timeStr = hourValue + ":" + minuteValue;
			else
				timeStr = hourValue + ":0" + minuteValue;
		} else
			timeStr = hourValue + ":00";
		tvTitle.setText(timeStr);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvApply = (TextView) findViewById(R.id.apply);
		findViewById(R.id.cancel).setOnClickListener(this);
		tvApply.setOnClickListener(this);

		hourPicker = (NumberPicker) findViewById(R.id.hour_picker);
		hourPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		hourPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						hourValue = hourPicker.getValue();
						refreshTitle();
					}
				});
		minutePicker = (NumberPicker) findViewById(R.id.minute_picker);
		minutePicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
					int newVal) {
				minuteValue = minutePicker.getValue();
				refreshTitle();
			}
		});

		// The maximums are set before setValue so that the seeded hour and minute fit the pickers'
		// ranges.
		hourPicker.setMaxValue(23);
		minutePicker.setMaxValue(59);

		minutePicker.setFormatter(this);
		hourPicker.setValue(hourValue);
		minutePicker.setValue(minuteValue);
	}
}
