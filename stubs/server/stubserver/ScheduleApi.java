/*
 * Stand-in for the calendar actions (calendar.*, calType.*) of the maker's HTTP XML API.
 */
package stubserver;

import static stubserver.HttpApi.code;
import static stubserver.HttpApi.number;
import static stubserver.HttpApi.ok;
import static stubserver.HttpApi.tag;
import static stubserver.StubServer.local;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.HttpApi.Req;
import stubserver.StubServer.Account;

/**
 * Stand-in for the calendar part of the maker's HTTP XML API (calendar.*, calType.*), on the state
 * of StubServer. The caller is named by its namecard (aipim) account and password (userid, userpwd;
 * wrong password -100, account bound to no enterprise account -11).
 *
 * <pre>
 * calendar.list  [aipimid] [dstart] [dend] [categories] [order dstart|id] [direction asc|desc] [startNum] [pageSize]
 *                -> items of the schedules aipimid (default the caller; else one of the caller's
 *                   subordinates, or -23) created or is a member of, overlapping the range; startNum
 *                   counts from 1 (0 is 1), pageSize 0 or less means all
 * calendar.save  [id] subject dstart dend location body categories remindtime [creator] [categoryid]
 *                members/member(user, name) -> id; only the creator may change one (-23)
 * calendar.del   id -> only by the creator
 * calType.list / calType.save [id] type (-3 same name) / calType.del id   the caller's own categories
 * </pre>
 *
 * Times are answered as "yyyy-MM-dd HH:mm"; given ones may leave out the seconds or the time, and
 * need not pad month and day. A range bound given as a date alone covers that whole day. Members
 * are matched by the local part of their user, with any angle brackets left out.
 */
final class ScheduleApi {
	static final class Sched {
		final int id;
		final String creator;
		String subject, type, location, body, remind;
		Date start, end;
		final List<String[]> members = new ArrayList<>();

		Sched(int id, String creator) {
			this.id = id;
			this.creator = creator;
		}
	}

	static final class Type {
		final int id;
		final String owner;
		String name;

		Type(int id, String owner, String name) {
			this.id = id;
			this.owner = owner;
			this.name = name;
		}
	}

	private final StubServer srv;
	/** Guarded by srv, as every action runs under its lock. */
	private final Map<Integer, Sched> schedules = new LinkedHashMap<>();
	private final Map<Integer, Type> types = new LinkedHashMap<>();
	private int nextId = 1;

	private ScheduleApi(StubServer srv) {
		this.srv = srv;
	}

	static void register(StubServer srv) {
		new ScheduleApi(srv).actions(srv.http);
	}

	/**
	 * A time as the app writes it: "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"
	 * (unpadded and overflowing fields roll over); null when it is none of these. A date alone
	 * stands for its last millisecond when end is set.
	 */
	static Date parse(String s, boolean end) {
		s = s.trim().replace('T', ' ');
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat(pattern).parse(s, pos);
			if (d != null && pos.getIndex() == s.length())
				return end && pattern.equals("yyyy-MM-dd") ? new Date(d.getTime() + 24 * 3600 * 1000L - 1) : d;
		}
		return null;
	}

	private static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
	}

	private static String member(String user) {
		return local(user.replace("<", "").replace(">", ""));
	}

	private String item(Sched s) {
		StringBuilder b = new StringBuilder("<item>").append(tag("id", s.id)).append(tag("subject", s.subject))
				.append(tag("dstart", format(s.start))).append(tag("dend", format(s.end)))
				.append(tag("location", s.location)).append(tag("body", s.body)).append(tag("categories", s.type))
				.append(tag("remindtime", s.remind)).append(tag("creator", s.creator)).append("<members>");
		for (String[] m : s.members)
			b.append("<member>").append(tag("user", m[0])).append(tag("name", m[1])).append("</member>");
		return b.append("</members></item>").toString();
	}

	private void actions(HttpApi http) {
		http.onBound("calendar.list", "userid", "userpwd", (r, me) -> {
			Account who = me;
			if (!r.p("aipimid").isEmpty() && !r.p("aipimid").equals(me.aipimId)) {
				who = srv.boundTo(r.p("aipimid"));
				if (who == null)
					return code(-11);
				if (!srv.isBelow(who, me))
					return code(-23);
			}
			Date from = r.p("dstart").isEmpty() ? new Date(Long.MIN_VALUE) : parse(r.p("dstart"), false);
			Date to = r.p("dend").isEmpty() ? new Date(Long.MAX_VALUE) : parse(r.p("dend"), true);
			if (from == null || to == null)
				return code(-2);
			List<Sched> found = new ArrayList<>();
			for (Sched s : schedules.values()) {
				boolean mine = s.creator.equals(who.aipimId);
				for (String[] m : s.members)
					mine |= srv.account(member(m[0])) == who;
				if (mine && !s.start.after(to) && !s.end.before(from)
						&& (r.p("categories").isEmpty() || r.p("categories").equals(s.type)))
					found.add(s);
			}
			Comparator<Sched> order = r.p("order").equals("id") ? Comparator.comparingInt(s -> s.id)
					: Comparator.comparing((Sched s) -> s.start);
			found.sort(r.p("direction").equalsIgnoreCase("desc") ? order.reversed() : order);
			int start = Math.max(0, number(r.p("startNum"), 0) - 1), size = number(r.p("pageSize"), 0);
			start = Math.min(start, found.size());
			int end = size > 0 ? Math.min(found.size(), start + size) : found.size();
			StringBuilder b = new StringBuilder();
			for (Sched s : found.subList(start, end))
				b.append(item(s));
			return ok(b);
		});
		http.onBound("calendar.save", "userid", "userpwd", (r, me) -> {
			if (!r.p("creator").isEmpty() && !r.p("creator").equals(me.aipimId))
				return code(-23);
			Date start = parse(r.p("dstart"), false), end = parse(r.p("dend"), false);
			if (r.p("subject").isEmpty() || start == null || end == null || end.before(start))
				return code(-2);
			String type = r.p("categories");
			if (!r.p("categoryid").isEmpty()) {
				Type t = types.get(number(r.p("categoryid"), -1));
				if (t == null || !t.owner.equals(me.aipimId))
					return code(-1);
				type = t.name;
			}
			Sched s;
			if (r.p("id").isEmpty()) {
				s = new Sched(nextId++, me.aipimId);
				schedules.put(s.id, s);
			} else {
				s = schedules.get(number(r.p("id"), -1));
				if (s == null)
					return code(-1);
				if (!s.creator.equals(me.aipimId))
					return code(-23);
			}
			s.subject = r.p("subject");
			s.type = type;
			s.start = start;
			s.end = end;
			s.location = r.p("location");
			s.body = r.p("body");
			s.remind = r.p("remindtime");
			s.members.clear();
			for (String m : r.all("member")) {
				Req member = new Req(m);
				if (!member(member.p("user")).isEmpty())
					s.members.add(new String[] { member.p("user"), member.p("name") });
			}
			return ok(tag("id", s.id));
		});
		http.onBound("calendar.del", "userid", "userpwd", (r, me) -> {
			Sched s = schedules.get(number(r.p("id"), -1));
			if (s == null)
				return code(-1);
			if (!s.creator.equals(me.aipimId))
				return code(-23);
			schedules.remove(s.id);
			return ok();
		});
		http.onBound("calType.list", "userid", "userpwd", (r, me) -> {
			List<Type> found = new ArrayList<>();
			for (Type t : types.values())
				if (t.owner.equals(me.aipimId))
					found.add(t);
			Comparator<Type> order = r.p("order").equals("type") ? Comparator.comparing((Type t) -> t.name)
					: Comparator.comparingInt(t -> t.id);
			found.sort(r.p("direction").equalsIgnoreCase("desc") ? order.reversed() : order);
			StringBuilder b = new StringBuilder();
			for (Type t : found)
				b.append("<item>").append(tag("id", t.id)).append(tag("type", t.name)).append("</item>");
			return ok(b);
		});
		http.onBound("calType.save", "userid", "userpwd", (r, me) -> {
			String name = r.p("type");
			if (name.isEmpty())
				return code(-2);
			Type t = r.p("id").isEmpty() ? null : types.get(number(r.p("id"), -1));
			if (!r.p("id").isEmpty() && (t == null || !t.owner.equals(me.aipimId)))
				return code(-1);
			for (Type other : types.values())
				if (other != t && other.owner.equals(me.aipimId) && other.name.equals(name))
					return code(-3);
			if (t == null) {
				t = new Type(nextId++, me.aipimId, name);
				types.put(t.id, t);
			}
			t.name = name;
			return ok(tag("id", t.id));
		});
		http.onBound("calType.del", "userid", "userpwd", (r, me) -> {
			Type t = types.get(number(r.p("id"), -1));
			if (t == null || !t.owner.equals(me.aipimId))
				return code(-1);
			types.remove(t.id);
			return ok();
		});
	}
}
