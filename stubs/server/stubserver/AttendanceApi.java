/*
 * Stand-in for the attendance and location-monitoring actions (attendance.*, monitor.*) of the
 * maker's HTTP XML API.
 */
package stubserver;

import static stubserver.HttpApi.code;
import static stubserver.HttpApi.now;
import static stubserver.HttpApi.ok;
import static stubserver.HttpApi.tag;
import static stubserver.StubServer.local;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubserver.HttpApi.Req;
import stubserver.StubServer.Account;
import stubserver.StubServer.Ent;

/**
 * Stand-in for the attendance and location-monitoring parts of the maker's HTTP XML API, on the
 * state of StubServer.
 *
 * <pre>
 * attendance.*  caller by namecard (aipim) account: userid, userpwd (-100 wrong password, -11 unbound)
 *   getConfig                                    -> latitude longitude range ontime offtime, -1 none yet
 *   addConfig / updateConfig  latitude longitude range ontime offtime   enterprise creator only (-23);
 *                                                 add when one exists -3, update when none -1
 *   add        id type(1-5) time(ms) latitude longitude addr memo netpath
 *   serverTime                                   -> time (ms)
 *   list       dstart dend                       -> items name type time addr memo, of the caller and
 *                                                 everyone below the caller, by time
 * monitor.*     caller by enterprise account: entid, entpwd (-100)
 *   list       history(true|false)               -> items id user username aipimid duration addtime;
 *                                                 addtime (when it ended) only on ended ones
 *   add        item(user username duration)...   users of the caller's enterprise (-21 unknown,
 *                                                 -23 other enterprise, -4 already monitored, -2 duration)
 *   del id / upd id duration                     an ongoing one of the caller's (-1)
 *   upload     latitude longitude                the caller's position while anybody monitors the
 *                                                 caller (else -1) -> duration, the shortest asked for
 *   days       user month(yyyy-MM)               -> days of that month with positions, "1,5,12"
 *   records    user date                         -> items latitude longitude addtime of that day
 * </pre>
 *
 * days and records are for users the caller monitors or monitored (-23). Times are read like
 * ScheduleApi.parse.
 */
final class AttendanceApi {
	static final class Config {
		String latitude, longitude, range, onTime, offTime;
	}

	static final class Record {
		final String account, type, addr, memo, latitude, longitude;
		final long time;

		Record(String account, String type, long time, String latitude, String longitude, String addr, String memo) {
			this.account = account;
			this.type = type;
			this.time = time;
			this.latitude = latitude;
			this.longitude = longitude;
			this.addr = addr;
			this.memo = memo;
		}
	}

	static final class Monitor {
		final int id;
		final String monitor, user, name;
		String duration, ended;

		Monitor(int id, String monitor, String user, String name, String duration) {
			this.id = id;
			this.monitor = monitor;
			this.user = user;
			this.name = name;
			this.duration = duration;
		}
	}

	private final StubServer srv;
	/** Guarded by srv, as every action runs under its lock. Configurations by enterprise id. */
	private final Map<String, Config> configs = new HashMap<>();
	private final List<Record> records = new ArrayList<>();
	private final List<Monitor> monitors = new ArrayList<>();
	/** account -> positions uploaded while monitored, {latitude, longitude, time} */
	private final Map<String, List<String[]>> positions = new HashMap<>();
	private int nextId = 1;

	private AttendanceApi(StubServer srv) {
		this.srv = srv;
	}

	static void register(StubServer srv) {
		new AttendanceApi(srv).actions(srv.http);
	}

	private boolean isAdmin(Account a) {
		Ent e = a.ent == null ? null : srv.ents.get(a.ent);
		return e != null && e.admin().equals(a.id);
	}

	/** Whether a is boss or below boss in the chain of superiors. */
	private boolean isUnder(Account a, Account boss) {
		return a == boss || srv.isBelow(a, boss);
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private String config(Req r, boolean add) {
		Account me = srv.namecardLogin(r, "userid", "userpwd");
		if (me == null)
			return code(srv.namecardFailure(r, "userid", "userpwd"));
		if (!isAdmin(me))
			return code(-23);
		if (add == configs.containsKey(me.ent))
			return code(add ? -3 : -1);
		if (!isNumber(r.p("latitude")) || !isNumber(r.p("longitude")) || !r.p("range").matches("\\d{1,4}")
				|| !r.p("ontime").matches("\\d{1,2}:\\d{2}") || !r.p("offtime").matches("\\d{1,2}:\\d{2}"))
			return code(-2);
		Config c = new Config();
		c.latitude = r.p("latitude");
		c.longitude = r.p("longitude");
		c.range = r.p("range");
		c.onTime = r.p("ontime");
		c.offTime = r.p("offtime");
		configs.put(me.ent, c);
		return ok();
	}

	/** My ongoing monitoring of user, else an ended one, else null. */
	private Monitor watched(Account me, String user) {
		Account a = srv.account(user);
		Monitor found = null;
		for (Monitor m : monitors)
			if (a != null && m.monitor.equals(me.id) && m.user.equals(a.id) && (found == null || m.ended == null))
				found = m;
		return found;
	}

	private void actions(HttpApi http) {
		http.onBound("attendance.getConfig", "userid", "userpwd", (r, me) -> {
			Config c = me.ent == null ? null : configs.get(me.ent);
			if (c == null)
				return code(-1);
			return ok(tag("latitude", c.latitude) + tag("longitude", c.longitude) + tag("range", c.range)
					+ tag("ontime", c.onTime) + tag("offtime", c.offTime));
		});
		http.on("attendance.addConfig", r -> config(r, true));
		http.on("attendance.updateConfig", r -> config(r, false));
		http.onBound("attendance.serverTime", "userid", "userpwd", (r, me) -> {
			return ok(tag("time", System.currentTimeMillis()));
		});
		http.onBound("attendance.add", "userid", "userpwd", (r, me) -> {
			long time;
			try {
				time = Long.parseLong(r.p("time"));
			} catch (NumberFormatException e) {
				return code(-2);
			}
			if (!r.p("type").matches("[1-5]") || !isNumber(r.p("latitude")) || !isNumber(r.p("longitude")))
				return code(-2);
			records.add(new Record(me.id, r.p("type"), time, r.p("latitude"), r.p("longitude"), r.p("addr"),
					r.p("memo")));
			return ok();
		});
		http.onBound("attendance.list", "userid", "userpwd", (r, me) -> {
			Date from = ScheduleApi.parse(r.p("dstart"), false), to = ScheduleApi.parse(r.p("dend"), true);
			if (from == null || to == null)
				return code(-2);
			List<Record> found = new ArrayList<>();
			for (Record rec : records) {
				Account a = srv.accounts.get(rec.account);
				if (a != null && isUnder(a, me) && rec.time >= from.getTime() && rec.time <= to.getTime())
					found.add(rec);
			}
			found.sort((x, y) -> Long.compare(x.time, y.time));
			StringBuilder b = new StringBuilder();
			for (Record rec : found)
				b.append("<item>").append(tag("name", srv.accounts.get(rec.account).name)).append(tag("type", rec.type))
						.append(tag("time", rec.time)).append(tag("addr", rec.addr)).append(tag("memo", rec.memo))
						.append("</item>");
			return ok(b);
		});

		http.on("monitor.list", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			boolean history = r.p("history").equals("true");
			StringBuilder b = new StringBuilder();
			for (Monitor m : monitors)
				if (m.monitor.equals(me.id) && (history || m.ended == null)) {
					Account a = srv.accounts.get(m.user);
					b.append("<item>").append(tag("id", m.id)).append(tag("user", m.user)).append(tag("username", m.name))
							.append(tag("aipimid", a == null ? "" : a.aipimId)).append(tag("duration", m.duration))
							.append(tag("addtime", m.ended)).append("</item>");
				}
			return ok(b);
		});
		http.on("monitor.add", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			List<Monitor> adding = new ArrayList<>();
			for (String item : r.all("item")) {
				Req m = new Req(item);
				Account a = srv.account(m.p("user"));
				if (a == null)
					return code(-21);
				if (me.ent == null || !me.ent.equals(a.ent))
					return code(-23);
				if (!m.p("duration").matches("\\d{1,4}") || Integer.parseInt(m.p("duration")) == 0)
					return code(-2);
				Monitor old = watched(me, a.id);
				if (old != null && old.ended == null)
					return code(-4);
				adding.add(new Monitor(0, me.id, a.id, m.p("username").isEmpty() ? a.name : m.p("username"),
						m.p("duration")));
			}
			if (adding.isEmpty())
				return code(-2);
			for (Monitor m : adding)
				monitors.add(new Monitor(nextId++, m.monitor, m.user, m.name, m.duration));
			return ok();
		});
		http.on("monitor.del", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			for (Monitor m : monitors)
				if (String.valueOf(m.id).equals(r.p("id")) && m.monitor.equals(me.id) && m.ended == null) {
					m.ended = now();
					return ok();
				}
			return code(-1);
		});
		http.on("monitor.upd", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			if (!r.p("duration").matches("\\d{1,4}") || Integer.parseInt(r.p("duration")) == 0)
				return code(-2);
			for (Monitor m : monitors)
				if (String.valueOf(m.id).equals(r.p("id")) && m.monitor.equals(me.id) && m.ended == null) {
					m.duration = r.p("duration");
					return ok();
				}
			return code(-1);
		});
		http.on("monitor.upload", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			int duration = Integer.MAX_VALUE;
			for (Monitor m : monitors)
				if (m.user.equals(me.id) && m.ended == null)
					duration = Math.min(duration, Integer.parseInt(m.duration));
			if (duration == Integer.MAX_VALUE)
				return code(-1);
			if (!isNumber(r.p("latitude")) || !isNumber(r.p("longitude")))
				return code(-2);
			positions.computeIfAbsent(me.id, k -> new ArrayList<>())
					.add(new String[] { r.p("latitude"), r.p("longitude"), now() });
			return ok(tag("duration", duration));
		});
		http.on("monitor.days", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			Monitor m = watched(me, local(r.p("user")));
			Date month = ScheduleApi.parse(r.p("month") + "-01", false);
			if (m == null)
				return code(-23);
			if (month == null)
				return code(-2);
			String prefix = new SimpleDateFormat("yyyy-MM-").format(month);
			TreeSet<Integer> days = new TreeSet<>();
			for (String[] p : positions.getOrDefault(m.user, new ArrayList<>()))
				if (p[2].startsWith(prefix))
					days.add(Integer.valueOf(p[2].substring(8, 10)));
			StringBuilder b = new StringBuilder();
			for (int d : days)
				b.append(b.length() == 0 ? "" : ",").append(d);
			return ok(b);
		});
		http.on("monitor.records", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			Monitor m = watched(me, local(r.p("user")));
			Date day = ScheduleApi.parse(r.p("date"), false);
			if (m == null)
				return code(-23);
			if (day == null)
				return code(-2);
			String prefix = new SimpleDateFormat("yyyy-MM-dd ").format(day);
			StringBuilder b = new StringBuilder();
			for (String[] p : positions.getOrDefault(m.user, new ArrayList<>()))
				if (p[2].startsWith(prefix))
					b.append("<item>").append(tag("latitude", p[0])).append(tag("longitude", p[1]))
							.append(tag("addtime", p[2])).append("</item>");
			return ok(b);
		});
	}
}
