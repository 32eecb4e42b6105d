/*
 * Gives Schedule server field names. Each accessor only forwards to the matching Schedule getter
 * or setter, so both names read and write one value. categories has only a getter; it is set
 * through setScheduleType, as fill does.
 */
package com.fenvatia.imdemo.controller.schedule.model;

import com.fenvatia.im.controller.Schedule;

/**
 * 服务器日程列表里的一条，即 Schedule 加上服务器字段名的存取：dstart、dend 为开始、结束时间（"yyyy-MM-dd HH:mm" 文本），
 * bodyShow 为备注，categories 为分类名，服务器未设置时可能是空串或文本 "null"。
 */
public class ScheduleModel extends Schedule {
	public String getDstart() {
		return getStartTime();
	}

	public void setDstart(String dstart) {
		setStartTime(dstart);
	}

	public String getDend() {
		return getEndTime();
	}

	public void setDend(String dend) {
		setEndTime(dend);
	}

	public String getBodyShow() {
		return getNote();
	}

	public void setBodyShow(String bodyShow) {
		setNote(bodyShow);
	}

	public String getCategories() {
		return getScheduleType();
	}
}
