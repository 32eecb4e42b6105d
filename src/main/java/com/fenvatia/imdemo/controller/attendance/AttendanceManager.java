/*
 * Sends attendance requests to the server's XML interface and turns the replies into objects. Each
 * public method builds a request with getRequest, which already carries the verify fields and the
 * stored account and password. It adds its own tags with appendTag, posts through send, and passes
 * the reply to getData. getData stores the reply's result code in the static errorCode before
 * extracting the data element. So getErrorCode and getErrorMsg describe only the latest request
 * from any instance, and must be read right after the call, before another request is made.
 */
package com.fenvatia.imdemo.controller.attendance;

import com.fenvatia.im.controller.Attendance;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.attendance.model.AttendanceConfig;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.util.ErrorMsg;
import com.fenvatia.imdemo.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤的服务器接口。请求带 aipim 帐号和密码，发往 tomcat_port 上的 SrvXMLAPI。每次请求把结果码记在
 * errorCode（成功为 1，没有应答为 -1107，服务器的错误码原样记下，如 -1 表示企业还没有考勤配置），
 * 所以要紧接着请求读取 getErrorCode。
 */
public class AttendanceManager extends Controller {
	/**
	 * Action names sent as the action tag; the server picks the operation from this value.
	 */
	private static final String ACTION_GET_CONFIG = "attendance.getConfig";
	private static final String ACTION_ADD_CONFIG = "attendance.addConfig";
	private static final String ACTION_UPDATE_CONFIG = "attendance.updateConfig";
	private static final String ACTION_ADD = "attendance.add";
	private static final String ACTION_LIST = "attendance.list";
	private static final String ACTION_SERVER_TIME = "attendance.serverTime";

	/**
	 * Shared by all instances and overwritten by every request through getData. It is set to 0
	 * when a successful reply's numbers cannot be parsed.
	 */
	private static int errorCode;

	public static int getErrorCode() {
		return errorCode;
	}

	/**
	 * 最近一次请求结果码对应的提示文字
	 */
	public static String getErrorMsg() {
		return ErrorMsg.getErrMsg(errorCode);
	}

	/**
	 * 企业的考勤配置；没有配置或失败时为 null
	 */
	public AttendanceConfig queryConfig(HttpUtils.TimeOutCallBack cb) {
		// A reply whose status is not OK yields null here, with errorCode already holding the
		// server code, for example -1 when the enterprise has no config yet.
		String data = getData(send(getRequest(ACTION_GET_CONFIG), cb));
		if (data == null) {
			return null;
		}
		try {
			AttendanceConfig config = new AttendanceConfig();
			config.setLatitude(Double.valueOf(XMLFunctions.getXMLValue(data, "latitude")));
			config.setLongitude(Double.valueOf(XMLFunctions.getXMLValue(data, "longitude")));
			config.setRange(Integer.valueOf(XMLFunctions.getXMLValue(data, "range")));
			config.setOnAttendTime(XMLFunctions.getXMLValue(data, "ontime"));
			config.setOffAttendTime(XMLFunctions.getXMLValue(data, "offtime"));
			return config;
		} catch (NumberFormatException e) {
			// The request itself succeeded, so errorCode was 1; resetting it to 0 lets callers
			// tell a reply with unparsable numbers apart from success.
			errorCode = 0;
			return null;
		}
	}

	/**
	 * 新建企业的考勤配置（只有企业管理员可以）
	 */
	public boolean addConfig(AttendanceConfig config, HttpUtils.TimeOutCallBack cb) {
		// Success means only that the reply status was OK; the reply's data content is not
		// inspected.
		return getData(send(getConfigRequest(ACTION_ADD_CONFIG, config), cb)) != null;
	}

	/**
	 * 修改企业的考勤配置（只有企业管理员可以）
	 */
	public boolean updateConfig(AttendanceConfig config, HttpUtils.TimeOutCallBack cb) {
		return getData(send(getConfigRequest(ACTION_UPDATE_CONFIG, config), cb)) != null;
	}

	/**
	 * 提交一次打卡
	 */
	public boolean addAttendance(Attendance attendance, HttpUtils.TimeOutCallBack cb) {
		// Tags follow the verify and login tags in this order; latitude and longitude are both
		// read from getLatlng, so it must return a non-null value.
		StringBuffer sb = getRequest(ACTION_ADD);
		appendTag(sb, "id", attendance.getId());
		appendTag(sb, "type", String.valueOf(attendance.getAttendanceType()));
		appendTag(sb, "time", String.valueOf(attendance.getTime()));
		appendTag(sb, "latitude", String.valueOf(attendance.getLatlng().latitude));
		appendTag(sb, "longitude", String.valueOf(attendance.getLatlng().longitude));
		appendTag(sb, "addr", attendance.getAddr());
		appendTag(sb, "memo", attendance.getMemo());
		appendTag(sb, "netpath", attendance.getFileNetPath());
		return getData(send(sb, cb)) != null;
	}

	/**
	 * 服务器当前时间（毫秒），失败时为 0
	 */
	public long getServerTime(HttpUtils.TimeOutCallBack cb) {
		String data = getData(send(getRequest(ACTION_SERVER_TIME), cb));
		if (data == null) {
			return 0;
		}
		try {
			// Example: a data element holding <time>123</time> gives 123; a non-numeric value
			// falls to the catch below.
			return Long.valueOf(XMLFunctions.getXMLValue(data, "time"));
		} catch (NumberFormatException e) {
			errorCode = 0;
			return 0;
		}
	}

	/**
	 * 时间区间内自己和下属的打卡记录，按时间排列；每条为 {姓名, 打卡类型, 时间（毫秒）, 地址, 备注}。失败时为 null。
	 */
	public List<String[]> getAttendanceList(String startTime, String endTime, HttpUtils.TimeOutCallBack cb) {
		// startTime and endTime are sent as given, without parsing or checking, as dstart and
		// dend.
		StringBuffer sb = getRequest(ACTION_LIST);
		appendTag(sb, "dstart", startTime);
		appendTag(sb, "dend", endTime);
		String data = getData(send(sb, cb));
		if (data == null) {
			return null;
		}
		List<String[]> list = new ArrayList<String[]>();
		// Each <item> becomes one five-element array in reply order, and getValue turns escaped
		// entities back into characters, so "a&amp;b" comes back as "a&b". An empty list means the
		// request succeeded with no records, which differs from null.
		for (String item : XMLFunctions.getXMLValues(data, "item")) {
			list.add(new String[] { getValue(item, "name"), getValue(item, "type"), getValue(item, "time"),
					getValue(item, "addr"), getValue(item, "memo") });
		}
		return list;
	}

	/**
	 * Shared by addConfig and updateConfig, so both actions send the same tag names that
	 * queryConfig reads back.
	 */
	private StringBuffer getConfigRequest(String action, AttendanceConfig config) {
		StringBuffer sb = getRequest(action);
		appendTag(sb, "latitude", String.valueOf(config.getLatitude()));
		appendTag(sb, "longitude", String.valueOf(config.getLongitude()));
		appendTag(sb, "range", String.valueOf(config.getRange()));
		appendTag(sb, "ontime", config.getOnAttendTime());
		appendTag(sb, "offtime", config.getOffAttendTime());
		return sb;
	}

	/**
	 * 成功应答的 data 内容（没有 data 时为 ""），失败时为 null；同时记下结果码
	 */
	private static String getData(String result) {
		// The code is recorded before the OK check, so a failed request still leaves its server
		// code in errorCode.
		errorCode = getResultCode(result);
		return getOkData(result);
	}
}
