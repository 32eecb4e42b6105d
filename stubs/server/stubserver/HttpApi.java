/*
 * Stand-in for the HTTP XML API of the maker's IM server (enterprise, account, room, group, push
 * and common-contact actions, file upload).
 */
package stubserver;

import static stubserver.StubServer.local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.IntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Account;
import stubserver.StubServer.Ent;
import stubserver.StubServer.Group;
import stubserver.StubServer.Room;

/**
 * Stand-in for the HTTP half of the maker's IM server (see StubServer). Requests are XML
 * fragments POSTed to "/" or "/SrvXMLAPI": action, rand, t and verify (upper-case MD5 of
 * action + rand + t + salt, either salt the app uses) and then the action's parameters. Answers
 * are one line, "<status>OK</status>" with an optional "<data>...</data>", or
 * "<status>CODE</status>". POST /fileUpload stores the body; GET of the returned path serves it.
 * Other areas add their actions with on(name, action).
 */
final class HttpApi implements HttpHandler {
	private static final String[] SALTS = { "YOUR_API_SALT", "API_SECRET_PLACEHOLDER" };

	interface Action {
		String run(Req r);
	}

	/** A request body: parameters are read by tag name, wherever they stand. */
	static final class Req {
		final String body;
		/** The body as sent: elements that carry raw bytes (a card image) are read from here. */
		final byte[] bytes;

		Req(String body) {
			this(body, body.getBytes(StandardCharsets.UTF_8));
		}

		Req(String body, byte[] bytes) {
			this.body = body;
			this.bytes = bytes;
		}

		List<String> all(String tag) {
			List<String> l = new ArrayList<>();
			Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
			while (m.find())
				l.add(Xml.unesc(m.group(1)));
			return l;
		}

		/** The first value of a parameter, "" when absent. */
		String p(String tag) {
			List<String> l = all(tag);
			return l.isEmpty() ? "" : l.get(0).trim();
		}
	}

	private final StubServer srv;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-http");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, Action> actions = new HashMap<>();

	HttpApi(StubServer srv) throws IOException {
		this.srv = srv;
		server = HttpServer.create(new InetSocketAddress(StubServer.HOST, 0), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
		enterprise();
		rooms();
		groups();
		common();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	void on(String action, Action a) {
		actions.put(action, a);
	}

	/**
	 * Adds an action for callers named by a namecard (aipim) account (idTag) and its password
	 * (pwdTag) that is bound to an enterprise account; others get code(-100) (wrong password) or code(-11).
	 */
	void onBound(String action, String idTag, String pwdTag, BiFunction<Req, Account, String> run) {
		onBound(action, idTag, pwdTag, HttpApi::code, run);
	}

	/** As onBound, the refusal written by refuse. */
	void onBound(String action, String idTag, String pwdTag, IntFunction<String> refuse,
			BiFunction<Req, Account, String> run) {
		on(action, r -> {
			Account me = srv.namecardLogin(r, idTag, pwdTag);
			return me == null ? refuse.apply(srv.namecardFailure(r, idTag, pwdTag)) : run.apply(r, me);
		});
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		try (x) {
			String path = x.getRequestURI().getPath();
			byte[] in = x.getRequestBody().readAllBytes();
			String out = null;
			byte[] file = null;
			if (x.getRequestMethod().equals("POST") && path.equals("/fileUpload"))
				out = "<?xml version='1.0' encoding='UTF-8'?><x><status>ok</status><filepath>" + srv.storeFile(in)
						+ "</filepath></x>";
			else if (x.getRequestMethod().equals("POST") && (path.equals("/") || path.equals("/SrvXMLAPI")))
				out = api(in);
			else if (x.getRequestMethod().equals("GET"))
				file = srv.file(path.substring(1));
			if (out != null)
				file = out.getBytes(StandardCharsets.UTF_8);
			if (file == null) {
				x.sendResponseHeaders(404, -1);
				return;
			}
			x.getResponseHeaders().set("Content-Type", out != null ? "text/xml; charset=UTF-8" : "application/octet-stream");
			x.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(file);
			}
		}
	}

	String api(byte[] in) {
		Req r = new Req(new String(in, StandardCharsets.UTF_8), in);
		String action = r.p("action");
		boolean verified = false;
		for (String salt : SALTS)
			verified |= StubServer.md5(action + r.p("rand") + r.p("t") + salt).equals(r.p("verify"));
		if (!verified)
			return code(-99);
		Action a = actions.get(action);
		if (a == null)
			return code(-2);
		try {
			synchronized (srv) {
				return a.run(r);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return code(-2);
		}
	}

	static String ok() {
		return "<status>OK</status>";
	}

	static String ok(CharSequence data) {
		return "<status>OK</status><data>" + data + "</data>";
	}

	static String code(int code) {
		return "<status>" + code + "</status>";
	}

	static String tag(String name, Object value) {
		return "<" + name + ">" + Xml.text(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
	}

	/** A parameter's number, dflt when it is none. */
	static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String unwrapBase64(String s) {
		return s.replaceAll("\\s", "");
	}

	// ---- ent.*, bind.*, user.*, namecard.login ----

	private void enterprise() {
		on("ent.GenrateValidateNum", r -> {
			String phone = r.p("phoneNum");
			if (phone.isEmpty())
				return code(-2);
			String code = srv.digits(6);
			srv.smsCodes.put(phone, code);
			srv.sent.put(phone, code);
			return ok();
		});
		on("ent.reg", r -> {
			String ent = r.p("entid"), pwd = r.p("entpwd"), mobile = r.p("mobile").isEmpty() ? ent : r.p("mobile");
			if (ent.isEmpty() || pwd.isEmpty())
				return code(-2);
			String code = srv.smsCodes.get(mobile);
			if (code == null)
				return code(-997);
			if (!code.equals(r.p("validateNum")))
				return code(-998);
			if (srv.ents.containsKey(ent) || srv.accounts.containsKey(ent + "#" + ent))
				return code(2);
			srv.smsCodes.remove(mobile);
			Ent e = new Ent(ent, r.p("name"), r.p("email"));
			srv.ents.put(ent, e);
			Account a = new Account(e.admin(), pwd);
			a.name = e.name;
			a.email = e.email;
			a.ent = ent;
			srv.accounts.put(a.id, a);
			return ok();
		});
		on("ent.entList", r -> {
			String user = local(r.p("userid"));
			StringBuilder b = new StringBuilder();
			for (Account a : srv.accounts.values())
				if (a.ent != null && (a.id.equals(user) || a.id.startsWith(user + "#")))
					b.append("<item>").append(tag("entid", a.id)).append(tag("entname", srv.ents.get(a.ent).name))
							.append(tag("email", srv.ents.get(a.ent).email)).append("</item>");
			return b.length() == 0 ? code(-1) : ok(b);
		});
		on("ent.memberList", r -> {
			Account me = srv.auth(r.p("username"), r.p("pwd"));
			if (me == null)
				return code(-100);
			StringBuilder b = new StringBuilder();
			for (Account a : srv.accounts.values())
				if (me.ent != null ? me.ent.equals(a.ent) : a == me)
					b.append("<item>").append(tag("username", a.id)).append(tag("name", a.name)).append("</item>");
			return ok(b);
		});
		on("ent.info", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			int subordinates = 0;
			for (Account a : srv.accounts.values())
				if (me.id.equals(a.parent))
					subordinates++;
			return ok(tag("email", me.email) + tag("name", me.name) + tag("aipimid", me.aipimId)
					+ tag("aipimpwd", srv.namecards.get(me.aipimId)) + tag("subordinatenum", subordinates));
		});
		on("ent.addList", r -> asAdmin(r, (admin, ent) -> {
			int success = 0;
			List<String> same = new ArrayList<>(), errors = new ArrayList<>();
			for (String item : r.all("item")) {
				Req m = new Req(item);
				String user = m.p("userid");
				if (user.isEmpty() || user.contains("#") || user.contains("@") || user.contains("/")) {
					errors.add(user);
					continue;
				}
				if (srv.accounts.containsKey(user + "#" + ent.id)) {
					same.add(user);
					continue;
				}
				Account a = new Account(user + "#" + ent.id, m.p("pwd"));
				if (a.pwd.isEmpty()) {
					a.pwd = srv.digits(6);
					srv.sent.put(user, a.pwd);
				}
				a.name = m.p("name");
				a.email = m.p("email");
				a.ent = ent.id;
				a.parent = admin.id;
				srv.accounts.put(a.id, a);
				for (Account other : new ArrayList<>(srv.accounts.values()))
					if (other != a && ent.id.equals(other.ent))
						srv.xmpp.befriend(a.id, other.id, ent.name);
				success++;
			}
			return ok(tag("successcount", success) + tag("sameids", String.join(",", same))
					+ tag("errorids", String.join(",", errors)));
		}));
		on("ent.del", r -> asAdmin(r, (admin, ent) -> {
			Account m = srv.member(ent.id, r.p("entmember"));
			if (m == null || m == admin || !ent.id.equals(m.ent))
				return code(-1);
			srv.accounts.remove(m.id);
			srv.xmpp.forget(m.id);
			return ok();
		}));
		on("ent.FindPwdForEnt", r -> {
			String user = local(r.p("userid"));
			List<Account> found = new ArrayList<>();
			for (Account a : srv.accounts.values())
				if (a.ent != null && (a.id.equals(user) || a.id.startsWith(user + "#")))
					found.add(a);
			if (found.isEmpty())
				return code(-21);
			StringBuilder b = new StringBuilder();
			for (Account a : found) {
				Ent e = srv.ents.get(a.ent);
				b.append("<item>").append(tag("entid", a.id)).append(tag("entname", e.name))
						.append(tag("email", a.email.isEmpty() ? e.email : a.email)).append("</item>");
			}
			if (found.size() > 1)
				return code(-22) + "<data>" + b + "</data>";
			Account a = found.get(0);
			String mail = a.email.isEmpty() ? srv.ents.get(a.ent).email : a.email;
			if (mail.isEmpty())
				return code(-19);
			srv.sent.put(mail, a.pwd);
			return ok(b + tag("emailResult", "OK"));
		});
		on("ent.AdminResetPwd", r -> {
			Account manager = srv.auth(r.p("managerId"), r.p("managerPwd"));
			if (manager == null)
				return code(-100);
			Account a = srv.accounts.get(local(r.p("userid")));
			if (a == null)
				return code(-21);
			if (!manager.id.equals(a.parent) && !(a.ent != null && srv.ents.get(a.ent).admin().equals(manager.id)))
				return code(-23);
			a.pwd = srv.digits(6);
			srv.sent.put(a.user(), a.pwd);
			return ok();
		});
		on("ent.changePwd", r -> {
			Account a = srv.accounts.get(local(r.p("entid")));
			if (a == null)
				return code(-21);
			if (r.p("newpwd").isEmpty())
				return code(-2);
			a.pwd = r.p("newpwd");
			return ok();
		});
		on("bind.chkBind", r -> {
			Account a = srv.auth(r.p("entid"), r.p("entpwd"));
			if (a == null)
				return code(-100);
			if (a.aipimId.isEmpty())
				return code(-11);
			return ok(tag("aipimid", a.aipimId) + tag("aipimpwd", srv.namecards.get(a.aipimId)));
		});
		on("bind.bind", r -> {
			Account a = srv.auth(r.p("entid"), r.p("entpwd"));
			if (a == null)
				return code(-100);
			String id = r.p("aipimid");
			if (id.isEmpty() || !r.p("aipimpwd").equals(srv.namecards.get(id)))
				return code(-10);
			Account bound = srv.boundTo(id);
			if (bound != null && bound != a)
				return code(-9);
			a.aipimId = id;
			return ok();
		});
		on("bind.login", r -> {
			String id = r.p("aipimid");
			Account a = srv.boundTo(id);
			if (a == null)
				return code(-11);
			if (!r.p("aipimpwd").equals(srv.namecards.get(id)))
				return code(-100);
			return ok(tag("entid", a.id) + tag("entpwd", a.pwd));
		});
		on("bind.remove", r -> {
			Account a = srv.auth(r.p("entid"), r.p("entpwd"));
			if (a == null)
				return code(-100);
			a.aipimId = "";
			return ok();
		});
		on("user.find", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			StringBuilder b = new StringBuilder();
			for (String id : r.p("aipimid").split(",")) {
				if (id.trim().isEmpty())
					continue;
				Account a = srv.boundTo(id.trim());
				boolean same = a != null && a.ent != null && a.ent.equals(me.ent);
				b.append("<item>").append(tag("aipimid", id.trim())).append(tag("entid", same ? a.id : "null"))
						.append(tag("name", same ? a.name : "")).append("</item>");
			}
			return ok(b);
		});
		on("user.syncPass", r -> {
			Account a = srv.auth(r.p("entid"), r.p("entpwd"));
			if (a == null)
				return code(-100);
			String id = r.p("aipimid"), pwd = r.p("aipimpwd");
			if (!id.equals(a.aipimId))
				return code(-11);
			srv.namecards.put(id, pwd);
			return ok(tag("pass", Base64.getEncoder().encodeToString(pwd.getBytes(StandardCharsets.UTF_8))));
		});
		on("user.info", r -> {
			Account me = srv.auth(r.p("entid"), r.p("entpwd"));
			if (me == null)
				return code(-100);
			Account a = me.ent == null ? srv.accounts.get(local(r.p("ccid"))) : srv.member(me.ent, r.p("ccid"));
			if (a == null)
				return code(-21);
			Account parent = a.parent == null ? null : srv.accounts.get(a.parent);
			StringBuilder chain = new StringBuilder();
			for (Account p = parent; p != null; p = p.parent == null ? null : srv.accounts.get(p.parent))
				chain.append(tag("aipim", p.aipimId));
			return ok(tag("aipimid", a.aipimId) + tag("email", a.email) + tag("department", a.department)
					+ tag("position", a.position) + tag("parentname", parent == null ? "" : parent.name)
					+ tag("parentaipim", parent == null ? "" : parent.aipimId)
					+ tag("isccontant", me.commonContacts.contains(a.id)) + "<item>" + chain + "</item>");
		});
		on("namecard.login", r -> {
			String pwd = srv.namecards.get(r.p("loginid"));
			if (pwd == null)
				return "<CODE>406</CODE>";
			return StubServer.md5(pwd).equalsIgnoreCase(r.p("password")) ? ok() : code(-100);
		});
	}

	/** An action of an enterprise's administrator (entid, entpwd; -100 wrong password, -23 not its administrator). */
	private String asAdmin(Req r, BiFunction<Account, Ent, String> action) {
		Account admin = srv.auth(r.p("entid"), r.p("entpwd"));
		if (admin == null)
			return code(-100);
		Ent ent = admin.ent == null ? null : srv.ents.get(admin.ent);
		if (ent == null || !ent.admin().equals(admin.id))
			return code(-23);
		return action.apply(admin, ent);
	}

	// ---- chart.* (chat rooms, the XMPP rooms), push.* ----

	private String roomXml(Room room, boolean members) {
		StringBuilder b = new StringBuilder("<chatRoom>").append(tag("roomName", room.name))
				.append(tag("naturalName", room.naturalName)).append(tag("owner", srv.bare(room.owner)));
		if (members) {
			b.append("<members>");
			for (String m : room.members)
				b.append(tag("member", srv.bare(m)));
			b.append("</members>");
		}
		return b.append("</chatRoom>").toString();
	}

	private void rooms() {
		on("chart.CreateRoom", r -> {
			String name = r.p("roomName"), owner = local(r.p("owner"));
			if (name.isEmpty() || owner.isEmpty())
				return code(-2);
			if (srv.rooms.containsKey(name))
				return code(-3);
			Room room = new Room(name, unwrapBase64(r.p("naturalName")), owner);
			for (String m : r.all("member"))
				if (!local(m).isEmpty() && !local(m).equals(owner))
					room.members.add(local(m));
			srv.rooms.put(name, room);
			return ok();
		});
		on("chart.DeleteRoom", r -> {
			Room room = srv.rooms.remove(r.p("roomName"));
			if (room == null)
				return code(-1);
			srv.xmpp.closeRoom(room);
			return ok();
		});
		on("chart.UpdateRoom", r -> {
			Room room = srv.rooms.get(r.p("roomName"));
			if (room == null)
				return code(-1);
			room.naturalName = unwrapBase64(r.p("naturalName"));
			return ok();
		});
		on("chart.QueryAllRoom", r -> {
			StringBuilder b = new StringBuilder();
			for (Room room : srv.rooms.values())
				b.append(roomXml(room, false));
			return b.length() == 0 ? code(-1) : ok(b);
		});
		on("chart.QueryRoomByMemberName", r -> {
			String user = local(r.p("memberName"));
			StringBuilder b = new StringBuilder();
			for (Room room : srv.rooms.values())
				if (room.isMember(user))
					b.append(roomXml(room, false));
			return b.length() == 0 ? code(-1) : ok(b);
		});
		on("chart.QueryRoomByRName", r -> {
			Room room = srv.rooms.get(r.p("roomName"));
			return room == null ? code(-1) : ok(roomXml(room, true));
		});
		on("chart.AddMember", r -> {
			Room room = srv.rooms.get(r.p("roomName"));
			String user = local(r.p("jid"));
			if (room == null || user.isEmpty())
				return code(-1);
			if (room.isMember(user))
				return code(-4);
			room.members.add(user);
			return ok();
		});
		on("chart.RemoveMember", r -> {
			Room room = srv.rooms.get(r.p("roomName"));
			String user = local(r.p("jid"));
			if (room == null || !room.isMember(user))
				return code(-1);
			if (user.equals(room.owner) && room.members.isEmpty()) {
				srv.rooms.remove(room.name);
				srv.xmpp.closeRoom(room);
			} else if (user.equals(room.owner)) {
				room.owner = room.members.iterator().next();
				room.members.remove(room.owner);
			} else {
				room.members.remove(user);
			}
			return ok();
		});
		on("chart.addChatDateTime", r -> {
			srv.chatTimes.put(local(r.p("jid")), now());
			return ok();
		});
		on("chart.getChatDateTime", r -> {
			String t = srv.chatTimes.get(local(r.p("jid")));
			return ok(t == null ? now() : t);
		});
		on("push.pushMsg", r -> {
			pushTo(local(r.p("receUserId")), r.p("sendUserId"), r.p("message"));
			return ok();
		});
		on("chart.sendMsg", r -> {
			Room room = srv.rooms.get(r.p("roomName"));
			if (room == null)
				return code(-1);
			List<String> to = new ArrayList<>(room.members);
			to.add(room.owner);
			for (String m : to)
				if (!m.equals(local(r.p("sendUserId"))))
					pushTo(m, r.p("sendUserId"), r.p("message"));
			return ok();
		});
		on("push.messageList", r -> {
			StringBuilder b = new StringBuilder();
			List<String[]> l = srv.pushes.remove(local(r.p("userid")));
			if (l != null)
				for (String[] m : l)
					b.append("<item>").append(tag("sendUserId", m[0])).append(tag("content", m[1])).append("</item>");
			return ok(b);
		});
	}

	private void pushTo(String user, String from, String content) {
		srv.pushes.computeIfAbsent(user, k -> new ArrayList<>()).add(new String[] { from, content });
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---- group.* ----

	private void groups() {
		on("group.add", r -> {
			String name = r.p("groupname"), owner = r.p("userid");
			if (name.isEmpty() || owner.isEmpty())
				return code(-2);
			for (Group g : srv.groups.values())
				if (g.name.equals(name) && local(g.owner).equals(local(owner)))
					return code(-3);
			Group g = new Group(srv.nextGroupId++, name, owner);
			srv.groups.put(g.id, g);
			return ok(tag("groupid", g.id));
		});
		on("group.del", r -> {
			for (Group g : srv.groups.values())
				if (g.name.equals(r.p("groupname")) && local(g.owner).equals(local(r.p("userid")))) {
					srv.groups.remove(g.id);
					return ok();
				}
			return code(-1);
		});
		on("group.upd", r -> {
			Group g = srv.groups.get(Integer.valueOf(r.p("groupid")));
			if (g == null)
				return code(-1);
			if (!local(g.owner).equals(local(r.p("userid"))))
				return code(-23);
			g.name = r.p("groupname");
			return ok();
		});
		on("group.list", r -> {
			String user = local(r.p("userid"));
			Account a = srv.account(user);
			StringBuilder b = new StringBuilder();
			for (Group g : srv.groups.values())
				if (local(g.owner).equals(user) || g.members.stream().anyMatch(m -> local(m).equals(user)))
					b.append("<group>").append(tag("groupid", g.id)).append(tag("groupname", g.name))
							.append(tag("userid", g.owner))
							.append(tag("iscgroup", a != null && a.commonGroups.contains(String.valueOf(g.id))))
							.append("</group>");
			return b.length() == 0 ? code(-1) : ok(b);
		});
		on("group.memberList", r -> {
			Group g = srv.groups.get(Integer.valueOf(r.p("groupid")));
			if (g == null)
				return code(-1);
			StringBuilder b = new StringBuilder();
			for (String m : g.members) {
				Account a = srv.account(m);
				b.append("<member>").append(tag("userid", m)).append(tag("name", a == null ? "" : a.name))
						.append("</member>");
			}
			return ok(b);
		});
		on("group.addMember", r -> {
			Group g = srv.groups.get(Integer.valueOf(r.p("groupid")));
			String user = r.p("userid");
			if (g == null || user.isEmpty())
				return code(-1);
			if (g.members.stream().anyMatch(m -> local(m).equals(local(user))))
				return code(-4);
			g.members.add(user);
			return ok();
		});
		on("group.delMember", r -> {
			Group g = srv.groups.get(Integer.valueOf(r.p("groupid")));
			return g != null && g.members.removeIf(m -> local(m).equals(local(r.p("userid")))) ? ok() : code(-1);
		});
	}

	// ---- cContact.*, cGroup.* (a user's common contacts and rooms) ----

	private void common() {
		on("cContact.add", r -> common(r, false, true));
		on("cContact.del", r -> common(r, false, false));
		on("cGroup.add", r -> common(r, true, true));
		on("cGroup.del", r -> common(r, true, false));
		on("cContact.list", r -> commonList(r, false));
		on("cGroup.list", r -> commonList(r, true));
		on("cGroup.queryIsCGroupByGroupId", r -> {
			Account a = srv.auth(r.p("userId"), r.p("password"));
			if (a == null)
				return code(-100);
			return ok(String.valueOf(a.commonGroups.contains(r.p("groupId"))));
		});
	}

	private String commonList(Req r, boolean groups) {
		Account a = srv.auth(r.p("userid"), r.p("userpwd"));
		if (a == null)
			return code(-100);
		StringBuilder b = new StringBuilder();
		for (String id : groups ? a.commonGroups : a.commonContacts) {
			Room room = groups ? srv.rooms.get(id) : null;
			Account c = groups ? null : srv.accounts.get(id);
			String name = room != null ? room.naturalName : c != null ? c.name : "";
			b.append("<items>").append(tag(groups ? "group_id" : "contact_id", id))
					.append(tag(groups ? "naturalname" : "name", name)).append("</items>");
		}
		return ok(b);
	}

	private String common(Req r, boolean groups, boolean add) {
		Account a = srv.auth(r.p("userid"), r.p("userpwd"));
		if (a == null)
			return code(-100);
		List<String> ids = r.all(groups ? "groupId" : "contactId");
		if (ids.isEmpty())
			return code(-2);
		for (String id : ids) {
			String key = groups ? id.trim() : local(id);
			if (add)
				(groups ? a.commonGroups : a.commonContacts).add(key);
			else
				(groups ? a.commonGroups : a.commonContacts).remove(key);
		}
		return ok();
	}
}
