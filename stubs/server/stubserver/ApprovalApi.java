/*
 * Stand-in for the approval actions (approve.*) of the maker's HTTP XML API.
 */
package stubserver;

import static stubserver.HttpApi.code;
import static stubserver.HttpApi.number;
import static stubserver.HttpApi.ok;
import static stubserver.HttpApi.tag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.HttpApi.Req;
import stubserver.StubServer.Account;
import stubserver.StubServer.Ent;

/**
 * Stand-in for the approval part of the maker's HTTP XML API (actions approve.*), on the state of
 * StubServer. The caller is named by its namecard (aipim) account and password (loginid,
 * password; wrong password -100, account bound to no enterprise account -11); everybody in
 * approvals is named by namecard account too. Approvals live in memory:
 *
 * <pre>
 * status 0 pending -> 1 passed / 2 refused          (approve.reply by an approver, status 1 / 2)
 * status 1 passed  -> 3 abandoning                   (approve.abandon by the applicant)
 * status 3         -> 4 abandoned / 5 abandon refused (approve.reply by an approver)
 * status 0         -> revoked, gone from every list   (approve.revoke by the applicant; then -142)
 * </pre>
 *
 * A reply that names the status it was made on (eventstatus) is refused when the approval has
 * moved on: -140 passed, -141 refused, -142 revoked or abandoned. Lists and details give the type
 * as its name. An attachment (Base64) is kept as a file served at /approvefile/NAME. The form of a
 * type (leave, overtime, purchase lines, office-supplies items, entertain) is kept as given and given
 * back with the details.
 */
final class ApprovalApi {
	/** Type codes "1" to "12" in order. */
	private static final String[] TYPES = { "请假条", "采购申请单", "产品发布申请表", "差旅报销单", "离职申请单", "加班申请单",
			"办公用品申请单", "公章使用审批单", "招待额度审批单", "合同审批单", "漏打卡记录", "外出申请" };
	private static final String[] LEAVE_TYPES = { "事假", "病假", "年假", "调休", "婚假", "产假", "丧假" };
	private static final String[] CURRENCIES = { "人民币", "美元", "欧元", "港币", "日元" };
	private static final Pattern FORM = Pattern.compile("<(leave|overtime|purchase|item|entertain)>.*?</\\1>", Pattern.DOTALL);

	static final class Event {
		final int id;
		final String type, applicant, addtime;
		String title, content, status = "0", attachment = "", form = "";
		boolean revoked;
		final List<String> approvers = new ArrayList<>(), others = new ArrayList<>();
		/** (approver, opinion), newest first */
		final List<String[]> replies = new ArrayList<>();
		/** who has opened it since it last changed */
		final Set<String> readers = new HashSet<>();
		String[] outdoor, forget;

		Event(int id, String type, String applicant) {
			this.id = id;
			this.type = type;
			this.applicant = applicant;
			this.addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		}
	}

	private final StubServer srv;
	/** Guarded by srv, as every action runs under its lock. */
	private final Map<Integer, Event> events = new LinkedHashMap<>();
	private int nextId = 1;

	private ApprovalApi(StubServer srv) {
		this.srv = srv;
	}

	static void register(StubServer srv) {
		new ApprovalApi(srv).actions(srv.http);
	}

	private String name(String aipim) {
		Account a = srv.boundTo(aipim);
		return a == null ? "" : a.name;
	}

	private static String typeName(String code) {
		try {
			return TYPES[Integer.parseInt(code) - 1];
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The refusal for acting on an approval that is no longer where the caller saw it. */
	private static int moved(Event e) {
		switch (e.status) {
		case "1":
			return -140;
		case "2":
		case "5":
			return -141;
		case "4":
			return -142;
		default:
			return -2;
		}
	}

	private void actions(HttpApi http) {
		http.onBound("approve.eventList", "loginid", "password", (r, me) -> {
			String id = me.aipimId, type = r.p("type"), eventtype = r.p("eventtype"), status = r.p("status");
			if (!type.matches("[1-4]"))
				return code(-2);
			List<Event> found = new ArrayList<>();
			for (Event e : events.values()) {
				boolean in;
				switch (type) {
				case "1":
					in = e.approvers.contains(id) && (e.status.equals("0") || e.status.equals("3"));
					break;
				case "2":
					in = e.approvers.contains(id) && !e.status.equals("0") && !e.status.equals("3");
					break;
				case "3":
					in = e.applicant.equals(id);
					break;
				default:
					in = e.others.contains(id);
					break;
				}
				in &= !e.revoked && (eventtype.isEmpty() || eventtype.equals("-1") || eventtype.equals(e.type))
						&& (status.isEmpty() || status.equals("-1") || status.equals(e.status))
						&& (r.p("searchkey").isEmpty() || e.title.contains(r.p("searchkey")));
				if (in)
					found.add(0, e);
			}
			int size = Math.max(1, number(r.p("pagesize"), 10)), from = Math.max(0, number(r.p("page"), 1) - 1) * size;
			StringBuilder b = new StringBuilder(tag("total", found.size()));
			for (Event e : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())))
				b.append("<item>").append(summary(e, id)).append("</item>");
			return ok(b);
		});
		http.on("approve.eventInfo", r -> onEvent(r,
				(e, id) -> e.applicant.equals(id) || e.approvers.contains(id) || e.others.contains(id), (e, me) -> {
			String id = me.aipimId;
			StringBuilder b = new StringBuilder("<event>").append(summary(e, id)).append(tag("content", e.content))
					.append(tag("attachment", e.attachment)).append("</event>");
			e.readers.add(id);
			for (String a : e.approvers)
				b.append("<approver>").append(tag("userid", a)).append(tag("name", name(a))).append("</approver>");
			for (String o : e.others)
				b.append("<member>").append(tag("userid", o)).append(tag("username", name(o))).append("</member>");
			for (String[] reply : e.replies)
				b.append("<reply>").append(tag("userid", reply[0])).append(tag("name", name(reply[0])))
						.append(tag("msg", reply[1])).append("</reply>");
			if (e.outdoor != null)
				b.append("<outdoor>").append(tag("starttime", e.outdoor[0])).append(tag("endtime", e.outdoor[1]))
						.append(tag("reason", e.outdoor[2])).append("</outdoor>");
			if (e.forget != null)
				b.append("<forget>").append(tag("date", e.forget[0])).append(tag("time", e.forget[1]))
						.append(tag("worktype", e.forget[2])).append(tag("certifier", e.forget[3])).append("</forget>");
			return ok(b.append(e.form));
		}));
		http.onBound("approve.approverList", "loginid", "password", (r, me) -> {
			// Approvers: members with subordinates and the enterprise's creator.
			Set<String> parents = new HashSet<>();
			for (Account a : srv.accounts.values())
				if (a.parent != null)
					parents.add(a.parent);
			Ent ent = me.ent == null ? null : srv.ents.get(me.ent);
			StringBuilder b = new StringBuilder();
			for (Account a : srv.accounts.values())
				if (a != me && me.ent != null && me.ent.equals(a.ent) && !a.aipimId.isEmpty()
						&& (parents.contains(a.id) || ent != null && ent.admin().equals(a.id)))
					b.append("<approver>").append(tag("userid", a.aipimId)).append(tag("name", a.name)).append("</approver>");
			return ok(b);
		});
		http.onBound("approve.memberList", "loginid", "password", (r, me) -> {
			// Department 1 is the enterprise; each department name below it gets the next id.
			Ent ent = me.ent == null ? null : srv.ents.get(me.ent);
			Map<String, Integer> depts = new LinkedHashMap<>();
			StringBuilder members = new StringBuilder();
			for (Account a : srv.accounts.values()) {
				if (a.aipimId.isEmpty() || !(me.ent == null ? a == me : me.ent.equals(a.ent)))
					continue;
				int dept = 1;
				if (!a.department.isEmpty()) {
					depts.putIfAbsent(a.department, depts.size() + 2);
					dept = depts.get(a.department);
				}
				members.append("<member>").append(tag("userid", a.aipimId)).append(tag("username", a.name))
						.append(tag("deptid", dept)).append("</member>");
			}
			StringBuilder b = new StringBuilder("<dept>").append(tag("deptid", 1)).append(tag("parentid", 0))
					.append(tag("deptname", ent == null ? me.name : ent.name)).append("</dept>");
			for (Map.Entry<String, Integer> d : depts.entrySet())
				b.append("<dept>").append(tag("deptid", d.getValue())).append(tag("parentid", 1))
						.append(tag("deptname", d.getKey())).append("</dept>");
			return ok(b.append(members));
		});
		http.onBound("approve.leaveTypeList", "loginid", "password", (r, me) -> ok(list("type", LEAVE_TYPES)));
		http.onBound("approve.currCateList", "loginid", "password", (r, me) -> ok(list("cate", CURRENCIES)));
		http.onBound("approve.addEvent", "loginid", "password", (r, me) -> {
			String type = r.p("eventtype");
			if (typeName(type) == null)
				return code(-2);
			List<String> approvers = new ArrayList<>(), others = new ArrayList<>();
			for (String a : r.all("approver"))
				if (!a.trim().isEmpty() && !approvers.contains(a.trim()))
					approvers.add(a.trim());
			for (String o : r.all("other"))
				if (!o.trim().isEmpty() && !others.contains(o.trim()))
					others.add(o.trim());
			if (approvers.isEmpty())
				return code(-143);
			for (String u : approvers)
				if (srv.boundTo(u) == null)
					return code(-2);
			Event e = new Event(nextId, type, me.aipimId);
			e.title = r.p("title");
			e.content = r.p("content");
			e.approvers.addAll(approvers);
			e.others.addAll(others);
			if (type.equals("12"))
				e.outdoor = new String[] { r.p("starttime"), r.p("endtime"), r.p("reason") };
			if (type.equals("11"))
				e.forget = new String[] { r.p("date"), r.p("time"), r.p("worktype"), r.p("certifier") };
			for (Matcher m = FORM.matcher(r.body); m.find();)
				e.form += m.group();
			if (!r.p("attachment").isEmpty()) {
				byte[] data;
				try {
					data = Base64.getMimeDecoder().decode(r.p("attachment"));
				} catch (IllegalArgumentException ex) {
					return code(-2);
				}
				String attname = r.p("attname"), ext = attname.lastIndexOf('.') < 0 ? "" : attname.substring(attname.lastIndexOf('.'));
				e.attachment = e.id + ext.replaceAll("[^.A-Za-z0-9]", "");
				srv.files.put("approvefile/" + e.attachment, data);
			}
			e.readers.add(me.aipimId);
			events.put(e.id, e);
			nextId++;
			return ok(tag("eventid", e.id));
		});
		http.on("approve.reply", r -> onEvent(r, (e, id) -> e.approvers.contains(id), (e, me) -> {
			String answer = r.p("status"), seen = r.p("eventstatus");
			if (!answer.equals("1") && !answer.equals("2"))
				return code(-2);
			if (!seen.isEmpty() && !seen.equals(e.status))
				return code(moved(e));
			if (e.status.equals("0"))
				e.status = answer.equals("1") ? "1" : "2";
			else if (e.status.equals("3"))
				e.status = answer.equals("1") ? "4" : "5";
			else
				return code(moved(e));
			e.replies.add(0, new String[] { me.aipimId, r.p("msg") });
			e.readers.clear();
			e.readers.add(me.aipimId);
			return ok();
		}));
		http.on("approve.abandon", r -> onEvent(r, (e, id) -> e.applicant.equals(id), (e, me) -> {
			if (!e.status.equals("1"))
				return code(moved(e));
			e.status = "3";
			e.readers.clear();
			e.readers.add(me.aipimId);
			return ok();
		}));
		http.on("approve.revoke", r -> onEvent(r, (e, id) -> e.applicant.equals(id), (e, me) -> {
			if (!e.status.equals("0"))
				return code(moved(e));
			e.revoked = true;
			return ok();
		}));
	}

	/**
	 * An action on the approval eventid names, by the caller when who (the approval, the caller's
	 * namecard account) lets the caller act on it (else -23); a revoked one is gone (-142).
	 */
	private String onEvent(Req r, BiPredicate<Event, String> who, BiFunction<Event, Account, String> action) {
		Account me = srv.namecardLogin(r, "loginid", "password");
		if (me == null)
			return code(srv.namecardFailure(r, "loginid", "password"));
		Event e = events.get(number(r.p("eventid"), -1));
		if (e == null)
			return code(-1);
		if (e.revoked)
			return code(-142);
		if (!who.test(e, me.aipimId))
			return code(-23);
		return action.apply(e, me);
	}

	private String summary(Event e, String viewer) {
		return tag("eventid", e.id) + tag("eventtype", typeName(e.type)) + tag("title", e.title)
				+ tag("userid", e.applicant) + tag("username", name(e.applicant)) + tag("addtime", e.addtime)
				+ tag("status", e.status) + tag("isread", e.readers.contains(viewer) ? 1 : 0);
	}

	private static String list(String item, String[] names) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < names.length; i++)
			b.append('<').append(item).append('>').append(tag("code", i + 1)).append(tag("name", names[i]))
					.append("</").append(item).append('>');
		return b.toString();
	}
}
