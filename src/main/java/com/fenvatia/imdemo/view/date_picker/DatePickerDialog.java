package com.fenvatia.imdemo.view.date_picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.Time;
import com.fenvatia.imdemo.util.DensityUtil;
import com.fenvatia.imdemo.view.dialog.DialogUtil;

import java.util.Calendar;

/**
 * Year, month and day pickers under a title that shows the picked date. Apply hands the date to
 * the callback as a Time with year, 1-based month and day set; cancel drops it.
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener,
		NumberPicker.OnValueChangeListener, NumberPicker.Formatter {

	private Context mContext;
	private DatePickerDialogCallBack listener;
	private NumberPicker yearPicker;
	private NumberPicker monthPicker;
	private NumberPicker dayPicker;
	private TextView tvTitle;

	private int yearValue;
	private int monthValue;
	private int dayValue;

	/**
	 * A null initTime starts at today.
	 */
	public DatePickerDialog(Context context, Time initTime, int theme, DatePickerDialogCallBack listener) {
		super(context, theme);
		mContext = context;
		this.listener = listener;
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
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = DialogUtil.newPanel(mContext);

		tvTitle = new TextView(mContext);
		tvTitle.setId(R.id.tv_title);
		tvTitle.setTextColor(0xFF000000);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, DensityUtil.dip2px(mContext, 16), 0, DensityUtil.dip2px(mContext, 8));
		layout.addView(tvTitle);

		LinearLayout llPickers = new LinearLayout(mContext);
		llPickers.setOrientation(LinearLayout.HORIZONTAL);
		llPickers.setGravity(Gravity.CENTER);
		yearPicker = addPicker(llPickers, 1900, 2100, yearValue);
		monthPicker = addPicker(llPickers, 1, 12, monthValue);
		dayPicker = addPicker(llPickers, 1, getMaxDay(), dayValue);
		layout.addView(llPickers);

		LinearLayout llButtons = DialogUtil.addButtonRow(layout);
		DialogUtil.addButton(llButtons, false, R.id.cancel,
				mContext.getString(R.string.main_activity_cancel), 0xFF666666, this);
		DialogUtil.addButton(llButtons, false, R.id.apply, mContext.getString(R.string.ok), 0xFF228B22, this);

		DialogUtil.setContentView(this, layout, 32);
		refreshTitle();
	}

	private NumberPicker addPicker(LinearLayout parent, int min, int max, int value) {
		return DialogUtil.addPicker(parent, min, max, value, 8, this, this);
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
		refreshTitle();
	}

	@Override
	public String format(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	private void refreshTitle() {
		tvTitle.setText(yearValue + "-" + format(monthValue) + "-" + format(dayValue));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		case R.id.apply:
			Time time = new Time();
			time.setYear(yearValue);
			time.setMonth(monthValue);
			time.setDay(dayValue);
			listener.onDateChosed(time);
			dismiss();
			break;
		default:
			break;
		}
	}

	public interface DatePickerDialogCallBack {
		public void onDateChosed(Time time);
	}
}
