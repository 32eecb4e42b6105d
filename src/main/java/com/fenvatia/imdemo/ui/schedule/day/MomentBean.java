/*
 * A serializable pair of hour and minute, both plain public int fields.
 */
package com.fenvatia.imdemo.ui.schedule.day;

import java.io.Serializable;

public class MomentBean implements Serializable {
	public int hour;
	public int minute;
}
