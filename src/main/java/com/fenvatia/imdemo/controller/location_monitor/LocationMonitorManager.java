/*
 * Builds and sends XML requests for location monitoring. Every method starts from getEntRequest,
 * which adds the verification block plus the enterprise account and password stored in
 * SharedPreferences. The method then appends its own tags, sends the request with send and passes
 * the reply through getData. getData stores the result code in the shared errCode field and
 * returns the reply data or null, so every null or false return of the public methods comes from
 * that one check. The class is a lazily created singleton, so errCode holds only the code of the
 * most recent request from any caller.
 */
package com.fenvatia.imdemo.controller.location_monitor;

import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorRecord;
import com.fenvatia.imdemo.controller.location_monitor.model.MonitorUser;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 位置监控的服务器接口。请求带企信通帐号和密码，发往 tomcat_port 上的 SrvXMLAPI。每次请求把结果码记在
 * errCode（成功为 1，没有应答为 -1107，否则为服务器的错误码，如 -4 表示已在监控）。
 */
public class LocationMonitorManager extends Controller {
	/**
	 * Action names placed in the verification block; each public method uses exactly one of them.
	 */
	private static final String ACTION_LIST = "monitor.list";
	private static final String ACTION_ADD = "monitor.add";
	private static final String ACTION_DEL = "monitor.del";
	private static final String ACTION_UPD = "monitor.upd";
	private static final String ACTION_DAYS = "monitor.days";
	private static final String ACTION_RECORDS = "monitor.records";
	private static final String ACTION_UPLOAD = "monitor.upload";

	private static LocationMonitorManager instance;

	/**
	 * Holds 0 until the first request; getData overwrites it on every call, failed ones included.
	 */
	public int errCode = 0;

	private LocationMonitorManager() {
	}

	public static LocationMonitorManager getInstance() {
		if (instance == null) {
			instance = new LocationMonitorManager();
		}
		return instance;
	}

	/**
	 * 我监控的人；includeHistory 为 true 时也包括已结束的（addTime 不为 null）。失败时为 null。
	 */
	public ArrayList<MonitorUser> getMonitorUsers(boolean includeHistory) {
		StringBuffer sb = getEntRequest(ACTION_LIST);
		appendTag(sb, "history", String.valueOf(includeHistory));
		String data = getData(send(sb, null));
		if (data == null) {
			return null;
		}
		ArrayList<MonitorUser> list = new ArrayList<MonitorUser>();
		// Each item element becomes one MonitorUser, in reply order.
		for (String item : XMLFunctions.getXMLValues(data, "item")) {
			MonitorUser user = new MonitorUser();
			user.setId(getValue(item, "id"));
			user.setUser(getValue(item, "user"));
			user.setUserName(getValue(item, "username"));
			user.setAipimId(getValue(item, "aipimid"));
			user.setSendDuration(getValue(item, "duration"));
			String addTime = getValue(item, "addtime");
			// Empty addtime is stored as null, so a null addTime alone marks an active monitor.
			user.setAddTime(StringUtil.isEmpty(addTime) ? null : addTime);
			list.add(user);
		}
		return list;
	}

	/**
	 * 开始监控这些人，各按自己的 sendDuration 上报位置
	 */
	public boolean addMonitorUsers(List<MonitorUser> list) {
		StringBuffer sb = getEntRequest(ACTION_ADD);
		// All users go into one request, one item element each. An empty list still sends a
		// request, with no items.
		for (MonitorUser user : list) {
			sb.append("<item>");
			appendTag(sb, "user", user.getUser());
			appendTag(sb, "username", user.getUserName());
			appendTag(sb, "duration", user.getSendDuration());
			sb.append("</item>");
		}
		return getData(send(sb, null)) != null;
	}

	/**
	 * 结束对此人的监控，服务器把它留作历史记录
	 */
	public boolean removeMonitorUser(MonitorUser user) {
		StringBuffer sb = getEntRequest(ACTION_DEL);
		// Only the id is sent, so the MonitorUser needs the id filled in by getMonitorUsers; its
		// name and duration are not used here.
		appendTag(sb, "id", user.getId());
		return getData(send(sb, null)) != null;
	}

	/**
	 * 修改上报间隔
	 */
	public boolean modifyMonitorUser(MonitorUser user) {
		StringBuffer sb = getEntRequest(ACTION_UPD);
		appendTag(sb, "id", user.getId());
		appendTag(sb, "duration", user.getSendDuration());
		return getData(send(sb, null)) != null;
	}

	/**
	 * 某月（"yyyy-MM"）有位置记录的日子，以 "&lt;data&gt;1,5,12&lt;/data&gt;" 的形式；没有记录或失败时为 null
	 */
	public String getMonitorRecordDaysInMonth(MonitorUser user, String month) {
		StringBuffer sb = getEntRequest(ACTION_DAYS);
		appendTag(sb, "user", user == null ? null : user.getUser());
		appendTag(sb, "month", month);
		String data = getData(send(sb, null));
		// isEmpty also catches an OK reply whose data is "", so "no days" and failure both return
		// null; errCode tells them apart.
		if (StringUtil.isEmpty(data)) {
			return null;
		}
		// Wrapping the data in a data element lets callers pull the list back out with a tag
		// lookup.
		return "<data>" + data + "</data>";
	}

	/**
	 * 某天（"yyyy-MM-dd"，月和日可不补零）的位置记录，按时间排列；失败时为 null
	 */
	public List<MonitorRecord> getMonitorRecordList(MonitorUser user, String date) {
		StringBuffer sb = getEntRequest(ACTION_RECORDS);
		appendTag(sb, "user", user == null ? null : user.getUser());
		appendTag(sb, "date", date);
		String data = getData(send(sb, null));
		if (data == null) {
			return null;
		}
		List<MonitorRecord> list = new ArrayList<MonitorRecord>();
		// Fields are kept as text, and addr stays null.
		for (String item : XMLFunctions.getXMLValues(data, "item")) {
			MonitorRecord record = new MonitorRecord();
			record.setLatitude(getValue(item, "latitude"));
			record.setLongitude(getValue(item, "longitude"));
			record.setAddTime(getValue(item, "addtime"));
			list.add(record);
		}
		return list;
	}

	/**
	 * 上报自己的当前位置。返回服务器给出的上报间隔（分钟，监控自己的人要求的最短间隔）；没有人监控自己或失败时为 0
	 */
	public int uploadLocation(double latitude, double longitude) {
		StringBuffer sb = getEntRequest(ACTION_UPLOAD);
		appendTag(sb, "latitude", String.valueOf(latitude));
		appendTag(sb, "longitude", String.valueOf(longitude));
		String data = getData(send(sb, null));
		if (data == null) {
			return 0;
		}
		// A missing or non-numeric duration makes Integer.parseInt throw NumberFormatException (it
		// does so for null too). That case returns 0, the same as "no one is monitoring me". A
		// reply duration of 5 returns 5.
		try {
			return Integer.parseInt(getValue(data, "duration"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 接口验证参数加上当前企信通帐号和密码
	 */
	private StringBuffer getEntRequest(String action) {
		// The account and password are read from preferences on every request, so a change of
		// account applies to the next call.
		StringBuffer sb = GroupApi.getVerify(action);
		appendTag(sb, "entid", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID));
		appendTag(sb, "entpwd", SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_PASSWORD));
		return sb;
	}

	/**
	 * 成功应答的 data 内容（没有 data 时为 ""），失败时为 null；同时记下结果码
	 */
	private String getData(String result) {
		// The code is recorded before the data is extracted, so errCode is updated even when the
		// returned data is null.
		errCode = getResultCode(result);
		return getOkData(result);
	}
}
