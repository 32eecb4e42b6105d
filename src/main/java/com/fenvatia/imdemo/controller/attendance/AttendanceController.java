/*
 * Singleton front for attendance features. Config queries and saves, punches, server time and
 * record lists are forwarded to one AttendanceManager. The controller keeps the last config that
 * was fetched or saved successfully. isAttendanceInValidateArea reads only that cached config, so
 * queryConfig, addConfig or updateConfig must have succeeded first. sendAttendanceNotify finds the
 * user's superior through EnterpriseController, sends the record over the IM chat controller,
 * stores it through CoreDBProvider and asks the session list to refresh.
 */
package com.fenvatia.imdemo.controller.attendance;

import com.baidu.mapapi.model.LatLng;
import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.controller.EnterpriseController;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.controller.attendance.model.AttendanceConfig;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.baidu.DistanceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤：配置、打卡、打卡通知和记录查询。最近一次查到或保存成功的配置留在内存里，供判断打卡位置是否在有效范围内。
 */
public class AttendanceController {
	/**
	 * Created on the first getInstance call.
	 */
	private static AttendanceController instance;
	private AttendanceManager mAttendanceManager = new AttendanceManager();
	/**
	 * Null until a query or save succeeds; failures leave the previous value in place.
	 */
	private AttendanceConfig mConfig;

	private AttendanceController() {
	}

	public static AttendanceController getInstance() {
		if (instance == null) {
			instance = new AttendanceController();
		}
		return instance;
	}

	/**
	 * 查询企业的考勤配置。为 null 且 AttendanceManager.getErrorCode() 为 -1 时表示企业还没有配置。
	 */
	public AttendanceConfig queryConfig(HttpUtils.TimeOutCallBack cb) {
		// A failed query returns null and keeps the earlier cached config instead of clearing it.
		AttendanceConfig config = mAttendanceManager.queryConfig(cb);
		if (config != null) {
			mConfig = config;
		}
		return config;
	}

	public boolean addConfig(AttendanceConfig config, HttpUtils.TimeOutCallBack cb) {
		// On success the caller's object itself is cached, so later edits to it change the range
		// checks.
		boolean isOK = mAttendanceManager.addConfig(config, cb);
		if (isOK) {
			mConfig = config;
		}
		return isOK;
	}

	public boolean updateConfig(AttendanceConfig config, HttpUtils.TimeOutCallBack cb) {
		boolean isOK = mAttendanceManager.updateConfig(config, cb);
		if (isOK) {
			mConfig = config;
		}
		return isOK;
	}

	/**
	 * 位置是否在公司位置的有效范围（米）内。不联网：按最近一次查到的配置判断，还没有配置时为 false。
	 */
	public boolean isAttendanceInValidateArea(LatLng ll) {
		if (mConfig == null || ll == null) {
			return false;
		}
		// Longitude is passed before latitude for both points. With range 200, a distance of 150
		// or of exactly 200 returns true, and 201 returns false.
		double distance = DistanceUtils.getDistance(mConfig.getLongitude(), mConfig.getLatitude(), ll.longitude,
				ll.latitude);
		return distance <= mConfig.getRange();
	}

	public boolean addAttendance(Attendance attendance, HttpUtils.TimeOutCallBack cb) {
		return mAttendanceManager.addAttendance(attendance, cb);
	}

	/**
	 * 服务器当前时间（毫秒），失败时为 0
	 */
	public long getServerTime(HttpUtils.TimeOutCallBack cb) {
		return mAttendanceManager.getServerTime(cb);
	}

	/**
	 * 时间区间内自己和下属的打卡记录，每条为 {姓名, 打卡类型, 时间（毫秒）, 地址, 备注}；失败时为 null
	 */
	public List<String[]> getAttendanceList(String startTime, String endTime, HttpUtils.TimeOutCallBack cb) {
		return mAttendanceManager.getAttendanceList(startTime, endTime, cb);
	}

	/**
	 * 把打卡记录作为消息发给直属上级，并存入本地消息和会话。没有上级或发送失败时返回 false。
	 */
	public boolean sendAttendanceNotify(Attendance attendance) {
		boolean res = false;
		try {
			// The user's own enterprise account and password; entid is passed again as the account
			// to look up, so the call returns the user's own staff record.
			String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
			String entpwd = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD);
			EnterpriseStaff me = EnterpriseController.getInstance().getAipimInfoByENTCC(entid, entpwd, entid);
			if (me == null || StringUtil.isEmpty(me.getParentAipimId())) {
				return false;
			}
			// The lookup takes a list, so the single superior id is wrapped in one.
			List<String> aipimList = new ArrayList<String>();
			aipimList.add(me.getParentAipimId());
			List<FriendInfo> list = EnterpriseController.getInstance().getEntCCByAipim(entid, entpwd, aipimList);
			// Every returned entry with a non-empty user gets its own message; an empty result
			// leaves res false.
			for (FriendInfo fi : list) {
				if (!StringUtil.isEmpty(fi.getUser())) {
					// Timestamped with the device clock, not getServerTime.
					ImMsg imMsg = new ImMsg(null, fi.getUser(), "[/考勤]", attendance, System.currentTimeMillis(), true, 0);
					IMManager.getImManager().getChatController().sendMessage(imMsg);
					// The name is set after sending but before saving, so the stored message and
					// session show the superior's name.
					imMsg.setUserName(fi.getName());
					CoreDBProvider.getInstance().addMsg(imMsg);
					CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
					res = true;
				}
			}
			// Refresh happens only when a session handler is registered; otherwise the list
			// updates on its next load.
			if (HandlerUnit.getSessionHandler() != null) {
				HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
			}
		} catch (Exception e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}
}
