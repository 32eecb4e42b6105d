/*
 * Stand-in for the document sync actions (scanfile.label*, scanfile.doc*) of the maker's HTTP XML
 * API.
 */
package stubserver;

import static stubserver.ConsumerApi.fail;
import static stubserver.ConsumerApi.ok;
import static stubserver.HttpApi.tag;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ConsumerApi.Doc;
import stubserver.HttpApi.Req;

/**
 * Stand-in for the document sync part of the maker's HTTP XML API (the app's SrvDocSyncAPI), on
 * the state of StubServer. The caller is named by its namecard account and the upper-case MD5 of
 * its password (loginid, password; wrong -100). Answers are wrapped in &lt;root&gt;; names,
 * titles, contents, notes and character lists travel Base64 encoded.
 *
 * <pre>
 * scanfile.labelStart   synctime -> synctype (1: full sync, the device is new), sessionid
 * scanfile.labelSync    sessionid labels/label(labelStatus N/U/D, cid, sid, labelName, lastmodifytime)
 *                       -> the uploaded labels (U or D, with cid and sid), then the labels others
 *                       changed since synctime (N without cid when the device lacks them)
 * scanfile.labelMapping sessionid mapping(cid, sid)... -> synctime (the next labelStart's)
 * scanfile.docStart     sessionid synctime page (from 1) -> totalCount, final, the doc elements
 *                       others changed since synctime (cid when the device has them)
 * scanfile.docUpload    sessionid doc(status, cid, sid, ... filename image srcimagename srcimage)
 *                       -> mapping(cid, sid, lastmodifytime)
 * scanfile.docFinish    sessionid -> synctime (the next docStart's)
 * </pre>
 *
 * A device is known by the label sync time it was last given (none, or one this server never
 * gave: a new device, full sync). Each device has its own client ids (cid) for the account's labels
 * and documents (server ids, sid), learnt from what it uploads and from labelMapping; a device is
 * not sent back its own changes. Documents live in ConsumerApi's store, where the subordinate
 * document actions read them. Uploaded images are served at /scanfile/doc/&lt;filepath&gt;.
 */
final class DocSyncApi {
	/** where uploaded images are kept among the server's files, and the URL path they are served at */
	private static final String DIR = "scanfile/doc/";
	private static final int PAGE_SIZE = 20;

	/** One device of a namecard account. */
	static final class Device {
		/** sid -> this device's cid, for labels and documents */
		final Map<String, String> labelCids = new HashMap<>(), docCids = new HashMap<>();

		String sidOf(Map<String, String> cids, String cid) {
			for (Map.Entry<String, String> e : cids.entrySet())
				if (e.getValue().equals(cid))
					return e.getKey();
			return null;
		}
	}

	static final class Label {
		final String sid;
		String name;
		boolean deleted;
		long modified;
		Device by;

		Label(String sid) {
			this.sid = sid;
		}
	}

	/** What the sync keeps of a document beyond ConsumerApi's Doc. */
	static final class Synced {
		final Doc doc;
		boolean deleted;
		long modified, added;
		Device by;
		String cgid = "", r3 = "", r5 = "", ocrrect = "", srcName = "", srcImage = "";
		int isrecognized = 1, ocrlanguage, mark;
		List<String> labels = new ArrayList<>();

		Synced(Doc doc) {
			this.doc = doc;
		}
	}

	/** The sync state of one namecard account. */
	static final class Book {
		/** label sync time given -> the device given it */
		final Map<Long, Device> devices = new HashMap<>();
		final Map<String, Label> labels = new LinkedHashMap<>();
		final Map<String, Synced> docs = new LinkedHashMap<>();
	}

	static final class Session {
		final String owner;
		final Device device;
		final long labelSince;
		long labelTime, docTime;
		/** the documents docStart pages through */
		List<Synced> changed;

		Session(String owner, Device device, long labelSince) {
			this.owner = owner;
			this.device = device;
			this.labelSince = labelSince;
		}
	}

	private final StubServer srv;
	private final ConsumerApi store;
	/** Guarded by srv, as every action runs under its lock. */
	private final Map<String, Book> books = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private long lastTime;
	private int nextLabel = 1;

	private DocSyncApi(StubServer srv, ConsumerApi store) {
		this.srv = srv;
		this.store = store;
	}

	static void register(StubServer srv, ConsumerApi store) {
		new DocSyncApi(srv, store).actions(srv.http);
	}

	// ---- helpers ----

	/** A server time, later than every one given before. */
	private long tick() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	private String login(Req r) {
		String id = r.p("loginid");
		String pwd = srv.namecards.get(id);
		return pwd != null && StubServer.md5(pwd).equalsIgnoreCase(r.p("password")) ? id : null;
	}

	private Session session(Req r) {
		String me = login(r);
		Session s = sessions.get(r.p("sessionid"));
		return s != null && s.owner.equals(me) ? s : null;
	}

	/** The raw (still escaped) insides of the elements named tag. */
	private static List<String> raws(String body, String tag) {
		List<String> l = new ArrayList<>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
		while (m.find())
			l.add(m.group(1));
		return l;
	}

	private static String decode(String b64) {
		return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
	}

	private static String encode(String s) {
		return Base64.getEncoder().encodeToString((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
	}

	private static long number(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private String labelXml(String status, String cid, Label l) {
		return "<label>" + tag("labelStatus", status) + (cid == null ? "" : tag("cid", cid)) + tag("sid", l.sid)
				+ tag("labelName", encode(l.name)) + tag("lastmodifytime", l.modified) + "</label>";
	}

	private String docXml(Book book, Device device, Synced s) {
		Doc d = s.doc;
		String cid = device.docCids.get(String.valueOf(d.id));
		StringBuilder b = new StringBuilder("<doc>").append(tag("status", s.deleted ? "D" : cid == null ? "N" : "U"));
		if (cid != null)
			b.append(tag("cid", cid));
		b.append(tag("sid", d.id)).append(tag("lastmodifytime", s.modified));
		if (s.deleted)
			return b.append("</doc>").toString();
		StringBuilder labelIds = new StringBuilder();
		for (String sid : s.labels) {
			Label l = book.labels.get(sid);
			String labelCid = device.labelCids.get(sid);
			if (l != null && !l.deleted && labelCid != null)
				labelIds.append(labelIds.length() == 0 ? "" : ",").append(labelCid);
		}
		b.append(tag("cgid", s.cgid));
		if (!d.image.isEmpty())
			b.append(tag("filepath", d.image.substring(DIR.length()))).append(tag("filename", d.imageName));
		if (!s.srcImage.isEmpty())
			b.append(tag("srcimagepath", s.srcImage.substring(DIR.length()))).append(tag("srcimagename", s.srcName));
		b.append(tag("filetitle", encode(d.title))).append(tag("ocrrect", s.ocrrect))
				.append(tag("isrecognized", s.isrecognized)).append(tag("ocrlanguage", s.ocrlanguage));
		if (!s.r3.isEmpty())
			b.append(tag("r3", s.r3));
		return b.append(tag("r5", s.r5)).append(tag("r6", encode(d.content))).append(tag("memo", encode(d.note)))
				.append(tag("mark", s.mark)).append(tag("addtime", s.added)).append(tag("labelIds", labelIds))
				.append("</doc>").toString();
	}

	/** Writes the names of a document's labels into its Doc, as the subordinate document actions show them. */
	private static void storeLabelNames(Book book, Synced d) {
		List<String> names = new ArrayList<>();
		for (String sid : d.labels)
			if (!book.labels.get(sid).deleted)
				names.add(book.labels.get(sid).name);
		d.doc.labels = String.join(",", names);
	}

	/** Keeps an uploaded image (Base64) and gives its place among the server's files. */
	private String storeImage(String b64) {
		String path = DIR + UUID.randomUUID();
		srv.files.put(path, Base64.getMimeDecoder().decode(b64));
		return path;
	}

	// ---- actions ----

	private void actions(HttpApi http) {
		http.on("scanfile.labelStart", r -> {
			String me = login(r);
			if (me == null)
				return fail(-100);
			Book book = books.computeIfAbsent(me, k -> new Book());
			long since = number(r.p("synctime"), 0);
			Device device = book.devices.get(since);
			boolean full = device == null;
			if (full) {
				device = new Device();
				since = 0;
			}
			String id = UUID.randomUUID().toString();
			sessions.put(id, new Session(me, device, since));
			return ok(tag("synctype", full ? 1 : 0) + tag("sessionid", id));
		});
		http.on("scanfile.labelSync", r -> {
			Session s = session(r);
			if (s == null)
				return fail(-100);
			Book book = books.get(s.owner);
			StringBuilder b = new StringBuilder();
			List<Label> uploaded = new ArrayList<>();
			for (String raw : raws(r.body, "label")) {
				Req in = new Req(raw);
				String cid = in.p("cid"), sid = in.p("sid");
				Label l = book.labels.get(sid);
				if (l == null)
					l = book.labels.get(s.device.sidOf(s.device.labelCids, cid));
				boolean delete = "D".equals(in.p("labelStatus"));
				if (l == null && delete)
					continue;
				if (l == null) {
					l = new Label(String.valueOf(nextLabel++));
					book.labels.put(l.sid, l);
				}
				String name = decode(in.p("labelName"));
				if (l.deleted != delete || !name.equals(l.name)) {
					l.name = name;
					l.deleted = delete;
					l.modified = tick();
					l.by = s.device;
				}
				s.device.labelCids.put(l.sid, cid);
				uploaded.add(l);
				b.append(labelXml(delete ? "D" : "U", cid, l));
			}
			for (Synced d : book.docs.values())
				storeLabelNames(book, d);
			for (Label l : book.labels.values()) {
				if (uploaded.contains(l) || l.by == s.device || l.modified <= s.labelSince)
					continue;
				String cid = s.device.labelCids.get(l.sid);
				if (!l.deleted)
					b.append(labelXml(cid == null ? "N" : "U", cid, l));
				else if (cid != null)
					b.append(labelXml("D", cid, l));
			}
			s.labelTime = tick();
			return ok(b);
		});
		http.on("scanfile.labelMapping", r -> {
			Session s = session(r);
			if (s == null)
				return fail(-100);
			Book book = books.get(s.owner);
			for (String raw : raws(r.body, "mapping")) {
				Req in = new Req(raw);
				if (book.labels.containsKey(in.p("sid")) && !in.p("cid").isEmpty())
					s.device.labelCids.put(in.p("sid"), in.p("cid"));
			}
			book.devices.put(s.labelTime, s.device);
			return ok(tag("synctime", s.labelTime));
		});
		http.on("scanfile.docStart", r -> {
			Session s = session(r);
			if (s == null)
				return fail(-100);
			Book book = books.get(s.owner);
			if (s.changed == null) {
				long since = number(r.p("synctime"), 0);
				s.changed = new ArrayList<>();
				for (Synced d : book.docs.values())
					if (d.by != s.device && d.modified > since
							&& (!d.deleted || s.device.docCids.containsKey(String.valueOf(d.doc.id))))
						s.changed.add(d);
				s.docTime = tick();
			}
			int page = (int) Math.max(1, number(r.p("page"), 1));
			int from = Math.min(s.changed.size(), (page - 1) * PAGE_SIZE),
					to = Math.min(s.changed.size(), from + PAGE_SIZE);
			StringBuilder b = new StringBuilder(tag("totalCount", s.changed.size()))
					.append(tag("final", to == s.changed.size() ? 1 : 0));
			for (Synced d : s.changed.subList(from, to))
				b.append(docXml(book, s.device, d));
			return ok(b);
		});
		http.on("scanfile.docUpload", r -> {
			Session s = session(r);
			if (s == null)
				return fail(-100);
			Book book = books.get(s.owner);
			List<String> docs = raws(r.body, "doc");
			if (docs.isEmpty())
				return fail(-2);
			Req in = new Req(docs.get(0));
			String cid = in.p("cid");
			Synced d = book.docs.get(in.p("sid"));
			if (d == null)
				d = book.docs.get(s.device.sidOf(s.device.docCids, cid));
			boolean delete = "D".equals(in.p("status"));
			if (d == null && delete)
				return ok("<mapping>" + tag("cid", cid) + tag("sid", in.p("sid")) + tag("lastmodifytime", tick())
						+ "</mapping>");
			if (d == null) {
				d = new Synced(store.newDoc(s.owner));
				book.docs.put(String.valueOf(d.doc.id), d);
				d.added = number(in.p("addtime"), System.currentTimeMillis());
				d.doc.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(d.added));
			}
			d.modified = tick();
			d.by = s.device;
			d.doc.updated = String.valueOf(d.modified);
			s.device.docCids.put(String.valueOf(d.doc.id), cid);
			if (delete) {
				d.deleted = true;
				store.docs.remove(d.doc);
			} else {
				d.doc.title = decode(in.p("filetitle"));
				d.doc.content = decode(in.p("r6"));
				d.doc.note = decode(in.p("memo"));
				d.cgid = in.p("cgid");
				d.r3 = in.p("r3");
				d.r5 = in.p("r5");
				d.ocrrect = in.p("ocrrect");
				d.isrecognized = (int) number(in.p("isrecognized"), 1);
				d.ocrlanguage = (int) number(in.p("ocrlanguage"), 0);
				d.mark = (int) number(in.p("mark"), 0);
				d.labels.clear();
				for (String labelCid : in.p("labelIds").split(",")) {
					Label l = book.labels.get(s.device.sidOf(s.device.labelCids, labelCid.trim()));
					if (l != null && !l.deleted)
						d.labels.add(l.sid);
				}
				storeLabelNames(book, d);
				if (!in.p("image").isEmpty()) {
					d.doc.image = storeImage(in.p("image"));
					d.doc.icon = d.doc.image;
					d.doc.imageName = in.p("filename");
				}
				if (!in.p("srcimage").isEmpty()) {
					d.srcImage = storeImage(in.p("srcimage"));
					d.srcName = in.p("srcimagename");
				}
			}
			return ok("<mapping>" + tag("cid", cid) + tag("sid", d.doc.id) + tag("lastmodifytime", d.modified)
					+ "</mapping>");
		});
		http.on("scanfile.docFinish", r -> {
			Session s = session(r);
			if (s == null)
				return fail(-100);
			sessions.remove(r.p("sessionid"));
			return ok(tag("synctime", s.docTime));
		});
	}
}
