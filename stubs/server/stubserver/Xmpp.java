/*
 * Stand-in for the XMPP server of the maker's IM server, for Smack 3.2.1 clients.
 */
package stubserver;

import static stubserver.StubServer.local;
import static stubserver.Xml.attr;
import static stubserver.Xml.esc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Item;
import stubserver.StubServer.Pending;
import stubserver.StubServer.Room;

/**
 * Stand-in for the XMPP half of the maker's IM server (see StubServer): a plain-socket server for
 * Smack 3.2.1 clients. Stream without TLS, SASL PLAIN, bind and session; a second login of an
 * account ends the older session with a conflict stream error; roster get/set/push with
 * subscription handling; presence broadcast; chat and normal messages relayed as received (only
 * 'from' is set) and kept offline until the next initial presence; rooms at
 * room@conference.domain joined by presence, groupchat going to every occupant and room member;
 * vcard-temp; password change through jabber:iq:register; service-unavailable for other IQs.
 * All state changes run under the StubServer lock.
 */
final class Xmpp implements Runnable {
	private static final String ROSTER = "jabber:iq:roster";

	private final StubServer srv;
	private final ServerSocket listener;
	private final Set<Socket> sockets = new LinkedHashSet<>();
	/** bound sessions */
	private final List<Session> sessions = new ArrayList<>();
	private int ids;

	Xmpp(StubServer srv) throws IOException {
		this.srv = srv;
		this.listener = new ServerSocket(0, 50, InetAddress.getByName(StubServer.HOST));
		Thread t = new Thread(this, "stub-xmpp");
		t.setDaemon(true);
		t.start();
		Thread keepAlive = new Thread(this::keepAlive, "stub-xmpp-keepalive");
		keepAlive.setDaemon(true);
		keepAlive.start();
	}

	/**
	 * Whitespace keep-alives every second, as XMPP servers send them. Smack 3.2.1 can lose the
	 * wake-up of its writer thread on disconnect, so its closing tag never comes and its reader stays
	 * blocked in a read that disconnect waits for; the next keep-alive lets that read return.
	 */
	private void keepAlive() {
		while (!listener.isClosed()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			List<Session> all;
			synchronized (srv) {
				all = new ArrayList<>(sessions);
			}
			for (Session s : all)
				s.send(" ");
		}
	}

	int port() {
		return listener.getLocalPort();
	}

	void stop() {
		try {
			listener.close();
		} catch (IOException e) {
		}
		synchronized (sockets) {
			for (Socket s : sockets)
				try {
					s.close();
				} catch (IOException e) {
				}
		}
	}

	@Override
	public void run() {
		while (!listener.isClosed()) {
			Socket s;
			try {
				s = listener.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (sockets) {
				sockets.add(s);
			}
			try {
				Thread t = new Thread(new Session(s), "stub-xmpp-session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				try {
					s.close();
				} catch (IOException e2) {
				}
			}
		}
	}

	private String roomJid(String room) {
		return room + "@conference." + srv.domain;
	}

	private static boolean isRoom(String jid) {
		int at = jid.indexOf('@');
		return at > 0 && jid.startsWith("conference.", at + 1);
	}

	private static String resourceOf(String jid) {
		int slash = jid.indexOf('/');
		return slash < 0 ? null : jid.substring(slash + 1);
	}

	/** The sessions of a user that have sent available presence. */
	private List<Session> online(String user) {
		List<Session> l = new ArrayList<>();
		for (Session s : sessions)
			if (s.user.equals(user) && s.presence != null)
				l.add(s);
		return l;
	}

	// ---- roster ----

	private Map<String, Item> items(String user) {
		return srv.rosters.computeIfAbsent(user, k -> new LinkedHashMap<>());
	}

	private Item item(String owner, String contact) {
		return items(owner).computeIfAbsent(contact, Item::new);
	}

	private String itemXml(Item i, boolean removed) {
		StringBuilder b = new StringBuilder("<item");
		attr(b, "jid", srv.bare(i.contact));
		attr(b, "name", i.name);
		attr(b, "subscription", removed ? "remove" : i.sub);
		attr(b, "ask", removed ? null : i.ask);
		b.append('>');
		for (String g : i.groups)
			b.append("<group>").append(esc(g)).append("</group>");
		return b.append("</item>").toString();
	}

	private void push(String owner, Item i, boolean removed) {
		for (Session s : sessions)
			if (s.user.equals(owner))
				s.send("<iq type='set' id='push" + (++ids) + "' to='" + esc(s.jid()) + "'><query xmlns='" + ROSTER + "'>"
						+ itemXml(i, removed) + "</query></iq>");
	}

	private static boolean has(String sub, String dir) {
		return sub.equals(dir) || sub.equals("both");
	}

	private static String plus(String sub, String dir) {
		return has(sub, dir) ? sub : sub.equals("none") ? dir : "both";
	}

	private static String minus(String sub, String dir) {
		return sub.equals("both") ? (dir.equals("to") ? "from" : "to") : sub.equals(dir) ? "none" : sub;
	}

	/** Mutual contacts (used for enterprise members): subscription both, pushed, presence exchanged. */
	void befriend(String a, String b, String group) {
		link(a, b, group);
		link(b, a, group);
		for (Session s : online(a))
			for (Session t : online(b)) {
				t.send(s.presence.toXml(s.jid(), t.jid()));
				s.send(t.presence.toXml(t.jid(), s.jid()));
			}
	}

	private void link(String owner, String contact, String group) {
		Item i = item(owner, contact);
		StubServer.Account c = srv.accounts.get(contact);
		if (c != null && !c.name.isEmpty())
			i.name = c.name;
		if (group != null && !i.groups.contains(group))
			i.groups.add(group);
		i.sub = "both";
		i.ask = null;
		push(owner, i, false);
	}

	/** Takes a deleted account out of every roster. */
	void forget(String user) {
		for (Map.Entry<String, Map<String, Item>> e : srv.rosters.entrySet()) {
			Item i = e.getValue().remove(user);
			if (i != null)
				push(e.getKey(), i, true);
		}
		srv.rosters.remove(user);
		srv.offline.remove(user);
	}

	/** Sends a presence stanza to a user's online sessions, or keeps it until the next login. */
	private void route(String user, Xml.El el, String from) {
		List<Session> to = online(user);
		if (to.isEmpty())
			srv.offline.computeIfAbsent(user, k -> new ArrayList<>()).add(new Pending(el, from, srv.bare(user), false));
		for (Session s : to)
			s.send(el.toXml(from, srv.bare(user)));
	}

	private void subscription(String a, String b, String type, Xml.El el) {
		Map<String, Item> ra = items(a), rb = items(b);
		Item ia = ra.get(b), ib = rb.get(a);
		switch (type) {
		case "subscribe":
			ia = item(a, b);
			if (!has(ia.sub, "to")) {
				ia.ask = "subscribe";
				push(a, ia, false);
			}
			if (ib != null && has(ib.sub, "from")) {
				subscription(b, a, "subscribed", new Xml.El("presence"));
				return;
			}
			break;
		case "subscribed":
			ia = item(a, b);
			ia.sub = plus(ia.sub, "from");
			push(a, ia, false);
			ib = item(b, a);
			ib.sub = plus(ib.sub, "to");
			ib.ask = null;
			push(b, ib, false);
			break;
		case "unsubscribe":
		case "unsubscribed":
			boolean un = type.equals("unsubscribe");
			if (ia != null) {
				ia.sub = minus(ia.sub, un ? "to" : "from");
				if (un)
					ia.ask = null;
				push(a, ia, false);
			}
			if (ib != null) {
				ib.sub = minus(ib.sub, un ? "from" : "to");
				if (!un)
					ib.ask = null;
				push(b, ib, false);
			}
			break;
		}
		el.attrs.put("type", type);
		route(b, el, srv.bare(a));
		for (Session s : online(a))
			for (Session t : online(b))
				if (type.equals("subscribed"))
					t.send(s.presence.toXml(s.jid(), t.jid()));
				else if (type.equals("unsubscribed"))
					t.send("<presence type='unavailable'" + attr(new StringBuilder(), "from", s.jid()) + "/>");
	}

	// ---- rooms ----

	private String mucPresence(Room r, String nick, Session occupant, Session to, boolean gone) {
		String aff = occupant.user.equals(r.owner) ? "owner" : r.members.contains(occupant.user) ? "member" : "none";
		StringBuilder b = new StringBuilder("<presence");
		attr(b, "from", roomJid(r.name) + "/" + nick);
		attr(b, "to", to.jid());
		attr(b, "type", gone ? "unavailable" : null);
		b.append("><x xmlns='http://jabber.org/protocol/muc#user'><item");
		attr(b, "affiliation", aff);
		attr(b, "role", gone ? "none" : aff.equals("owner") ? "moderator" : "participant");
		attr(b, "jid", occupant.jid());
		b.append("/>");
		if (occupant == to)
			b.append("<status code='110'/>");
		return b.append("</x></presence>").toString();
	}

	private void leave(Room r, String nick) {
		Session gone = r.occupants.remove(nick);
		if (gone == null)
			return;
		gone.send(mucPresence(r, nick, gone, gone, true));
		for (Session o : r.occupants.values())
			o.send(mucPresence(r, nick, gone, o, true));
	}

	/** Empties a deleted room: every occupant is told it left. */
	void closeRoom(Room r) {
		for (String nick : new ArrayList<>(r.occupants.keySet()))
			leave(r, nick);
	}

	// ---- one client connection ----

	final class Session implements Runnable {
		private final Socket socket;
		private final Writer out;
		private final String streamId = "stub" + Integer.toHexString(System.identityHashCode(this));
		String user, resource;
		/** the last available presence, null until the session is available */
		Xml.El presence;
		private boolean closed;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		String jid() {
			return srv.bare(user) + "/" + resource;
		}

		synchronized void send(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		private void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (sockets) {
				sockets.remove(socket);
			}
		}

		@Override
		public void run() {
			try {
				Xml.StreamReader in = new Xml.StreamReader(
						new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (Xml.Tag t; (t = in.nextTag()) != null;) {
					if (t.name.equals("stream:stream")) {
						if (t.end)
							break;
						open();
					} else if (!t.end) {
						Xml.El el = in.element(t);
						synchronized (srv) {
							if (closed)
								break;
							try {
								handle(el);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} catch (IOException e) {
			} finally {
				synchronized (srv) {
					end();
				}
				send("</stream:stream>");
				close();
			}
		}

		private void open() {
			send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + streamId + "' from='" + esc(srv.domain)
					+ "' version='1.0'><stream:features>"
					+ (user == null ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
							: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
					+ "</stream:features>");
		}

		/** Leaves the server: out of the session list, rooms and contacts' view. */
		private void end() {
			if (closed)
				return;
			closed = true;
			if (resource == null)
				return;
			unavailable(new Xml.El("presence"));
			sessions.remove(this);
		}

		private void handle(Xml.El el) {
			if (user == null) {
				// Before authentication every stanza other than auth is dropped without a reply,
				// where a standard XMPP server would answer with a not-authorized error or close
				// the stream.
				if (el.name.equals("auth"))
					auth(el);
				return;
			}
			if (el.name.equals("iq"))
				iq(el);
			else if (resource != null && el.name.equals("message"))
				message(el);
			else if (resource != null && el.name.equals("presence"))
				presence(el);
		}

		private void auth(Xml.El el) {
			String[] p = null;
			try {
				if ("PLAIN".equals(el.attr("mechanism")))
					p = new String(Base64.getDecoder().decode(el.text.toString().trim()), StandardCharsets.UTF_8)
							.split("\0", -1);
			} catch (IllegalArgumentException e) {
			}
			StubServer.Account a = p != null && p.length == 3 ? srv.accounts.get(local(p[1])) : null;
			if (a == null || !a.pwd.equals(p[2])) {
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"
						+ (p == null ? "<invalid-mechanism/>" : "<not-authorized/>") + "</failure>");
				return;
			}
			user = a.id;
			send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		}

		private void reply(Xml.El iq, String inner) {
			StringBuilder b = new StringBuilder("<iq type='result'");
			attr(b, "id", iq.attr("id"));
			attr(b, "from", iq.attr("to"));
			attr(b, "to", resource == null ? null : jid());
			send(inner.isEmpty() ? b.append("/>").toString() : b.append('>').append(inner).append("</iq>").toString());
		}

		/** Bounces a stanza back with an error condition of RFC 3920. */
		private void error(Xml.El el, String condition, String type, int code) {
			StringBuilder b = new StringBuilder("<").append(el.name).append(" type='error'");
			attr(b, "id", el.attr("id"));
			attr(b, "from", el.attr("to"));
			attr(b, "to", jid());
			b.append('>').append(el.inner).append("<error code='").append(code).append("' type='").append(type)
					.append("'><").append(condition).append(" xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></")
					.append(el.name).append('>');
			send(b.toString());
		}

		private void iq(Xml.El el) {
			String type = el.attr("type");
			// Result and error IQs are dropped. Get and set IQs are answered here whatever their
			// 'to' names, so an IQ addressed to another user's JID is never forwarded to that
			// user, as a standard server would do.
			if (!"get".equals(type) && !"set".equals(type))
				return;
			Xml.El q = el.children.isEmpty() ? new Xml.El("") : el.children.get(0);
			String ns = String.valueOf(q.attr("xmlns"));
			if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind"))
				bind(el, q);
			else if (resource == null)
				error(el, "not-authorized", "auth", 401);
			else if (ns.equals("urn:ietf:params:xml:ns:xmpp-session"))
				reply(el, "");
			else if (ns.equals(ROSTER))
				roster(el, q);
			else if (ns.equals("vcard-temp"))
				vcard(el);
			else if (ns.equals("jabber:iq:register"))
				register(el, q);
			else
				error(el, "service-unavailable", "cancel", 503);
		}

		private void bind(Xml.El el, Xml.El q) {
			String res = q.childText("resource");
			for (Session old : new ArrayList<>(sessions))
				if (old != this && old.user.equals(user)) {
					old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
					old.end();
					old.close();
				}
			resource = res == null || res.trim().isEmpty() ? streamId : res.trim();
			sessions.add(this);
			reply(el, "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid()) + "</jid></bind>");
		}

		private void roster(Xml.El el, Xml.El q) {
			if (el.attr("type").equals("get")) {
				StringBuilder b = new StringBuilder("<query xmlns='" + ROSTER + "'>");
				for (Item i : items(user).values())
					b.append(itemXml(i, false));
				reply(el, b.append("</query>").toString());
				return;
			}
			for (Xml.El it : q.children) {
				String c = local(it.attr("jid"));
				if ("remove".equals(it.attr("subscription"))) {
					Item i = items(user).get(c);
					if (i == null)
						continue;
					if (has(i.sub, "to"))
						subscription(user, c, "unsubscribe", new Xml.El("presence"));
					if (has(i.sub, "from"))
						subscription(user, c, "unsubscribed", new Xml.El("presence"));
					items(user).remove(c);
					push(user, i, true);
				} else {
					Item i = item(user, c);
					i.name = it.attr("name");
					i.groups = new ArrayList<>();
					for (Xml.El g : it.children)
						if (g.name.equals("group"))
							i.groups.add(g.text.toString());
					push(user, i, false);
				}
			}
			reply(el, "");
		}

		private void vcard(Xml.El el) {
			if (el.attr("type").equals("set")) {
				srv.vcards.put(user, el.inner.trim());
				reply(el, "");
			} else {
				String v = srv.vcards.get(el.attr("to") == null ? user : local(el.attr("to")));
				reply(el, v == null ? "<vCard xmlns='vcard-temp'/>" : v);
			}
		}

		private void register(Xml.El el, Xml.El q) {
			if (el.attr("type").equals("get")) {
				reply(el, "<query xmlns='jabber:iq:register'><registered/><username>" + esc(user)
						+ "</username><password/></query>");
				return;
			}
			String pwd = q.childText("password");
			// A jabber:iq:register cancellation (remove) is refused with not-acceptable, where the
			// protocol lets a client delete its own account this way.
			if (q.child("remove") != null || pwd == null || pwd.isEmpty()) {
				error(el, "not-acceptable", "modify", 406);
				return;
			}
			srv.accounts.get(user).pwd = pwd;
			reply(el, "");
		}

		private void message(Xml.El el) {
			String to = el.attr("to"), type = el.attr("type");
			if (to == null || to.indexOf('@') < 0)
				return;
			if (isRoom(to)) {
				if ("groupchat".equals(type))
					groupchat(el, local(to));
				else if (!"error".equals(type))
					error(el, "not-acceptable", "modify", 406);
				return;
			}
			String target = local(to);
			if (!srv.accounts.containsKey(target)) {
				if (!"error".equals(type))
					error(el, "service-unavailable", "cancel", 503);
				return;
			}
			List<Session> recipients = online(target);
			String res = resourceOf(to);
			for (Session s : online(target))
				if (s.resource.equals(res))
					recipients = List.of(s); // a full JID that is online gets it alone
			if (recipients.isEmpty() && !"error".equals(type))
				srv.offline.computeIfAbsent(target, k -> new ArrayList<>()).add(new Pending(el, jid(), null, false));
			for (Session s : recipients)
				s.send(el.toXml(jid(), null));
		}

		private void groupchat(Xml.El el, String roomName) {
			Room r = srv.rooms.get(roomName);
			if (r == null) {
				error(el, "item-not-found", "cancel", 404);
				return;
			}
			String nick = r.nickOf(this);
			// A room member who has not joined may still send groupchat, under the user id as
			// nick. A standard multi-user chat service accepts groupchat only from occupants.
			if (nick == null && !r.isMember(user)) {
				error(el, "not-acceptable", "modify", 406);
				return;
			}
			String from = roomJid(roomName) + "/" + (nick == null ? user : nick);
			Set<Session> done = new LinkedHashSet<>(r.occupants.values());
			List<String> members = new ArrayList<>(r.members);
			members.add(0, r.owner);
			for (String m : members) {
				List<Session> on = online(m);
				// Groupchat for an offline member is kept in the offline queue and delivered on
				// that member's next initial presence. A standard multi-user chat service keeps no
				// per-user offline copy and reaches only occupants.
				if (on.isEmpty() && srv.accounts.containsKey(m) && done.stream().noneMatch(s -> s.user.equals(m)))
					srv.offline.computeIfAbsent(m, k -> new ArrayList<>()).add(new Pending(el, from, null, true));
				done.addAll(on);
			}
			for (Session s : done)
				s.send(el.toXml(from, s.jid()));
		}

		private void presence(Xml.El el) {
			String to = el.attr("to"), type = el.attr("type");
			if (to != null && isRoom(to)) {
				roomPresence(el, local(to), resourceOf(to), type);
			} else if (to == null || to.indexOf('@') < 0) {
				if (type == null || type.equals("available"))
					available(el);
				else if (type.equals("unavailable"))
					unavailable(el);
			} else if (srv.accounts.containsKey(local(to))) {
				// A probe is dropped here and never answered with the contact's presence. Instead,
				// the first available presence of a session sends it the cached presence of its
				// contacts.
				if (type != null && type.matches("(un)?subscribed?"))
					subscription(user, local(to), type, el);
				else if (!"probe".equals(type))
					for (Session s : online(local(to)))
						s.send(el.toXml(jid(), s.jid()));
			}
		}

		/** Sends this session's presence to whoever may see it: subscribed contacts and own sessions. */
		private void broadcast(Xml.El p) {
			Set<Session> to = new LinkedHashSet<>(online(user));
			for (Item i : items(user).values())
				if (has(i.sub, "from"))
					to.addAll(online(i.contact));
			to.remove(this);
			for (Session s : to)
				s.send(p.toXml(jid(), s.jid()));
		}

		private void available(Xml.El el) {
			boolean first = presence == null;
			el.attrs.remove("to");
			presence = el;
			broadcast(el);
			if (!first)
				return;
			for (Item i : items(user).values())
				if (has(i.sub, "to"))
					for (Session s : online(i.contact))
						send(s.presence.toXml(s.jid(), jid()));
			List<Pending> waiting = srv.offline.remove(user);
			if (waiting != null)
				for (Pending p : waiting)
					send(p.el.toXml(p.from, p.group ? jid() : p.to));
		}

		private void unavailable(Xml.El el) {
			for (Room r : srv.rooms.values()) {
				String nick = r.nickOf(this);
				if (nick != null)
					leave(r, nick);
			}
			if (presence == null)
				return;
			el.attrs.remove("to");
			el.attrs.put("type", "unavailable");
			broadcast(el);
			presence = null;
		}

		private void roomPresence(Xml.El el, String roomName, String nick, String type) {
			Room r = srv.rooms.get(roomName);
			if ("unavailable".equals(type)) {
				if (r != null && r.nickOf(this) != null)
					leave(r, r.nickOf(this));
				return;
			}
			if (type != null && !type.equals("available"))
				return;
			if (nick == null || nick.isEmpty()) {
				error(el, "jid-malformed", "modify", 400);
				return;
			}
			if (r == null)
				srv.rooms.put(roomName, r = new Room(roomName, "", user));
			Session holder = r.occupants.get(nick);
			if (holder != null && !holder.user.equals(user)) {
				error(el, "conflict", "cancel", 409);
				return;
			}
			String old = r.nickOf(this);
			if (old != null)
				r.occupants.remove(old);
			r.occupants.remove(nick);
			for (Map.Entry<String, Session> o : r.occupants.entrySet())
				send(mucPresence(r, o.getKey(), o.getValue(), this, false));
			// After the occupant list and the self-presence, no discussion history and no subject
			// message are sent, unlike a standard multi-user chat service.
			r.occupants.put(nick, this);
			for (Session o : r.occupants.values())
				o.send(mucPresence(r, nick, this, o, false));
		}
	}
}
