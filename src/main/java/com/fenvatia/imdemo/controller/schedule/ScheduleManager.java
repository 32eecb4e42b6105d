/*
 * Talks to the server for schedules, meetings and schedule categories. Each call builds a request
 * with getRequest, appends tags with appendTag, sends it with send (optionally with a timeout
 * callback) and unwraps the reply with getOkData, where null means failure. List queries share
 * getItems, which splits the data into item elements. fill then copies each item's fields,
 * including its nested member list, into a Schedule or the ScheduleModel subclass. Saving goes
 * through the private sendData, which the public overload and the meeting methods call with fixed
 * values. Category results get the aipim account read from SharedPreferences, not one taken from
 * the reply.
 */
package com.fenvatia.imdemo.controller.schedule;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleModel;
import com.fenvatia.imdemo.controller.schedule.model.ScheduleType;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程、会议与日程分类的服务器接口。请求是 XML 片段，带 aipim 帐号和密码，发往 tomcat_port 上的 SrvXMLAPI；
 * 应答为 &lt;status&gt;OK&lt;/status&gt; 加可选的 &lt;data&gt;，或 &lt;status&gt;错误码&lt;/status&gt;。
 * 列表在失败时为 null，成功时至少是空表。时间按 "yyyy-MM-dd HH:mm" 收发，查询区间的边界只写日期时包含那一整天。
 */
public class ScheduleManager extends Controller {
	/**
	 * The schedule and meeting queries, saves and deletes all share these calendar actions; the
	 * calType actions serve categories only.
	 */
	private static final String ACTION_CAL_LIST = "calendar.list";
	private static final String ACTION_CAL_SAVE = "calendar.save";
	private static final String ACTION_CAL_DEL = "calendar.del";
	private static final String ACTION_TYPE_LIST = "calType.list";
	private static final String ACTION_TYPE_SAVE = "calType.save";
	private static final String ACTION_TYPE_DEL = "calType.del";

	/**
	 * 获取会议列表（当前用户创建或参加的会议）
	 */
	public List<Schedule> getMeetingList(String startTime, String endTime, HttpUtils.TimeOutCallBack listener) {
		StringBuffer sb = getRequest(ACTION_CAL_LIST);
		appendTag(sb, "dstart", startTime);
		appendTag(sb, "dend", endTime);
		// Fixing categories to the meeting type is what separates this list from the other
		// calendar.list queries.
		appendTag(sb, "categories", Schedule.Type.MEETING);
		return getSchedules(sb, listener);
	}

	/**
	 * 获取当前用户的日程列表
	 * @param startNum 从第几条起（从 1 计，0 同 1）
	 * @param pageSize 条数，不大于 0 时取全部
	 * @param order 排序字段，如 "dstart"
	 * @param direction "asc" 或 "desc"
	 */
	public List<ScheduleModel> gegCal_List(int startNum, int pageSize, String order, String direction,
			String startTime, String endTime) {
		StringBuffer sb = getRequest(ACTION_CAL_LIST);
		// Paging numbers go as decimal text; order and direction are passed through unchecked.
		appendTag(sb, "startNum", String.valueOf(startNum));
		appendTag(sb, "pageSize", String.valueOf(pageSize));
		appendTag(sb, "order", order);
		appendTag(sb, "direction", direction);
		appendTag(sb, "dstart", startTime);
		appendTag(sb, "dend", endTime);
		String[] items = getItems(sb, null);
		if (items == null) {
			return null;
		}
		List<ScheduleModel> list = new ArrayList<ScheduleModel>();
		for (String item : items) {
			ScheduleModel model = new ScheduleModel();
			// ScheduleModel extends Schedule, so the shared fill maps the same tags. Its
			// server-named accessors then read these same values.
			fill(model, item);
			list.add(model);
		}
		return list;
	}

	/**
	 * 获取某用户（自己或下属）创建或参加的日程
	 * @param aipim 该用户的 aipim 帐号
	 */
	public List<Schedule> getUnderlingScheduleList(String aipim, int startNum, int pageSize, String startTime,
			String endTime) {
		StringBuffer sb = getRequest(ACTION_CAL_LIST);
		// aipimid picks whose schedules are listed; this query sends no order or direction tags.
		appendTag(sb, "aipimid", aipim);
		appendTag(sb, "startNum", String.valueOf(startNum));
		appendTag(sb, "pageSize", String.valueOf(pageSize));
		appendTag(sb, "dstart", startTime);
		appendTag(sb, "dend", endTime);
		return getSchedules(sb, null);
	}

	/**
	 * 删除会议、日程（只有创建人能删除）
	 */
	public boolean DelData(String id) {
		// An empty id returns false without contacting the server.
		if (StringUtil.isEmpty(id)) {
			return false;
		}
		StringBuffer sb = getRequest(ACTION_CAL_DEL);
		appendTag(sb, "id", id);
		return getOkData(send(sb, null)) != null;
	}

	/**
	 * 增加（id 为空时）或修改日程
	 * @param creator 为 null 时创建人是当前用户
	 * @param categoryId 日程分类的 id，为 null 时按 categories 的名称
	 * @return 服务器上的日程 id，失败时为 null
	 */
	public String sendData(String id, String mod, String subject, String dstart, String dend, String location,
			String body, String categories, List<FriendInfo> members, String remindTime, String creator,
			String categoryId) {
		// Forwards with a null timeout callback.
		return sendData(id, mod, subject, dstart, dend, location, body, categories, members, remindTime, creator,
				categoryId, null);
	}

	/**
	 * 增加会议
	 * @return 服务器上的会议 id，失败时为 null
	 */
	public String addMeeting(Schedule mSchedule, HttpUtils.TimeOutCallBack timeout) {
		// A null id makes this an add. The category is fixed to meeting, and creator and category
		// id are left null so those tags are left out.
		return sendData(null, "none", mSchedule.getSubject(), mSchedule.getStartTime(), mSchedule.getEndTime(),
				mSchedule.getLocation(), mSchedule.getNote(), Schedule.Type.MEETING, mSchedule.getMembers(),
				mSchedule.getRemindTime(), null, null, timeout);
	}

	/**
	 * 修改会议
	 * @return 会议 id，失败时为 null
	 */
	public String updateMeeting(Schedule mSchedule, HttpUtils.TimeOutCallBack timeout) {
		// Checked here because a null id would make sendData add a new meeting instead of updating
		// this one.
		if (StringUtil.isEmpty(mSchedule.getId())) {
			return null;
		}
		return sendData(mSchedule.getId(), "none", mSchedule.getSubject(), mSchedule.getStartTime(),
				mSchedule.getEndTime(), mSchedule.getLocation(), mSchedule.getNote(), Schedule.Type.MEETING,
				mSchedule.getMembers(), mSchedule.getRemindTime(), null, null, timeout);
	}

	private String sendData(String id, String mod, String subject, String dstart, String dend, String location,
			String body, String categories, List<FriendInfo> members, String remindTime, String creator,
			String categoryId, HttpUtils.TimeOutCallBack timeout) {
		StringBuffer sb = getRequest(ACTION_CAL_SAVE);
		appendTag(sb, "id", id);
		appendTag(sb, "mod", mod);
		appendTag(sb, "subject", subject);
		appendTag(sb, "dstart", dstart);
		appendTag(sb, "dend", dend);
		appendTag(sb, "location", location);
		appendTag(sb, "body", body);
		appendTag(sb, "categories", categories);
		appendTag(sb, "remindtime", remindTime);
		// The creator and categoryid tags are written only when non-null, so leaving them null
		// omits them from the request entirely.
		if (creator != null) {
			appendTag(sb, "creator", creator);
		}
		if (categoryId != null) {
			appendTag(sb, "categoryid", categoryId);
		}
		// The members element is always written; with null members it goes out empty.
		sb.append("<members>");
		if (members != null) {
			for (FriendInfo f : members) {
				sb.append("<member>");
				appendTag(sb, "user", f.getUser());
				appendTag(sb, "name", f.getName());
				sb.append("</member>");
			}
		}
		sb.append("</members>");
		String data = getOkData(send(sb, timeout));
		if (data == null) {
			return null;
		}
		// The saved record's id is read from the reply data; on an update this is the same
		// record's id.
		return getValue(data, "id");
	}

	/**
	 * 添加（id 为空时）或修改日程分类。添加成功后 type 带上服务器给的 id，两种情况都带上所属帐号。
	 */
	public boolean addOrUpdCalType(ScheduleType type) {
		StringBuffer sb = getRequest(ACTION_TYPE_SAVE);
		// An empty id means add, any other id means update.
		appendTag(sb, "id", type.getId());
		appendTag(sb, "type", type.getType());
		String data = getOkData(send(sb, null));
		if (data == null) {
			return false;
		}
		// The id is overwritten from the reply after both add and update. userid comes from local
		// preferences, not from the reply.
		type.setId(getValue(data, "id"));
		type.setUserid(getAipimAccount());
		return true;
	}

	/**
	 * 删除日程分类
	 */
	public boolean delCalType(String calId) {
		StringBuffer sb = getRequest(ACTION_TYPE_DEL);
		appendTag(sb, "id", calId);
		return getOkData(send(sb, null)) != null;
	}

	/**
	 * 获取当前用户的日程分类，每项带上所属帐号
	 */
	public List<ScheduleType> queryScheduleTypes(String order, String direction) {
		StringBuffer sb = getRequest(ACTION_TYPE_LIST);
		appendTag(sb, "order", order);
		appendTag(sb, "direction", direction);
		String[] items = getItems(sb, null);
		if (items == null) {
			return null;
		}
		List<ScheduleType> list = new ArrayList<ScheduleType>();
		for (String item : items) {
			ScheduleType st = new ScheduleType();
			st.setId(getValue(item, "id"));
			st.setType(getValue(item, "type"));
			st.setUserid(getAipimAccount());
			list.add(st);
		}
		return list;
	}

	/**
	 * 应答 data 里的各个 item，失败时为 null
	 */
	private static String[] getItems(StringBuffer sb, HttpUtils.TimeOutCallBack listener) {
		// Null means the request failed; otherwise the result is the item elements of the data.
		String data = getOkData(send(sb, listener));
		return data == null ? null : XMLFunctions.getXMLValues(data, "item");
	}

	private List<Schedule> getSchedules(StringBuffer sb, HttpUtils.TimeOutCallBack listener) {
		String[] items = getItems(sb, listener);
		if (items == null) {
			return null;
		}
		List<Schedule> list = new ArrayList<Schedule>();
		for (String item : items) {
			Schedule mSchedule = new Schedule();
			fill(mSchedule, item);
			list.add(mSchedule);
		}
		return list;
	}

	private void fill(Schedule mSchedule, String item) {
		mSchedule.setId(getValue(item, "id"));
		mSchedule.setSubject(getValue(item, "subject"));
		mSchedule.setStartTime(getValue(item, "dstart"));
		mSchedule.setEndTime(getValue(item, "dend"));
		mSchedule.setLocation(getValue(item, "location"));
		mSchedule.setNote(getValue(item, "body"));
		mSchedule.setCreator(getValue(item, "creator"));
		mSchedule.setScheduleType(getValue(item, "categories"));
		mSchedule.setRemindTime(getValue(item, "remindtime"));
		// getMembers builds a fresh list, so members is never null after fill.
		mSchedule.setMembers(getMembers(item));
	}

	private List<FriendInfo> getMembers(String item) {
		List<FriendInfo> members = new ArrayList<FriendInfo>();
		for (String member : XMLFunctions.getXMLValues(item, "member")) {
			// One FriendInfo per member element, keeping the reply's order.
			members.add(new FriendInfo(getValue(member, "user"), getValue(member, "name")));
		}
		return members;
	}

	/**
	 * Read on each call, so a change of logged-in account shows up at once.
	 */
	private String getAipimAccount() {
		return SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	}
}
