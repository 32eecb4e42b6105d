/*
 * Stand-in for the customer, label, subordinate, permission and subordinate-document actions of
 * the maker's HTTP XML API.
 */
package stubserver;

import static stubserver.HttpApi.code;
import static stubserver.HttpApi.number;
import static stubserver.HttpApi.tag;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.HttpApi.Req;
import stubserver.StubServer.Account;

/**
 * Stand-in for the customer (namecard contacts), label, subordinate, view-permission and
 * subordinate-document parts of the maker's HTTP XML API, on the state of StubServer. The caller
 * is named by its namecard (aipim) account and password (loginid, password; wrong password
 * -100). Customers, groups and labels belong to the namecard account; subordinates and
 * permissions need it bound to an enterprise account (else -11). Answers are wrapped in
 * &lt;root&gt;, which the app's pull parsers read as one document.
 *
 * <pre>
 * customer.customerList  isMySelf [startnum] [pagesize] -> contact elements (isMySelf true: the own card)
 * customer.addCustomer   customer(...) -> contactid     customer.updCustomer contactid customer(...)
 * customer.delCustomer   item/contactid...               customer.getUserByCustomer queryName -> username
 *                        (the enterprise accounts whose customers match, for the caller's own enterprise)
 * customer.groupList / addGroup groupname -> groupid / updGroup groupid groupname / delGroup groupid
 * customer.labelList / addLabel labelName -> labelId (-3 same name) / updLabel labelId labelName / delLabel labelId
 *                        (label names travel Base64 encoded, as they do in contacts)
 * contacts.employeeList  lastkey maxsize -> contacts of the caller's enterprise (userid = account)
 * contacts.subEmployeeList lastkey maxsize -> item(userid = namecard account, name) of the accounts
 *                        below the caller in the chain of superiors
 * contacts.subCustList   subuserid lastkey maxsize -> that subordinate's customers (or one who let the
 *                        caller see them, type 1; else -23)
 * permission.userList    userid type -> item(userid) accounts whose documents (type 0) or customers
 *                        (type 1) userid may see
 * permission.save        userid type users/item... -> nbcount (named users bound to no namecard
 *                        account, left out); -11 when userid is bound to none; -23 other enterprise
 * permission.underlingList type -> underlings/item(userid, name), authusers/item(userid, name)
 * scanfile.underlingDocList underlingid startnum pagesize -> doc elements, newest change first
 * scanfile.underlingDocInfo docid updatetime -> the doc when it changed since updatetime
 * </pre>
 *
 * A customer's image comes as raw bytes inside imageStr; they are kept as sent and served at
 * /upload/....
 * The documents are those the namecard accounts' devices synced (DocSyncApi writes them here).
 */
final class ConsumerApi {
	private static final String[] FIELDS = { "surname", "name", "livePho", "groupName", "department", "jobTitle",
			"fax", "im", "birthday", "remark" };
	/** busiAddress is read, the duplicate busAdd the app also sends is not */
	private static final String[] LISTS = { "mobile", "tel", "email", "company", "busiAddress", "web", "busiTel",
			"homeTel", "homeAddress", "postCode" };

	static final class Contact {
		final String id, owner;
		boolean mySelf;
		final Map<String, String> fields = new LinkedHashMap<>();
		final Map<String, List<String>> lists = new LinkedHashMap<>();
		final Set<String> labels = new LinkedHashSet<>();
		/** stored file of the card image, "" when none */
		String image = "";

		Contact(String id, String owner) {
			this.id = id;
			this.owner = owner;
		}

		String field(String name) {
			String v = fields.get(name);
			return v == null ? "" : v;
		}
	}

	/** A group or a label of one namecard account; label names are kept Base64 as they come. */
	static final class Named {
		final String id, owner;
		String name;

		Named(String id, String owner, String name) {
			this.id = id;
			this.owner = owner;
			this.name = name;
		}
	}

	static final class Doc {
		final long id;
		final String owner;
		String title, content, note, labels, created, imageName, image = "", icon = "";
		/** milliseconds since 1970, as text; the app shows such a time formatted */
		String updated;

		Doc(long id, String owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	private final StubServer srv;
	/** Guarded by srv, as every action runs under its lock. */
	private final Map<String, Contact> contacts = new LinkedHashMap<>();
	private final Map<String, Named> groups = new LinkedHashMap<>();
	private final Map<String, Named> labels = new LinkedHashMap<>();
	/** type + "|" + viewer account id -> account ids whose data the viewer may see */
	private final Map<String, Set<String>> permissions = new LinkedHashMap<>();
	final List<Doc> docs = new ArrayList<>();
	private int nextId = 1;

	private ConsumerApi(StubServer srv) {
		this.srv = srv;
	}

	/** Registers the actions; the document sync (DocSyncApi) writes to the returned store. */
	static ConsumerApi register(StubServer srv) {
		ConsumerApi api = new ConsumerApi(srv);
		api.actions(srv.http);
		return api;
	}

	/** A new document of a namecard account in the store; its fields are the caller's to fill. */
	Doc newDoc(String owner) {
		Doc d = new Doc(nextId++, owner);
		docs.add(d);
		return d;
	}

	// ---- helpers ----

	/** The caller's namecard account, or null when the password is wrong. */
	private String login(Req r) {
		return srv.isNamecard(r, "loginid", "password") ? r.p("loginid") : null;
	}

	static String ok(CharSequence data) {
		return "<root><status>OK</status>" + data + "</root>";
	}

	static String fail(int code) {
		return "<root>" + code(code) + "</root>";
	}

	/** The raw (still escaped) inside of the first element named tag, "" when absent. */
	private static String raw(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? m.group(1) : "";
	}

	/** The raw bytes inside the element named tag (up to its last closing tag), none when absent. */
	private static byte[] rawBytes(byte[] body, String tag) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("<" + tag + ">"), end = text.lastIndexOf("</" + tag + ">");
		return start < 0 || end < start ? new byte[0]
				: Arrays.copyOfRange(body, start + tag.length() + 2, end);
	}

	private static <T> List<T> page(List<T> all, int start, int size) {
		start = Math.max(0, Math.min(start, all.size()));
		int end = size > 0 ? Math.min(all.size(), start + size) : all.size();
		return new ArrayList<>(all.subList(start, end));
	}

	private String url(String file) {
		return file.isEmpty() ? "" : "http://" + StubServer.HOST + ":" + srv.httpPort() + "/" + file;
	}

	private List<Account> subordinates(Account me) {
		List<Account> l = new ArrayList<>();
		for (Account a : srv.accounts.values())
			if (!a.aipimId.isEmpty() && srv.isBelow(a, me))
				l.add(a);
		return l;
	}

	private Set<String> permitted(String type, Account viewer) {
		return permissions.computeIfAbsent(type + "|" + viewer.id, k -> new LinkedHashSet<>());
	}

	/** Whether me may see the data (type 0 documents, 1 customers) of the namecard account owner. */
	private boolean maySee(Account me, String owner, String type) {
		Account a = srv.boundTo(owner);
		return a != null && (srv.isBelow(a, me) || permitted(type, me).contains(a.id));
	}

	private String contactXml(Contact c) {
		StringBuilder b = new StringBuilder("<contact>").append(tag("contactid", c.id));
		for (String f : FIELDS)
			b.append(tag(f, c.field(f)));
		for (String l : LISTS) {
			b.append('<').append(l).append('>');
			for (String v : c.lists.getOrDefault(l, new ArrayList<>()))
				b.append(tag("v", v));
			b.append("</").append(l).append('>');
		}
		b.append(tag("imageUrl", url(c.image))).append("<labels>");
		for (String id : c.labels) {
			Named label = labels.get(id);
			if (label != null)
				b.append("<label>").append(tag("labelId", id)).append(tag("labelName", label.name)).append("</label>");
		}
		return b.append("</labels></contact>").toString();
	}

	/** Fills a contact from the customer element of an add or update. */
	private void fill(Contact c, Req r, boolean image) {
		String customer = raw(r.body, "customer");
		Req in = new Req(customer);
		for (String f : FIELDS)
			c.fields.put(f, in.p(f));
		for (String l : LISTS) {
			List<String> values = new ArrayList<>();
			for (String v : new Req(raw(customer, l)).all("v"))
				if (!v.trim().isEmpty())
					values.add(v.trim());
			c.lists.put(l, values);
		}
		c.labels.clear();
		for (String id : in.p("labelIds").split(","))
			if (labels.containsKey(id.trim()) && labels.get(id.trim()).owner.equals(c.owner))
				c.labels.add(id.trim());
		if (image) {
			byte[] bytes = rawBytes(r.bytes, "imageStr");
			c.image = bytes.length == 0 ? "" : srv.storeFile(bytes);
		}
	}

	private String docXml(Doc d) {
		return "<doc>" + tag("docid", d.id) + tag("title", d.title) + tag("content", d.content) + tag("note", d.note)
				+ tag("createtime", d.created) + tag("updatetime", d.updated) + tag("imagename", d.imageName)
				+ tag("imageurl", url(d.image)) + tag("iconurl", url(d.icon)) + tag("labels", d.labels) + "</doc>";
	}

	/** Adds an action for a caller whose namecard account is bound to an enterprise account (else -100 or -11). */
	private void onBound(HttpApi http, String action, BiFunction<Req, Account, String> run) {
		http.onBound(action, "loginid", "password", ConsumerApi::fail, run);
	}

	// ---- actions ----

	private void actions(HttpApi http) {
		customers(http);
		groupsAndLabels(http);
		subordinates(http);
		permissions(http);
		documents(http);
	}

	private void customers(HttpApi http) {
		http.on("customer.customerList", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			boolean mySelf = "true".equals(r.p("isMySelf"));
			List<Contact> mine = new ArrayList<>();
			for (Contact c : contacts.values())
				if (c.owner.equals(me) && c.mySelf == mySelf)
					mine.add(c);
			StringBuilder b = new StringBuilder("<data>");
			for (Contact c : page(mine, number(r.p("startnum"), 0), number(r.p("pagesize"), 0)))
				b.append(contactXml(c));
			return ok(b.append("</data>"));
		});
		http.on("customer.addCustomer", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			Contact c = new Contact(String.valueOf(nextId++), me);
			c.mySelf = "true".equals(new Req(raw(r.body, "customer")).p("isMySelf"));
			if (c.mySelf)
				contacts.values().removeIf(o -> o.owner.equals(me) && o.mySelf);
			fill(c, r, true);
			contacts.put(c.id, c);
			return ok(tag("contactid", c.id));
		});
		http.on("customer.updCustomer", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			Contact c = contacts.get(r.p("contactid"));
			if (c == null)
				return fail(-1);
			if (!c.owner.equals(me))
				return fail(-23);
			fill(c, r, "true".equals(r.p("updImage")));
			return ok("");
		});
		http.on("customer.delCustomer", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			for (String id : r.all("contactid")) {
				Contact c = contacts.get(id.trim());
				if (c != null && c.owner.equals(me))
					contacts.remove(c.id);
			}
			return ok("");
		});
		http.on("customer.getUserByCustomer", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			Account self = srv.boundTo(me);
			String q = r.p("queryName");
			Set<String> users = new LinkedHashSet<>();
			if (!q.isEmpty())
				for (Contact c : contacts.values()) {
					Account owner = srv.boundTo(c.owner);
					if (c.mySelf || owner == null || self == null || owner.ent == null || !owner.ent.equals(self.ent))
						continue;
					boolean match = c.field("name").contains(q);
					for (String l : new String[] { "mobile", "tel", "email" })
						for (String v : c.lists.getOrDefault(l, new ArrayList<>()))
							match |= v.contains(q);
					if (match)
						users.add(owner.id);
				}
			StringBuilder b = new StringBuilder("<data>");
			for (String u : users)
				b.append("<item>").append(tag("username", u)).append("</item>");
			return ok(b.append("</data>"));
		});
	}

	/** What a rename (name) or deletion (null) of a group or label does to the owner's customers. */
	private interface Renamed {
		void apply(String owner, Named n, String name);
	}

	private void groupsAndLabels(HttpApi http) {
		named(http, "Group", groups, "groupid", "groupname", (me, g, name) -> {
			for (Contact c : contacts.values())
				if (c.owner.equals(me) && c.field("groupName").equals(g.name))
					c.fields.put("groupName", name == null ? "" : name);
		});
		named(http, "Label", labels, "labelId", "labelName", (me, l, name) -> {
			if (name == null)
				for (Contact c : contacts.values())
					c.labels.remove(l.id);
		});
	}

	/** customer.&lt;kind&gt;List, add&lt;Kind&gt;, upd&lt;Kind&gt; and del&lt;Kind&gt; on the groups or labels in all. */
	private void named(HttpApi http, String kind, Map<String, Named> all, String idTag, String nameTag, Renamed renamed) {
		http.on("customer." + kind.toLowerCase(Locale.ROOT) + "List", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			StringBuilder b = new StringBuilder("<data>");
			for (Named n : all.values())
				if (n.owner.equals(me))
					b.append("<item>").append(tag(idTag, n.id)).append(tag(nameTag, n.name)).append("</item>");
			return ok(b.append("</data>"));
		});
		http.on("customer.add" + kind, r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			String name = r.p(nameTag);
			if (name.isEmpty())
				return fail(-2);
			for (Named n : all.values())
				if (n.owner.equals(me) && n.name.equals(name))
					return fail(-3);
			Named n = new Named(String.valueOf(nextId++), me, name);
			all.put(n.id, n);
			return ok(tag(idTag, n.id));
		});
		for (boolean delete : new boolean[] { false, true })
			http.on("customer." + (delete ? "del" : "upd") + kind, r -> {
				String me = login(r);
				if (me == null)
					return fail(-100);
				Named n = all.get(r.p(idTag));
				if (n == null || !n.owner.equals(me))
					return fail(-1);
				String name = delete ? null : r.p(nameTag);
				if (name != null && name.isEmpty())
					return fail(-2);
				renamed.apply(me, n, name);
				if (delete)
					all.remove(n.id);
				else
					n.name = name;
				return ok("");
			});
	}

	private void subordinates(HttpApi http) {
		onBound(http, "contacts.employeeList", (r, self) -> {
			List<Account> members = new ArrayList<>();
			for (Account a : srv.accounts.values())
				if (self.ent != null ? self.ent.equals(a.ent) : a == self)
					members.add(a);
			StringBuilder b = new StringBuilder("<data>");
			for (Account a : page(members, number(r.p("lastkey"), 0), number(r.p("maxsize"), 0))) {
				b.append("<contact>").append(tag("userid", a.id)).append(tag("name", a.name))
						.append(tag("department", a.department)).append(tag("jobTitle", a.position)).append("<email>");
				if (!a.email.isEmpty())
					b.append(tag("v", a.email));
				b.append("</email>").append("</contact>");
			}
			return ok(b.append("</data>"));
		});
		onBound(http, "contacts.subEmployeeList", (r, self) -> {
			StringBuilder b = new StringBuilder("<data>");
			for (Account a : page(subordinates(self), number(r.p("lastkey"), 0), number(r.p("maxsize"), 0)))
				b.append("<item>").append(tag("userid", a.aipimId)).append(tag("name", a.name)).append("</item>");
			return ok(b.append("</data>"));
		});
		onBound(http, "contacts.subCustList", (r, self) -> {
			String sub = r.p("subuserid");
			if (!maySee(self, sub, "1"))
				return fail(-23);
			List<Contact> theirs = new ArrayList<>();
			for (Contact c : contacts.values())
				if (c.owner.equals(sub) && !c.mySelf)
					theirs.add(c);
			StringBuilder b = new StringBuilder("<data>");
			for (Contact c : page(theirs, number(r.p("lastkey"), 0), number(r.p("maxsize"), 0)))
				b.append(contactXml(c));
			return ok(b.append("</data>"));
		});
	}

	private void permissions(HttpApi http) {
		onBound(http, "permission.userList", (r, self) -> {
			Account viewer = srv.member(self.ent, r.p("userid"));
			if (viewer == null)
				return fail(-21);
			StringBuilder b = new StringBuilder("<data>");
			for (String id : permitted(r.p("type"), viewer))
				b.append("<item>").append(tag("userid", id)).append("</item>");
			return ok(b.append("</data>"));
		});
		onBound(http, "permission.save", (r, self) -> {
			Account viewer = srv.member(self.ent, r.p("userid"));
			if (viewer == null)
				return fail(-21);
			if (self.ent == null || !self.ent.equals(viewer.ent))
				return fail(-23);
			if (viewer.aipimId.isEmpty())
				return fail(-11);
			Set<String> allowed = new LinkedHashSet<>();
			int notBound = 0;
			for (String user : new Req(raw(r.body, "users")).all("item")) {
				Account a = srv.member(self.ent, user);
				if (a == null || a.aipimId.isEmpty() || !self.ent.equals(a.ent))
					notBound++;
				else if (a != viewer)
					allowed.add(a.id);
			}
			Set<String> set = permitted(r.p("type"), viewer);
			set.clear();
			set.addAll(allowed);
			return ok(tag("nbcount", notBound));
		});
		onBound(http, "permission.underlingList", (r, self) -> {
			List<Account> subs = subordinates(self);
			StringBuilder b = new StringBuilder("<underlings>");
			for (Account a : subs)
				b.append("<item>").append(tag("userid", a.aipimId)).append(tag("name", a.name)).append("</item>");
			b.append("</underlings><authusers>");
			for (String id : permitted(r.p("type"), self)) {
				Account a = srv.accounts.get(id);
				if (a != null && !a.aipimId.isEmpty() && !subs.contains(a))
					b.append("<item>").append(tag("userid", a.aipimId)).append(tag("name", a.name)).append("</item>");
			}
			return ok(b.append("</authusers>"));
		});
	}

	private void documents(HttpApi http) {
		onBound(http, "scanfile.underlingDocList", (r, self) -> {
			String owner = r.p("underlingid");
			if (!maySee(self, owner, "0"))
				return fail(-23);
			List<Doc> theirs = new ArrayList<>();
			for (Doc d : docs)
				if (d.owner.equals(owner))
					theirs.add(d);
			theirs.sort(Comparator.comparingLong((Doc d) -> Long.parseLong(d.updated)).thenComparingLong(d -> d.id).reversed());
			StringBuilder b = new StringBuilder("<data>");
			for (Doc d : page(theirs, number(r.p("startnum"), 0), number(r.p("pagesize"), 0)))
				b.append(docXml(d));
			return ok(b.append("</data>"));
		});
		onBound(http, "scanfile.underlingDocInfo", (r, self) -> {
			for (Doc d : docs)
				if (String.valueOf(d.id).equals(r.p("docid"))) {
					if (!maySee(self, d.owner, "0"))
						return fail(-23);
					return ok(d.updated.equals(r.p("updatetime")) ? "" : docXml(d));
				}
			return fail(-1);
		});
	}
}
