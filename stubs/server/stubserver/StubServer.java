/*
 * Stand-in for the maker's IM server (XMPP, HTTP XML API, FTP), which can't be had; starts the
 * parts and holds their state.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the maker's IM server, which can't be had: its XMPP server (the app speaks to it
 * with Smack 3.2.1) and its HTTP XML API on "tomcat_port" (enterprise accounts, bindings, chat
 * rooms, groups, common contacts, push lists, file upload), plus the namecard login the app asks
 * of the namecard service, and its FTP server for chat attachments (Ftp). They run in-process on
 * free 127.0.0.1 ports and share the state kept here in memory.
 *
 * <pre>
 * StubServer server = StubServer.start();            // domain "im.example"
 * server.xmppPort(); server.httpPort(); server.ftpPort(); server.domain();
 * server.addAccount("alice", "pw");                  // or register through ent.reg / ent.addList
 * server.lastSmsCode("13800000000");                 // code "sent" by ent.GenrateValidateNum
 * server.stop();
 * </pre>
 *
 * Enterprise accounts are named user#ent (ent = the administrator's mobile number, so the
 * administrator is ent#ent); that name is the XMPP local part. JIDs are routed by local part, so
 * any spelling of the domain reaches the same account.
 */
public final class StubServer {
	public static final String DEFAULT_DOMAIN = "im.example";
	static final String HOST = "127.0.0.1";

	final String domain;
	final Xmpp xmpp;
	final HttpApi http;
	final Ftp ftp;
	final SecureRandom random = new SecureRandom();

	// Everything below is guarded by this StubServer.
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Ent> ents = new LinkedHashMap<>();
	/** namecard (aipim) account -> password */
	final Map<String, String> namecards = new HashMap<>();
	/** mobile -> last validation code of ent.GenrateValidateNum */
	final Map<String, String> smsCodes = new HashMap<>();
	/** mobile number or e-mail address -> text of the last SMS or mail the server "sent" there */
	final Map<String, String> sent = new HashMap<>();
	/** owner -> contact -> roster item */
	final Map<String, Map<String, Item>> rosters = new HashMap<>();
	/** user -> raw vCard element */
	final Map<String, String> vcards = new HashMap<>();
	final Map<String, List<Pending>> offline = new HashMap<>();
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final Map<Integer, Group> groups = new LinkedHashMap<>();
	int nextGroupId = 1;
	/** user -> push notices (sender, content) waiting for push.messageList */
	final Map<String, List<String[]>> pushes = new HashMap<>();
	final Map<String, String> chatTimes = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();

	static final class Account {
		final String id;
		String pwd, name = "", email = "", ent, parent, aipimId = "", department = "", position = "";
		final Set<String> commonContacts = new LinkedHashSet<>(), commonGroups = new LinkedHashSet<>();

		Account(String id, String pwd) {
			this.id = id;
			this.pwd = pwd;
		}

		/** The user id without the enterprise part. */
		String user() {
			int i = id.indexOf('#');
			return i < 0 ? id : id.substring(0, i);
		}
	}

	static final class Ent {
		final String id, name, email;

		Ent(String id, String name, String email) {
			this.id = id;
			this.name = name;
			this.email = email;
		}

		String admin() {
			return id + "#" + id;
		}
	}

	static final class Item {
		final String contact;
		String name, sub = "none", ask;
		List<String> groups = new ArrayList<>();

		Item(String contact) {
			this.contact = contact;
		}
	}

	static final class Room {
		final String name;
		String naturalName, owner;
		final Set<String> members = new LinkedHashSet<>();
		final Map<String, Xmpp.Session> occupants = new LinkedHashMap<>();

		Room(String name, String naturalName, String owner) {
			this.name = name;
			this.naturalName = naturalName;
			this.owner = owner;
		}

		boolean isMember(String user) {
			return user.equals(owner) || members.contains(user);
		}

		String nickOf(Xmpp.Session s) {
			for (Map.Entry<String, Xmpp.Session> e : occupants.entrySet())
				if (e.getValue() == s)
					return e.getKey();
			return null;
		}
	}

	static final class Group {
		final int id;
		String name;
		final String owner;
		final Set<String> members = new LinkedHashSet<>();

		Group(int id, String name, String owner) {
			this.id = id;
			this.name = name;
			this.owner = owner;
		}
	}

	/** A stanza kept for an offline user; to == null keeps the stanza's own, group sets the session's. */
	static final class Pending {
		final Xml.El el;
		final String from, to;
		final boolean group;

		Pending(Xml.El el, String from, String to, boolean group) {
			this.el = el;
			this.from = from;
			this.to = to;
			this.group = group;
		}
	}

	private StubServer(String domain) throws IOException {
		this.domain = domain;
		this.xmpp = new Xmpp(this);
		this.http = new HttpApi(this);
		this.ftp = new Ftp();
	}

	public static StubServer start() throws IOException {
		return start(DEFAULT_DOMAIN);
	}

	public static StubServer start(String domain) throws IOException {
		StubServer s = new StubServer(domain);
		ApprovalApi.register(s);
		ScheduleApi.register(s);
		AttendanceApi.register(s);
		DocSyncApi.register(s, ConsumerApi.register(s));
		SysApi.register(s);
		return s;
	}

	public void stop() {
		http.stop();
		xmpp.stop();
		ftp.stop();
	}

	public String host() {
		return HOST;
	}

	public int xmppPort() {
		return xmpp.port();
	}

	public int httpPort() {
		return http.port();
	}

	public int ftpPort() {
		return ftp.port();
	}

	public String domain() {
		return domain;
	}

	/** Adds an XMPP account outside any enterprise. */
	public synchronized void addAccount(String user, String password) {
		accounts.put(user, new Account(user, password));
	}

	/** The validation code ent.GenrateValidateNum last "texted" to this mobile number. */
	public synchronized String lastSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The last SMS or mail text "sent" to a mobile number or e-mail address (codes, new passwords). */
	public synchronized String lastSent(String address) {
		return sent.get(address);
	}

	/** Adds an account of the namecard service (checked by namecard.login and bind.bind). */
	public synchronized void addNamecardAccount(String id, String password) {
		namecards.put(id, password);
	}

	// ---- shared helpers ----

	static String local(String jid) {
		if (jid == null)
			return "";
		jid = jid.trim();
		int slash = jid.indexOf('/');
		if (slash >= 0)
			jid = jid.substring(0, slash);
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	String bare(String user) {
		return user + "@" + domain;
	}

	/** An account by id: exact, or for a plain user id its own enterprise first, then any. */
	Account account(String id) {
		id = local(id);
		Account a = accounts.get(id);
		if (a == null && id.indexOf('#') < 0) {
			a = accounts.get(id + "#" + id);
			for (Account b : accounts.values())
				if (a == null && b.id.startsWith(id + "#"))
					a = b;
		}
		return a;
	}

	Account auth(String id, String pwd) {
		Account a = account(id);
		return a != null && a.pwd.equals(pwd) ? a : null;
	}

	/** An enterprise's member by id, the enterprise added to a plain user id. */
	Account member(String ent, String id) {
		id = local(id);
		return accounts.get(id.indexOf('#') < 0 ? id + "#" + ent : id);
	}

	Account boundTo(String aipimId) {
		for (Account a : accounts.values())
			if (!aipimId.isEmpty() && aipimId.equals(a.aipimId))
				return a;
		return null;
	}

	/**
	 * The enterprise account bound to the namecard (aipim) account a request names in idTag, when
	 * pwdTag holds its password; else null, and namecardFailure tells why.
	 */
	Account namecardLogin(HttpApi.Req r, String idTag, String pwdTag) {
		return isNamecard(r, idTag, pwdTag) ? boundTo(r.p(idTag)) : null;
	}

	/** Why namecardLogin gave null: -11 when the password is right (no account is bound to it), else -100. */
	int namecardFailure(HttpApi.Req r, String idTag, String pwdTag) {
		return isNamecard(r, idTag, pwdTag) ? -11 : -100;
	}

	/** Whether a request names a namecard account in idTag and its password in pwdTag. */
	boolean isNamecard(HttpApi.Req r, String idTag, String pwdTag) {
		return r.p(pwdTag).equals(namecards.get(r.p(idTag)));
	}

	/** Whether a is below boss in the chain of superiors. */
	boolean isBelow(Account a, Account boss) {
		for (Account p = a.parent == null ? null : accounts.get(a.parent); p != null; p = p.parent == null ? null
				: accounts.get(p.parent))
			if (p == boss)
				return true;
		return false;
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(random.nextInt(10));
		return b.toString();
	}

	String storeFile(byte[] data) {
		String rel = "upload/" + UUID.randomUUID();
		synchronized (this) {
			files.put(rel, data);
		}
		return rel;
	}

	synchronized byte[] file(String rel) {
		return files.get(rel);
	}

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02X", x));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
