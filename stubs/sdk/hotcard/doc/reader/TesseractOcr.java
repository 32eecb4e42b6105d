/*
 * Stand-in for the recognition core of the native OCR SDKs (hotcard.doc.reader and scan.bcr.ch,
 * JNI in the original): hands the picture to the tesseract command of Debian's tesseract-ocr
 * packages (hOCR output with per-character boxes and candidates), reads its answer into lines,
 * words and characters, asks its orientation check which way a picture is turned, and reads the
 * word lists inside its language data for the spelling and word-association calls.
 */
package hotcard.doc.reader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TesseractOcr {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static class Char {
		public String text;
		public List<String> choices = new ArrayList<String>();
		public int l, t, r, b;
		/** 0..1000 */
		public int conf;
	}

	public static class Word {
		public List<Char> chars = new ArrayList<Char>();
		public int l, t, r, b;
		public int conf;

		public String text() {
			StringBuilder sb = new StringBuilder();
			for (Char c : chars) {
				sb.append(c.text);
			}
			return sb.toString();
		}
	}

	public static class Line {
		public List<Word> words = new ArrayList<Word>();
		public int l, t, r, b;

		public String text() {
			StringBuilder sb = new StringBuilder();
			Word prev = null;
			for (Word w : words) {
				if (prev != null && spaceBetween(prev, w)) {
					sb.append(' ');
				}
				sb.append(w.text());
				prev = w;
			}
			return sb.toString();
		}
	}

	/**
	 * Words are parted by a space, except next to Chinese ones standing close: there tesseract
	 * splits where no space is written.
	 */
	public static boolean spaceBetween(Word a, Word b) {
		if (a.chars.isEmpty() || b.chars.isEmpty()) {
			return true;
		}
		String x = a.chars.get(a.chars.size() - 1).text;
		String y = b.chars.get(0).text;
		if (isWide(x) || isWide(y)) {
			int height = Math.max(1, Math.max(a.b - a.t, b.b - b.t));
			return b.l - a.r > height * 8 / 10;
		}
		return true;
	}

	private static boolean isWide(String s) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		Character.UnicodeScript sc = Character.UnicodeScript.of(s.codePointAt(0));
		return sc == Character.UnicodeScript.HAN || sc == Character.UnicodeScript.HIRAGANA
				|| sc == Character.UnicodeScript.KATAKANA || s.codePointAt(0) >= 0x3000 && s.codePointAt(0) < 0x3040
				|| s.codePointAt(0) >= 0xff00 && s.codePointAt(0) < 0xfff0;
	}

	private TesseractOcr() {
	}

	// ---------------------------------------------------------------- languages

	private static String tessdataDir;
	private static Set<String> installed;

	/** The language data tesseract has on this machine (empty when the command is missing). */
	public static synchronized Set<String> installed() {
		if (installed == null) {
			Set<String> langs = new LinkedHashSet<String>();
			try {
				String out = run(new String[] { "tesseract", "--list-langs" }, 30);
				for (String line : out.split("\r?\n")) {
					line = line.trim();
					Matcher m = Pattern.compile("\"(.*)\"").matcher(line);
					if (line.startsWith("List of available languages") && m.find()) {
						tessdataDir = m.group(1);
					} else if (line.matches("[A-Za-z_]+")) {
						langs.add(line);
					}
				}
			} catch (IOException e) {
			}
			installed = langs;
		}
		return installed;
	}

	/**
	 * The tesseract languages for an engine language: 1 English, 2 Chinese, 3 and 7 the Latin
	 * European ones, 4 Russian, 6 Japanese; 0 (none given) is read as Chinese with English.
	 * Each entry is one pass; Chinese is read both as simplified and as traditional and the
	 * surer reading kept. Null when the data for the language is not installed.
	 */
	public static String[] passes(int language) {
		Set<String> have = installed();
		switch (language) {
		case 0:
		case 2:
			if (!have.contains("chi_sim") || !have.contains("eng")) {
				return null;
			}
			if (have.contains("chi_tra")) {
				return new String[] { "chi_sim+eng", "chi_tra+eng" };
			}
			return new String[] { "chi_sim+eng" };
		case 1:
		case 3:
		case 7:
			return have.contains("eng") ? new String[] { "eng" } : null;
		case 4:
			return have.contains("rus") ? new String[] { "rus+eng" } : null;
		case 6:
			return have.contains("jpn") ? new String[] { "jpn+eng" } : null;
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- recognition

	/**
	 * Reads the picture in the given engine language. psm is tesseract's page segmentation mode
	 * (3 a whole page, 7 one line).
	 */
	public static List<Line> recognize(OcrStandIn.Img img, int language, int psm) throws IOException {
		String[] passes = passes(language);
		if (passes == null) {
			throw new IOException("no language data for " + language);
		}
		File png = File.createTempFile("ocr", ".png");
		try {
			if (!OcrStandIn.write(img.binary ? soften(img) : img, png, 100)) {
				throw new IOException("cannot write " + png);
			}
			List<Line> best = null;
			double bestConf = -1;
			for (int i = 0; i < passes.length; i++) {
				String hocr = run(new String[] { "tesseract", png.getPath(), "-", "-l", passes[i], "--psm",
						String.valueOf(psm), "-c", "hocr_char_boxes=1", "-c", "lstm_choice_mode=2", "hocr" }, 300);
				List<Line> lines = parseHocr(hocr);
				double conf = meanConf(lines);
				// a later pass must be clearly surer to replace the first
				if (best == null || conf > bestConf + 1.0) {
					best = lines;
					bestConf = conf;
				}
			}
			return best;
		} finally {
			png.delete();
		}
	}

	/**
	 * A black-white picture with its edges softened (3x3 mean): tesseract's line reader misreads
	 * small hard-edged Chinese characters that it reads right with a little grey at the edges.
	 */
	private static OcrStandIn.Img soften(OcrStandIn.Img img) {
		OcrStandIn.Img out = new OcrStandIn.Img(img.w, img.h, true);
		for (int y = 0; y < img.h; y++) {
			for (int x = 0; x < img.w; x++) {
				int sum = 0;
				int n = 0;
				for (int dy = -1; dy <= 1; dy++) {
					for (int dx = -1; dx <= 1; dx++) {
						int xx = x + dx;
						int yy = y + dy;
						if (xx >= 0 && yy >= 0 && xx < img.w && yy < img.h) {
							sum += img.lum(yy * img.w + xx);
							n++;
						}
					}
				}
				out.gray[y * img.w + x] = (byte) (sum / n);
			}
		}
		return out;
	}

	private static double meanConf(List<Line> lines) {
		double sum = 0;
		int n = 0;
		for (Line l : lines) {
			for (Word w : l.words) {
				sum += w.conf;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	private static final Pattern LINE = Pattern.compile(
			"class='ocr_(?:line|header|caption|textfloat)'[^>]*title=\"bbox (\\d+) (\\d+) (\\d+) (\\d+)");
	private static final Pattern WORD = Pattern.compile(
			"class='ocrx_word'[^>]*title='bbox (\\d+) (\\d+) (\\d+) (\\d+); x_wconf (\\d+)'");
	private static final Pattern CHAR = Pattern.compile(
			"<span class='ocrx_cinfo' title='x_bboxes (-?\\d+) (-?\\d+) (-?\\d+) (-?\\d+); x_conf ([\\d.]+)'>(.*?)</span>");
	private static final Pattern CHOICE = Pattern.compile(
			"<span class='ocrx_cinfo' id='choice_[^']*' title='x_confs ([\\d.]+)'>(.*?)</span>");

	static List<Line> parseHocr(String hocr) {
		List<Line> lines = new ArrayList<Line>();
		Line line = null;
		Word word = null;
		Char last = null;
		for (String s : hocr.split("\n")) {
			Matcher m;
			if ((m = LINE.matcher(s)).find()) {
				line = new Line();
				line.l = Integer.parseInt(m.group(1));
				line.t = Integer.parseInt(m.group(2));
				line.r = Integer.parseInt(m.group(3));
				line.b = Integer.parseInt(m.group(4));
				lines.add(line);
				word = null;
				last = null;
			} else if ((m = WORD.matcher(s)).find() && line != null) {
				word = new Word();
				word.l = Integer.parseInt(m.group(1));
				word.t = Integer.parseInt(m.group(2));
				word.r = Integer.parseInt(m.group(3));
				word.b = Integer.parseInt(m.group(4));
				word.conf = Integer.parseInt(m.group(5));
				line.words.add(word);
				last = null;
			} else if ((m = CHOICE.matcher(s)).find()) {
				String c = unescape(m.group(2));
				if (last != null && !c.trim().isEmpty() && !last.choices.contains(c)) {
					last.choices.add(c);
				}
			} else if ((m = CHAR.matcher(s)).find() && word != null) {
				String c = unescape(m.group(6));
				if (c.trim().isEmpty()) {
					continue;
				}
				last = new Char();
				last.l = Integer.parseInt(m.group(1));
				last.t = Integer.parseInt(m.group(2));
				last.r = Integer.parseInt(m.group(3));
				last.b = Integer.parseInt(m.group(4));
				last.conf = (int) Math.round(Double.parseDouble(m.group(5)) * 10);
				last.text = c;
				word.chars.add(last);
			}
		}
		List<Line> kept = new ArrayList<Line>();
		for (Line l : lines) {
			List<Word> words = new ArrayList<Word>();
			for (Word w : l.words) {
				if (!w.chars.isEmpty()) {
					words.add(w);
				}
			}
			l.words = words;
			if (!words.isEmpty()) {
				kept.add(l);
			}
		}
		return kept;
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * How many degrees clockwise the picture must be turned to stand upright, by tesseract's
	 * orientation check; 0 when it is upright or the check is not sure.
	 */
	public static int uprightTurn(OcrStandIn.Img img) {
		if (!installed().contains("osd")) {
			return 0;
		}
		File png = null;
		try {
			png = File.createTempFile("osd", ".png");
			if (!OcrStandIn.write(img, png, 100)) {
				return 0;
			}
			String out = run(new String[] { "tesseract", png.getPath(), "-", "--psm", "0" }, 120);
			Matcher rot = Pattern.compile("Rotate: (\\d+)").matcher(out);
			Matcher conf = Pattern.compile("Orientation confidence: ([\\d.]+)").matcher(out);
			if (rot.find() && conf.find() && Double.parseDouble(conf.group(1)) >= 1.5) {
				return Integer.parseInt(rot.group(1));
			}
		} catch (IOException e) {
		} catch (RuntimeException e) {
		} finally {
			if (png != null) {
				png.delete();
			}
		}
		return 0;
	}

	// ---------------------------------------------------------------- word lists

	private static final Map<String, List<String>> WORDS = new HashMap<String, List<String>>();

	/**
	 * The words of the dictionary inside a tesseract language (eng, chi_sim, chi_tra), read with
	 * the combine_tessdata and dawg2wordlist commands; empty when not available.
	 */
	public static synchronized List<String> words(String lang) {
		List<String> list = WORDS.get(lang);
		if (list != null) {
			return list;
		}
		list = new ArrayList<String>();
		installed();
		File dir = null;
		try {
			if (tessdataDir != null && new File(tessdataDir, lang + ".traineddata").exists()) {
				dir = File.createTempFile("dict", "");
				dir.delete();
				dir.mkdirs();
				File dawg = new File(dir, lang + ".lstm-word-dawg");
				File unicharset = new File(dir, lang + ".lstm-unicharset");
				File out = new File(dir, lang + ".words");
				run(new String[] { "combine_tessdata", "-e", new File(tessdataDir, lang + ".traineddata").getPath(),
						dawg.getPath(), unicharset.getPath() }, 60);
				run(new String[] { "dawg2wordlist", unicharset.getPath(), dawg.getPath(), out.getPath() }, 60);
				if (out.exists()) {
					InputStream in = new FileInputStream(out);
					try {
						for (String w : new String(readAll(in), UTF8).split("\r?\n")) {
							if (!w.isEmpty()) {
								list.add(w);
							}
						}
					} finally {
						in.close();
					}
				}
			}
		} catch (IOException e) {
		} finally {
			if (dir != null) {
				File[] files = dir.listFiles();
				if (files != null) {
					for (File f : files) {
						f.delete();
					}
				}
				dir.delete();
			}
		}
		list = Collections.unmodifiableList(list);
		WORDS.put(lang, list);
		return list;
	}

	// ---------------------------------------------------------------- running commands

	static String run(String[] cmd, int timeoutSeconds) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// one thread: tesseract's own threading only slows it down on a shared machine
		pb.environment().put("OMP_THREAD_LIMIT", "1");
		pb.redirectError(ProcessBuilder.Redirect.DISCARD);
		Process p = pb.start();
		try {
			p.getOutputStream().close();
			byte[] out = readAll(p.getInputStream());
			if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				throw new IOException(cmd[0] + " timed out");
			}
			if (p.exitValue() != 0) {
				throw new IOException(cmd[0] + " exited with " + p.exitValue());
			}
			return new String(out, UTF8);
		} catch (InterruptedException e) {
			p.destroyForcibly();
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
