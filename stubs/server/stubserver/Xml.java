/*
 * Part of the stand-in for the maker's IM server (see StubServer): the XML stream reader of its
 * XMPP half and the XML helpers both halves use.
 */
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in support for the IM server (see StubServer): a small XML reader for the XMPP stream and
 * the helpers both halves of the stub use. It reads one tag at a time, builds a tree per stanza and
 * keeps each stanza's inner text exactly as received, so a message can be relayed unchanged.
 */
final class Xml {
	private Xml() {
	}

	/** One start or end tag as read from the stream. */
	static final class Tag {
		String name;
		boolean end, empty;
		final Map<String, String> attrs = new LinkedHashMap<>();
	}

	/** One element; inner is its content as received (empty for an empty element). */
	static final class El {
		final String name;
		final Map<String, String> attrs;
		final List<El> children = new ArrayList<>();
		final StringBuilder text = new StringBuilder();
		String inner = "";

		El(String name, Map<String, String> attrs) {
			this.name = name;
			this.attrs = attrs;
		}

		El(String name) {
			this(name, new LinkedHashMap<>());
		}

		String attr(String n) {
			return attrs.get(n);
		}

		El child(String n) {
			for (El c : children)
				if (c.name.equals(n))
					return c;
			return null;
		}

		String childText(String n) {
			El c = child(n);
			return c == null ? null : c.text.toString();
		}

		/** The element written back: attributes in order, from/to replaced when given. */
		String toXml(String from, String to) {
			StringBuilder b = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> e : attrs.entrySet())
				if (!(from != null && e.getKey().equals("from")) && !(to != null && e.getKey().equals("to")))
					Xml.attr(b, e.getKey(), e.getValue());
			Xml.attr(b, "from", from);
			Xml.attr(b, "to", to);
			return inner.isEmpty() ? b.append("/>").toString()
					: b.append('>').append(inner).append("</").append(name).append('>').toString();
		}
	}

	static StringBuilder attr(StringBuilder b, String name, String value) {
		return value == null ? b : b.append(' ').append(name).append("='").append(esc(value)).append('\'');
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Escapes what text content needs (&amp; &lt; &gt;), leaving quotes as they are. */
	static String text(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String unesc(String s) {
		if (s.indexOf('&') < 0)
			return s;
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				b.append(c);
				continue;
			}
			String ent = s.substring(i + 1, semi);
			switch (ent) {
			case "amp": b.append('&'); break;
			case "lt": b.append('<'); break;
			case "gt": b.append('>'); break;
			case "quot": b.append('"'); break;
			case "apos": b.append('\''); break;
			default:
				if (ent.startsWith("#x"))
					b.appendCodePoint(Integer.parseInt(ent.substring(2), 16));
				else if (ent.startsWith("#"))
					b.appendCodePoint(Integer.parseInt(ent.substring(1)));
				else
					b.append('&').append(ent).append(';');
			}
			i = semi;
		}
		return b.toString();
	}

	/** Reads tags and stanzas from an endless XML stream. */
	static final class StreamReader {
		private final Reader in;
		private final char[] buf = new char[8192];
		private int pos, len;
		private StringBuilder rec;
		private int tagStart;

		StreamReader(Reader in) {
			this.in = in;
		}

		private int peek() throws IOException {
			if (pos == len) {
				len = in.read(buf, 0, buf.length);
				pos = 0;
				if (len <= 0) {
					len = 0;
					return -1;
				}
			}
			return buf[pos];
		}

		private char read() throws IOException {
			int c = peek();
			if (c < 0)
				throw new IOException("end of stream");
			pos++;
			if (rec != null)
				rec.append((char) c);
			return (char) c;
		}

		private String until(String stop) throws IOException {
			StringBuilder b = new StringBuilder();
			int n = stop.length();
			do
				b.append(read());
			while (b.length() < n || b.charAt(b.length() - 1) != stop.charAt(n - 1) || b.indexOf(stop, b.length() - n) < 0);
			return b.substring(0, b.length() - n);
		}

		private String name() throws IOException {
			StringBuilder b = new StringBuilder();
			for (int c = peek(); c >= 0 && !Character.isWhitespace(c) && c != '/' && c != '>' && c != '='; c = peek())
				b.append(read());
			return b.toString();
		}

		private void skipWs() throws IOException {
			while (peek() >= 0 && Character.isWhitespace(peek()))
				read();
		}

		/** The next tag, text between tags going to {@code text} (may be null); null at the end. */
		private Tag next(StringBuilder text) throws IOException {
			for (;;) {
				int c = peek();
				if (c < 0)
					return null;
				if (c != '<') {
					StringBuilder t = new StringBuilder();
					while (peek() >= 0 && peek() != '<')
						t.append(read());
					if (text != null)
						text.append(unesc(t.toString()));
					continue;
				}
				tagStart = rec == null ? 0 : rec.length();
				read();
				if (peek() == '?') {
					until("?>");
					continue;
				}
				if (peek() == '!') {
					String rest = until(">");
					while (rest.startsWith("!--") && !rest.endsWith("--"))
						rest += ">" + until(">");
					while (rest.startsWith("![CDATA[") && !rest.endsWith("]]"))
						rest += ">" + until(">");
					if (rest.startsWith("![CDATA[") && text != null)
						text.append(rest, 8, rest.length() - 2);
					continue;
				}
				Tag tag = new Tag();
				if (peek() == '/') {
					read();
					tag.end = true;
					tag.name = name();
					until(">");
					return tag;
				}
				tag.name = name();
				for (;;) {
					skipWs();
					char d = read();
					if (d == '>')
						return tag;
					if (d == '/') {
						until(">");
						tag.empty = true;
						return tag;
					}
					String an = d + name();
					skipWs();
					read(); // '='
					skipWs();
					char q = read();
					tag.attrs.put(an, unesc(until(String.valueOf(q))));
				}
			}
		}

		/** The next tag at stream level, text between stanzas (whitespace keep-alives) skipped. */
		Tag nextTag() throws IOException {
			return next(null);
		}

		/** The rest of the element whose start tag was just read, its inner text kept verbatim. */
		El element(Tag start) throws IOException {
			El el = new El(start.name, start.attrs);
			if (start.empty)
				return el;
			rec = new StringBuilder();
			try {
				int endAt = fill(el);
				el.inner = rec.substring(0, endAt);
			} finally {
				rec = null;
			}
			return el;
		}

		private int fill(El el) throws IOException {
			for (;;) {
				Tag t = next(el.text);
				if (t == null)
					throw new IOException("end of stream");
				if (t.end)
					return tagStart;
				El c = new El(t.name, t.attrs);
				el.children.add(c);
				if (!t.empty)
					fill(c);
			}
		}
	}
}
