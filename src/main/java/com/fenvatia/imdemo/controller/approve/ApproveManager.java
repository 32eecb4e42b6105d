/*
 * Client for the approval service. Each public method fills a parameter map from getBody with one
 * action name, sends it through post, and maps the reply's elements to model objects with
 * getXmlItems. post turns every outcome into errCode and returns the reply text only when the
 * status is OK, so a null from post always means failure. One shared instance holds errCode, so
 * calls made at the same time overwrite each other's code. sendApprove writes per-type form
 * elements after the map, and getApproveItemDetail reads them back.
 */
package com.fenvatia.imdemo.controller.approve;

import android.util.Base64;
import android.util.Xml;

import com.fenvatia.im.model.GroupApi;
import com.fenvatia.im.model.StringUtil;
import com.fenvatia.im.model.XMLFunctions;
import com.fenvatia.imdemo.controller.approve.model.ApproveItem;
import com.fenvatia.imdemo.controller.approve.model.AskForLeave;
import com.fenvatia.imdemo.controller.approve.model.ApproveUser;
import com.fenvatia.imdemo.controller.approve.model.CurrCate;
import com.fenvatia.imdemo.controller.approve.model.DeptementItem;
import com.fenvatia.imdemo.controller.approve.model.EntertainLinesApplication;
import com.fenvatia.imdemo.controller.approve.model.EventTypeModel;
import com.fenvatia.imdemo.controller.approve.model.ForgetPunchTheClock;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;
import com.fenvatia.imdemo.controller.approve.model.OfficeSupplies;
import com.fenvatia.imdemo.controller.approve.model.OutDoor;
import com.fenvatia.imdemo.controller.approve.model.OverTimeApplication;
import com.fenvatia.imdemo.controller.approve.model.PurchaseDetail;
import com.fenvatia.imdemo.controller.consumer.Controller;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 审批接口：按 SrvXMLAPI 的格式发请求，以登录时保存的名片（aipim）帐号和密码校验身份。
 * 每次调用都改写 errCode：1 成功，-1107 无应答，-1108 应答解析失败，0 异常，其余为服务器的 status；
 * 所以要在调用之后马上读 getErrCode。
 */
public class ApproveManager extends Controller {
	/**
	 * Action names sent in the request body; each public call uses exactly one.
	 */
	public static final String ACTION_EVENT_LIST = "approve.eventList";
	public static final String ACTION_EVENT_INFO = "approve.eventInfo";
	public static final String ACTION_APPROVER_LIST = "approve.approverList";
	public static final String ACTION_MEMBER_LIST = "approve.memberList";
	public static final String ACTION_LEAVE_TYPE_LIST = "approve.leaveTypeList";
	public static final String ACTION_CURR_CATE_LIST = "approve.currCateList";
	public static final String ACTION_ADD_EVENT = "approve.addEvent";
	public static final String ACTION_REPLY = "approve.reply";
	public static final String ACTION_ABANDON = "approve.abandon";
	public static final String ACTION_REVOKE = "approve.revoke";

	/**
	 * Created on the first getInstance call; every caller shares it and its errCode.
	 */
	private static ApproveManager mApproveManager = null;

	/**
	 * Starts at 0 and holds only the outcome of the most recent call.
	 */
	private int errCode;

	private ApproveManager() {
	}

	public static ApproveManager getInstance() {
		if (mApproveManager == null) {
			mApproveManager = new ApproveManager();
		}
		return mApproveManager;
	}

	public int getErrCode() {
		return errCode;
	}

	/**
	 * 审批列表。type：1 待我审批，2 我已审批，3 我发起的，4 抄送我的；eventtype、status 为 "-1" 时不限，
	 * searchkey 为空时不按标题搜索。失败时返回 null，没有数据时返回空列表。
	 */
	public List<ApproveItem> getApproveInfo(int type, int page, int pagesize, String eventtype, String status, String searchkey) {
		// Filter values go into the map as given, including an empty searchkey.
		Map<String, String> map = getBody(ACTION_EVENT_LIST);
		map.put("type", String.valueOf(type));
		map.put("page", String.valueOf(page));
		map.put("pagesize", String.valueOf(pagesize));
		map.put("eventtype", eventtype);
		map.put("status", status);
		map.put("searchkey", searchkey);
		String result = post(map, null);
		if (result == null) {
			return null;
		}
		List<ApproveItem> list = new ArrayList<ApproveItem>();
		// total is read once and copied to every item. For example, <total>25</total> with 10
		// items on the page gives each item total 25; a missing total gives 0.
		String total = XMLFunctions.getXMLValue(result, "total");
		// Each item element in the reply becomes one ApproveItem, in reply order.
		for (Map<String, String> m : getXmlItems(result, "item")) {
			ApproveItem item = toApproveItem(m);
			item.setTotal(StringUtil.isEmpty(total) ? 0 : Integer.valueOf(total.trim()));
			list.add(item);
		}
		return list;
	}

	/**
	 * 审批详情。失败时返回 eventid 为空的 ApproveItem（不是 null）；审批已撤回时 errCode 为 -142。
	 */
	public ApproveItem getApproveItemDetail(String eventid) {
		Map<String, String> map = getBody(ACTION_EVENT_INFO);
		map.put("eventid", eventid);
		String result = post(map, null);
		if (result == null) {
			// errCode was already set by post; an empty ApproveItem lets callers test getEventid
			// instead of checking for null.
			return new ApproveItem();
		}
		List<Map<String, String>> events = getXmlItems(result, "event");
		if (events.size() == 0) {
			// An OK reply with no event element counts as unparseable, overriding the 1 set by
			// post.
			errCode = -1108;
			return new ApproveItem();
		}
		ApproveItem item = toApproveItem(events.get(0));
		// toApproveItem does not read these two, so they are set here.
		item.setContent(events.get(0).get("content"));
		item.setAttachment(events.get(0).get("attachment"));

		List<ApproveUser> approvers = new ArrayList<ApproveUser>();
		// Every approver element becomes one ApproveUser with userid and name.
		for (Map<String, String> m : getXmlItems(result, "approver")) {
			approvers.add(toApproveUser(m));
		}
		item.setApprover(approvers);

		List<MemberItem> others = new ArrayList<MemberItem>();
		// member elements fill the other-approver list.
		for (Map<String, String> m : getXmlItems(result, "member")) {
			others.add(toMemberItem(m));
		}
		item.setOther_approver(others);

		// 审批回复按时间倒序，第一条是最近的意见
		List<ApproveUser> replies = new ArrayList<ApproveUser>();
		// Replies keep the server's order; msg is the only field read beyond toApproveUser.
		for (Map<String, String> m : getXmlItems(result, "reply")) {
			ApproveUser reply = toApproveUser(m);
			reply.setMsg(m.get("msg"));
			replies.add(reply);
		}
		item.setReplymsg(replies);

		List<Map<String, String>> outdoor = getXmlItems(result, "outdoor");
		// Only the first outdoor element is used; none leaves the outing section null.
		if (outdoor.size() > 0) {
			OutDoor mOutDoor = new OutDoor();
			mOutDoor.setStartTime(outdoor.get(0).get("starttime"));
			mOutDoor.setEndTime(outdoor.get(0).get("endtime"));
			mOutDoor.setOutDoorReason(outdoor.get(0).get("reason"));
			item.setOutDoor(mOutDoor);
		}
		List<Map<String, String>> forget = getXmlItems(result, "forget");
		if (forget.size() > 0) {
			ForgetPunchTheClock mForget = new ForgetPunchTheClock();
			mForget.setDate(forget.get(0).get("date"));
			mForget.setTime(forget.get(0).get("time"));
			mForget.setWorkType(forget.get(0).get("worktype"));
			mForget.setCertifier(forget.get(0).get("certifier"));
			item.setForgetPunchTheClock(mForget);
		}
		List<Map<String, String>> leave = getXmlItems(result, "leave");
		// Hours come from the leave element here and from overtime below; if both exist, the
		// overtime value wins.
		if (leave.size() > 0) {
			AskForLeave mLeave = new AskForLeave();
			mLeave.setLeaveType(leave.get(0).get("leavetype"));
			mLeave.setStartTime(leave.get(0).get("starttime"));
			mLeave.setEndTime(leave.get(0).get("endtime"));
			item.setAskForLeave(mLeave);
			item.setHours(leave.get(0).get("hours"));
		}
		List<Map<String, String>> overtime = getXmlItems(result, "overtime");
		if (overtime.size() > 0) {
			OverTimeApplication mOverTime = new OverTimeApplication();
			mOverTime.setDstart(overtime.get(0).get("dstart"));
			mOverTime.setDend(overtime.get(0).get("dend"));
			mOverTime.setOtreason(overtime.get(0).get("otreason"));
			mOverTime.setContent(overtime.get(0).get("content"));
			item.setOverTime(mOverTime);
			item.setHours(overtime.get(0).get("hours"));
		}
		List<PurchaseDetail> purchases = new ArrayList<PurchaseDetail>();
		// One PurchaseDetail per purchase element, with all fields kept as strings.
		for (Map<String, String> m : getXmlItems(result, "purchase")) {
			PurchaseDetail detail = new PurchaseDetail();
			detail.setNo(m.get("no"));
			detail.setGood(m.get("good"));
			detail.setNum(m.get("num"));
			detail.setPrice(m.get("price"));
			detail.setTotalprice(m.get("totalprice"));
			detail.setProvider(m.get("provider"));
			detail.setContact(m.get("contact"));
			detail.setNotes(m.get("notes"));
			purchases.add(detail);
		}
		item.setPurchaseDetails(purchases);
		// 办公用品按 OfficeSupplies.toxml 的格式：名称、要求、用途是 Base64
		List<OfficeSupplies> supplies = new ArrayList<OfficeSupplies>();
		// Every item element in the reply becomes one OfficeSupplies. Name, request and purpose
		// are decoded from Base64 and turned into text with the platform charset.
		for (Map<String, String> m : getXmlItems(result, "item")) {
			OfficeSupplies supply = new OfficeSupplies();
			supply.setNo(m.get("no"));
			supply.setName(new String(Base64.decode(m.get("name"), Base64.DEFAULT)));
			supply.setNum(m.get("num"));
			supply.setRequest(new String(Base64.decode(m.get("request"), Base64.DEFAULT)));
			supply.setPurpose(new String(Base64.decode(m.get("purpose"), Base64.DEFAULT)));
			supplies.add(supply);
		}
		item.setOfficeSupplies(supplies);
		List<Map<String, String>> entertain = getXmlItems(result, "entertain");
		// Only the first entertain element is read.
		if (entertain.size() > 0) {
			Map<String, String> m = entertain.get(0);
			EntertainLinesApplication mEntertain = new EntertainLinesApplication();
			mEntertain.setSd(m.get("sd"));
			mEntertain.setSnum(m.get("snum"));
			mEntertain.setAccompanynum(m.get("accompanynum"));
			mEntertain.setGuestfrom(m.get("guestfrom"));
			mEntertain.setGuestinfo(m.get("guestinfo"));
			mEntertain.setSreason(m.get("sreason"));
			mEntertain.setSamount(m.get("samount"));
			mEntertain.setSstandard(m.get("sstandard"));
			item.setEntertain(mEntertain);
		}
		return item;
	}

	/**
	 * 请假类型。失败时返回 null。
	 */
	public List<EventTypeModel> getLeaveTypeInfo() {
		String result = post(getBody(ACTION_LEAVE_TYPE_LIST), null);
		if (result == null) {
			return null;
		}
		List<EventTypeModel> list = new ArrayList<EventTypeModel>();
		// Each type element gives a code and a display name.
		for (Map<String, String> m : getXmlItems(result, "type")) {
			EventTypeModel model = new EventTypeModel();
			model.setCode(m.get("code"));
			model.setName(m.get("name"));
			list.add(model);
		}
		return list;
	}

	/**
	 * 可选的审批人（企业中有下属的成员和企业创建者，不含自己）。失败时返回 null。
	 */
	public List<ApproveUser> getApproveUsersInfo() {
		String result = post(getBody(ACTION_APPROVER_LIST), null);
		if (result == null) {
			return null;
		}
		List<ApproveUser> list = new ArrayList<ApproveUser>();
		for (Map<String, String> m : getXmlItems(result, "approver")) {
			list.add(toApproveUser(m));
		}
		return list;
	}

	/**
	 * 组织架构：部门存入 ApproveController.deptementList，返回全部成员（entCC 由调用方补上）。
	 * 失败时返回 null，部门列表不变。
	 */
	public List<MemberItem> getentMemberList() {
		String result = post(getBody(ACTION_MEMBER_LIST), null);
		if (result == null) {
			return null;
		}
		List<DeptementItem> depts = new ArrayList<DeptementItem>();
		for (Map<String, String> m : getXmlItems(result, "dept")) {
			DeptementItem dept = new DeptementItem();
			dept.setDeptid(m.get("deptid"));
			dept.setParentid(m.get("parentid"));
			dept.setDeptname(m.get("deptname"));
			depts.add(dept);
		}
		// The static department list is replaced only after a successful reply, before members are
		// parsed.
		ApproveController.deptementList = depts;
		List<MemberItem> list = new ArrayList<MemberItem>();
		for (Map<String, String> m : getXmlItems(result, "member")) {
			list.add(toMemberItem(m));
		}
		return list;
	}

	/**
	 * 币种。失败时返回 null。
	 */
	public List<CurrCate> getCurrCates() {
		String result = post(getBody(ACTION_CURR_CATE_LIST), null);
		if (result == null) {
			return null;
		}
		List<CurrCate> list = new ArrayList<CurrCate>();
		// Each cate element gives a currency code and name.
		for (Map<String, String> m : getXmlItems(result, "cate")) {
			CurrCate cate = new CurrCate();
			cate.setCode(m.get("code"));
			cate.setName(m.get("name"));
			list.add(cate);
		}
		return list;
	}

	/**
	 * 发起审批，eventtype 为类型编号。附件（本地图片路径）随请求以 Base64 上传。
	 * 返回服务器给的审批 id，失败时返回 -1。
	 */
	public int sendApprove(ApproveItem item) {
		Map<String, String> map = getBody(ACTION_ADD_EVENT);
		map.put("eventtype", item.getEventtype());
		map.put("title", item.getTitle());
		map.put("content", item.getContent());
		// Outing and missed-clock fields go in as ordinary map entries, unlike the other form
		// types, which are appended as raw XML below.
		if (item.getOutDoor() != null) {
			map.put("starttime", item.getOutDoor().getStartTime());
			map.put("endtime", item.getOutDoor().getEndTime());
			map.put("reason", item.getOutDoor().getOutDoorReason());
		}
		if (item.getForgetPunchTheClock() != null) {
			map.put("date", item.getForgetPunchTheClock().getDate());
			map.put("time", item.getForgetPunchTheClock().getTime());
			map.put("worktype", item.getForgetPunchTheClock().getWorkType());
			map.put("certifier", item.getForgetPunchTheClock().getCertifier());
		}
		// The file at the attachment path is read fully into memory and sent as one-line Base64
		// with its bare file name. A read error sets errCode 0 and returns -1 before anything is
		// sent.
		if (!StringUtil.isEmpty(item.getAttachment())) {
			File file = new File(item.getAttachment());
			try {
				map.put("attachment", Base64.encodeToString(readFile(file), Base64.NO_WRAP));
				map.put("attname", file.getName());
			} catch (IOException e) {
				e.printStackTrace();
				errCode = 0;
				return -1;
			}
		}
		// 各类型表单的内容放在请求体里，服务器原样保存，详情里原样返回
		StringBuilder extraXml = new StringBuilder();
		// Each form type present adds its own element to extraXml; a type left null adds nothing.
		if (item.getAskForLeave() != null) {
			AskForLeave leave = item.getAskForLeave();
			// hours comes from the ApproveItem, not the leave object, matching where
			// getApproveItemDetail stores it.
			extraXml.append("<leave>").append(getAppendStr("leavetype", leave.getLeaveType()))
					.append(getAppendStr("starttime", leave.getStartTime())).append(getAppendStr("endtime", leave.getEndTime()))
					.append(getAppendStr("hours", item.getHours())).append("</leave>");
		}
		if (item.getOverTime() != null) {
			OverTimeApplication overTime = item.getOverTime();
			extraXml.append("<overtime>").append(getAppendStr("dstart", overTime.getDstart()))
					.append(getAppendStr("dend", overTime.getDend())).append(getAppendStr("otreason", overTime.getOtreason()))
					.append(getAppendStr("content", overTime.getContent())).append(getAppendStr("hours", item.getHours()))
					.append("</overtime>");
		}
		if (item.getPurchaseDetails() != null) {
			// One purchase element per row, in list order.
			for (PurchaseDetail detail : item.getPurchaseDetails()) {
				extraXml.append("<purchase>").append(getAppendStr("no", detail.getNo())).append(getAppendStr("good", detail.getGood()))
						.append(getAppendStr("num", detail.getNum())).append(getAppendStr("price", detail.getPrice()))
						.append(getAppendStr("totalprice", detail.getTotalprice()))
						.append(getAppendStr("provider", detail.getProvider())).append(getAppendStr("contact", detail.getContact()))
						.append(getAppendStr("notes", detail.getNotes())).append("</purchase>");
			}
		}
		if (item.getOfficeSupplies() != null) {
			for (OfficeSupplies supply : item.getOfficeSupplies()) {
				// Office supplies serialize themselves through toxml, in the Base64 form the
				// detail parser decodes.
				extraXml.append(supply.toxml());
			}
		}
		if (item.getEntertain() != null) {
			EntertainLinesApplication entertain = item.getEntertain();
			extraXml.append("<entertain>").append(getAppendStr("sd", entertain.getSd())).append(getAppendStr("snum", entertain.getSnum()))
					.append(getAppendStr("accompanynum", entertain.getAccompanynum()))
					.append(getAppendStr("guestfrom", entertain.getGuestfrom())).append(getAppendStr("guestinfo", entertain.getGuestinfo()))
					.append(getAppendStr("sreason", entertain.getSreason())).append(getAppendStr("samount", entertain.getSamount()))
					.append(getAppendStr("sstandard", entertain.getSstandard())).append("</entertain>");
		}
		if (item.getApprover() != null) {
			for (ApproveUser user : item.getApprover()) {
				// Each approver adds one approver element holding only the user id, in list order.
				extraXml.append(getAppendStr("approver", user.getUserid()));
			}
		}
		if (item.getOther_approver() != null) {
			for (MemberItem member : item.getOther_approver()) {
				// Other recipients likewise add one other element per member.
				extraXml.append(getAppendStr("other", member.getUserid()));
			}
		}
		String result = post(map, extraXml.toString());
		if (result == null) {
			return -1;
		}
		// The eventid is trimmed before parsing, so <eventid> 42 </eventid> returns 42.
		String id = XMLFunctions.getXMLValue(result, "eventid");
		if (StringUtil.isEmpty(id)) {
			// OK without an eventid is treated as unparseable.
			errCode = -1108;
			return -1;
		}
		return Integer.valueOf(id.trim());
	}

	/**
	 * 审批人回复，status "1" 同意、"2" 拒绝；eventStatus 为审批人看到的审批状态（"0" 待审批，"3" 撤销中），
	 * 与服务器上的状态不符时服务器拒绝（-140、-141）。
	 */
	public boolean replyApproveNew(String eventid, String msg, String status, String eventStatus) {
		Map<String, String> map = getBody(ACTION_REPLY);
		map.put("eventid", eventid);
		map.put("msg", msg);
		map.put("status", status);
		map.put("eventstatus", eventStatus);
		// True only for an OK status; on false, errCode holds the server's code, such as -140 or
		// -141 for a stale eventStatus.
		return post(map, null) != null;
	}

	/**
	 * 不带审批状态的回复：按服务器上的当前状态处理
	 */
	public boolean replyApprove(String eventid, String msg, String status) {
		return replyApproveNew(eventid, msg, status, null);
	}

	/**
	 * 申请人放弃（撤销）已通过的审批，审批进入“撤销中”，等审批人同意或拒绝
	 */
	public boolean abandoneApproval(String eventId, String eventType) {
		Map<String, String> map = getBody(ACTION_ABANDON);
		map.put("eventid", eventId);
		map.put("eventtype", eventType);
		// Same result rule as replyApproveNew: true only when post got an OK reply.
		return post(map, null) != null;
	}

	/**
	 * 申请人撤回尚未审批的申请
	 */
	public boolean revokeApplroval(String eventId) {
		Map<String, String> map = getBody(ACTION_REVOKE);
		map.put("eventid", eventId);
		return post(map, null) != null;
	}

	/**
	 * 发出请求，返回 status 为 OK 的应答；否则记下错误码，返回 null
	 */
	private String post(Map<String, String> map, String extraXml) {
		String result = null;
		try {
			// extraXml is appended verbatim after getPostXml's text, so it must already be
			// well-formed XML.
			String xml = getPostXml(map) + (extraXml == null ? "" : extraXml);
			// The request is encoded as UTF-8 and sent to URL with sendXmlShortTime.
			String reply = GroupApi.sendXmlShortTime(xml.getBytes("UTF-8"), URL);
			if (StringUtil.isEmpty(reply)) {
				errCode = -1107;
			} else if (reply.contains("<status>OK</status>")) {
				errCode = 1;
				result = reply;
			} else {
				// For example, <status>-141</status> sets errCode -141. <status> OK </status>
				// fails the test above; Integer.valueOf("OK") then throws and the catch sets 0.
				String code = XMLFunctions.getXMLValue(reply, "status").trim();
				errCode = StringUtil.isEmpty(code) ? 0 : Integer.valueOf(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including encoding or network errors, leaves result null.
			errCode = 0;
		}
		return result;
	}

	/**
	 * 应答中每个 itemTag 元素的子元素文本（子元素名 -> 文本），按出现顺序
	 */
	private List<Map<String, String>> getXmlItems(String xml, String itemTag) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 应答是并列的 status 和 data，套一层根元素再解析
			parser.setInput(new StringReader("<root>" + xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</root>"));
			Map<String, String> item = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// Items are matched by tag name wherever they sit, so sections nested inside
					// the reply are found at any depth.
					if (itemTag.equals(parser.getName())) {
						item = new HashMap<String, String>();
					} else if (item != null) {
						// nextText reads a text-only child and moves to its end tag. A child
						// containing elements makes it throw, which ends parsing with the items
						// collected so far. A repeated child name keeps the last text.
						item.put(parser.getName(), parser.nextText());
					}
				} else if (eventType == XmlPullParser.END_TAG && itemTag.equals(parser.getName()) && item != null) {
					// The map is saved only at the matching end tag, so an item cut off by a parse
					// error is dropped.
					items.add(item);
					item = null;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error sets -1108 even after post set 1, and the items collected so far are
			// still returned.
			errCode = -1108;
		}
		return items;
	}

	private ApproveItem toApproveItem(Map<String, String> m) {
		ApproveItem item = new ApproveItem();
		item.setEventid(m.get("eventid"));
		item.setEventtype(m.get("eventtype"));
		item.setTitle(m.get("title"));
		item.setUserid(m.get("userid"));
		item.setUsername(m.get("username"));
		item.setAddtime(m.get("addtime"));
		item.setStatus(m.get("status"));
		// isread is 1 only for the exact text 1; anything else, including a missing element, gives
		// 0.
		item.setIsread("1".equals(m.get("isread")) ? 1 : 0);
		return item;
	}

	private ApproveUser toApproveUser(Map<String, String> m) {
		ApproveUser user = new ApproveUser();
		user.setUserid(m.get("userid"));
		user.setName(m.get("name"));
		return user;
	}

	private MemberItem toMemberItem(Map<String, String> m) {
		MemberItem member = new MemberItem();
		member.setUserid(m.get("userid"));
		member.setUsername(m.get("username"));
		member.setDeptid(m.get("deptid"));
		return member;
	}

	private static byte[] readFile(File file) throws IOException {
		// Reads the whole file into memory in 4 KB chunks. Only the input stream needs closing,
		// since a ByteArrayOutputStream holds no resource.
		FileInputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
