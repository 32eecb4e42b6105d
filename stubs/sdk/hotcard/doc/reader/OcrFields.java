/*
 * Stand-in for the result lists of the native OCR SDKs (hotcard.doc.reader and scan.bcr.ch, JNI
 * in the original): the recognised fields a field handle walks through (text, box, field id and,
 * for documents, one record per character with its candidates), and the 108-byte character
 * records that GetCandidateItemInfo hands to ParseOcr.
 */
package hotcard.doc.reader;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class OcrFields {

	/** Size of one character record. */
	public static final int RECORD = 108;
	/** At most this many candidates per character (offsets 4..35, four bytes each). */
	public static final int CANDIDATES = 8;

	private OcrFields() {
	}

	/** One character of a field; its box is in the picture's coordinates. */
	public static class Item {
		public List<String> cands = new ArrayList<String>();
		public int l, t, r, b;
		public int conf;
		public List<Integer> scores = new ArrayList<Integer>();

		public String text() {
			return cands.isEmpty() ? "" : cands.get(0);
		}
	}

	/** One recognised field: a line of a document or an item of a business card. */
	public static class Field {
		public int id;
		public String text = "";
		public int l, t, r, b;
		public List<Item> items = new ArrayList<Item>();
		public Charset charset;
		/** Handle of the next field, 0 after the last. */
		public long next;
	}

	/** The text of a whole recognition (for the word-processor file). */
	public static class DocText {
		public List<String> lines = new ArrayList<String>();
	}

	/**
	 * Puts the fields into the handle table as a chain and returns the first one's handle (0 for
	 * none).
	 */
	public static long chain(List<Field> fields) {
		long next = 0;
		for (int i = fields.size() - 1; i >= 0; i--) {
			fields.get(i).next = next;
			next = OcrStandIn.put(fields.get(i));
		}
		return next;
	}

	/** Frees a chain from the given field on. */
	public static void free(long head) {
		long h = head;
		int guard = 0;
		while (h != 0 && guard++ < 1000000) {
			Object o = OcrStandIn.remove(h);
			if (!(o instanceof Field)) {
				break;
			}
			h = ((Field) o).next;
		}
	}

	/**
	 * Document fields: one per text line, holding a record for every character, a space between
	 * words and a line break at the end of every line but the last. Boxes are moved back by the
	 * given scale.
	 */
	public static List<Field> lines(List<TesseractOcr.Line> lines, Charset cs, double scale) {
		List<Field> fields = new ArrayList<Field>();
		for (int n = 0; n < lines.size(); n++) {
			TesseractOcr.Line line = lines.get(n);
			Field f = new Field();
			f.charset = cs;
			f.l = (int) Math.round(line.l / scale);
			f.t = (int) Math.round(line.t / scale);
			f.r = (int) Math.round(line.r / scale);
			f.b = (int) Math.round(line.b / scale);
			TesseractOcr.Word prev = null;
			for (TesseractOcr.Word w : line.words) {
				if (prev != null && TesseractOcr.spaceBetween(prev, w)) {
					Item space = new Item();
					space.cands.add(" ");
					space.scores.add(1000);
					space.conf = 1000;
					space.l = (int) Math.round(prev.r / scale);
					space.r = (int) Math.round(w.l / scale);
					space.t = f.t;
					space.b = f.b;
					f.items.add(space);
				}
				for (TesseractOcr.Char c : w.chars) {
					Item it = new Item();
					it.l = (int) Math.round(c.l / scale);
					it.t = (int) Math.round(c.t / scale);
					it.r = (int) Math.round(c.r / scale);
					it.b = (int) Math.round(c.b / scale);
					it.conf = c.conf;
					String top = encodable(c.text, cs) ? c.text : "?";
					it.cands.add(top);
					it.scores.add(c.conf);
					for (String alt : c.choices) {
						if (it.cands.size() >= CANDIDATES) {
							break;
						}
						if (!it.cands.contains(alt) && alt.codePointCount(0, alt.length()) == 1 && encodable(alt, cs)) {
							it.cands.add(alt);
							it.scores.add(0);
						}
					}
					f.items.add(it);
				}
				prev = w;
			}
			if (n < lines.size() - 1) {
				Item br = new Item();
				br.cands.add("\n");
				br.scores.add(1000);
				br.conf = 1000;
				br.l = f.r;
				br.r = f.r;
				br.t = f.t;
				br.b = f.b;
				f.items.add(br);
			}
			StringBuilder sb = new StringBuilder();
			for (Item it : f.items) {
				sb.append(it.text());
			}
			f.text = sb.toString();
			fields.add(f);
		}
		return fields;
	}

	/** A character's two-byte code in the engine's code page, or null when it has none. */
	public static byte[] code(String s, Charset cs) {
		if (s == null || s.isEmpty() || !cs.newEncoder().canEncode(s)) {
			return null;
		}
		byte[] b = s.getBytes(cs);
		if (b.length == 1) {
			return new byte[] { b[0], 0 };
		}
		if (b.length == 2) {
			return b;
		}
		return null;
	}

	private static boolean encodable(String s, Charset cs) {
		return code(s, cs) != null;
	}

	/**
	 * Writes the field's character records into buf (at most size bytes): per record, at 0 the
	 * candidate count, at 4 + 4k candidate k's code and at 6 + 4k its score, at 68 the box left,
	 * top, right, bottom relative to the field's box and at 76 the credibility (0..1000), all
	 * 16-bit little-endian. Returns the number of records written.
	 */
	public static int records(Field f, byte[] buf, int size) {
		if (f == null || buf == null) {
			return 0;
		}
		int room = Math.min(size, buf.length) / RECORD;
		int n = Math.min(room, f.items.size());
		for (int i = 0; i < n; i++) {
			Item it = f.items.get(i);
			int o = i * RECORD;
			for (int k = 0; k < RECORD; k++) {
				buf[o + k] = 0;
			}
			int count = 0;
			for (int k = 0; k < it.cands.size() && count < CANDIDATES; k++) {
				byte[] c = code(it.cands.get(k), f.charset);
				if (c == null) {
					continue;
				}
				buf[o + 4 + 4 * count] = c[0];
				buf[o + 5 + 4 * count] = c[1];
				putShort(buf, o + 6 + 4 * count, k < it.scores.size() ? it.scores.get(k) : 0);
				count++;
			}
			putShort(buf, o, count);
			putShort(buf, o + 68, it.l - f.l);
			putShort(buf, o + 70, it.t - f.t);
			putShort(buf, o + 72, it.r - f.l);
			putShort(buf, o + 74, it.b - f.t);
			putShort(buf, o + 76, it.conf);
		}
		return n;
	}

	private static void putShort(byte[] buf, int o, int v) {
		buf[o] = (byte) (v & 0xff);
		buf[o + 1] = (byte) ((v >> 8) & 0xff);
	}
}
