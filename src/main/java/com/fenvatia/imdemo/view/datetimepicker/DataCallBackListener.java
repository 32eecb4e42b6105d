package com.fenvatia.imdemo.view.datetimepicker;

import com.fenvatia.imdemo.entity.Time;

/**
 * Receives the date and time picked in a DateTimePickerDialog.
 */
public interface DataCallBackListener {
	public void refreshActivity(Time time);
}
