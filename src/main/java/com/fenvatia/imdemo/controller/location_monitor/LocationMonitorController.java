/*
 * Thin front for LocationMonitorManager. Each public method passes its arguments unchanged to the
 * manager's singleton and returns the result, with no state or checks of its own. The manager
 * records the outcome code of every request in its errCode field. A caller that gets null or false
 * should therefore read that field right after the call, before another monitor request overwrites
 * it.
 */
package com.fenvatia.imdemo.controller.location_monitor;

import com.fenvatia.imdemo.controller.location_monitor.model.MonitorRecord;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;

import java.util.List;

/**
 * 位置监控：我监控的人、增删改监控关系、被监控的人的位置记录。失败的原因见 LocationMonitorManager.getInstance().errCode。
 */
public class LocationMonitorController {
	private static LocationMonitorController instance;

	private LocationMonitorController() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LocationMonitorController getInstance() {
		if (instance == null) {
			instance = new LocationMonitorController();
		}
		return instance;
	}

	/**
	 * 正在监控的人，失败时为 null
	 */
	public List<MonitorUser> getHasMonitoredUsers() {
		return LocationMonitorManager.getInstance().getMonitorUsers(false);
	}

	/**
	 * 正在监控的人和已结束的历史记录（ArrayList），失败时为 null
	 */
	public List<MonitorUser> getHasMonitoredUsersIncludeHistory() {
		return LocationMonitorManager.getInstance().getMonitorUsers(true);
	}

	/**
	 * The whole list goes to the server in one request. The result is true when the manager's
	 * reply data is non-null.
	 */
	public boolean addMonitorUser(List<MonitorUser> list) {
		return LocationMonitorManager.getInstance().addMonitorUsers(list);
	}

	public boolean removeMonitorUser(MonitorUser user) {
		return LocationMonitorManager.getInstance().removeMonitorUser(user);
	}

	public boolean modifyMonitorUser(MonitorUser user) {
		return LocationMonitorManager.getInstance().modifyMonitorUser(user);
	}

	/**
	 * 某月（"yyyy-MM"）有位置记录的日子，形如 "&lt;data&gt;1,5,12&lt;/data&gt;"；没有记录或失败时为 null
	 */
	public String getMonitorRecordDaysInMonth(MonitorUser user, String month) {
		return LocationMonitorManager.getInstance().getMonitorRecordDaysInMonth(user, month);
	}

	/**
	 * 某天（"yyyy-MM-dd"）的位置记录，失败时为 null
	 */
	public List<MonitorRecord> getMonitorRecordList(MonitorUser user, String date) {
		return LocationMonitorManager.getInstance().getMonitorRecordList(user, date);
	}
}
