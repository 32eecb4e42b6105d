/*
 * Stand-in for hotcard.doc.reader.NativeOcr, the JNI entry of the native document OCR engine
 * used by DOcrEngine and ParseOcr. Only the members they call. Engines, images, field lists and
 * PDF jobs are Java objects behind long handles (OcrStandIn); the image calls read and write the
 * real files; recognition hands on to tesseract (TesseractOcr) and gives the fields and the
 * 108-byte character records ParseOcr reads (OcrFields); PDF and RTF files are written by
 * DocFileWriter. There is no licence: nothing here reads a licence file or reports one.
 */
package hotcard.doc.reader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import hotcard.doc.reader.OcrStandIn.Img;

public class NativeOcr {

	private static final Charset GBK = Charset.forName("GBK");
	private static final Charset BIG5 = Charset.forName("Big5");

	private static volatile int progress = 0;
	/** Language of the engine started last, for calls that are given none. */
	private static volatile int lastLanguage = 2;

	static class Engine {
		int language;
		int mode;
		boolean multiLine = true;
		boolean rotate;
		boolean smallImage;
		boolean removeUnderLine;
		boolean progressFunc;
		Map<Integer, Integer> switches = new HashMap<Integer, Integer>();
		/** The colour picture that follows the border, crop and turn steps (GetRgbImage). */
		Img rgb;
		/** The black-white picture doImageG2b made for doImageLayout and doImageDOC. */
		Img layout;
	}

	public NativeOcr() {
	}

	private static Engine engine(long h) {
		return OcrStandIn.get(h, Engine.class);
	}

	private static Img image(long h) {
		return OcrStandIn.get(h, Img.class);
	}

	public static int getProgress() {
		return progress;
	}

	// ---------------------------------------------------------------- engine

	/** 1 and the engine in ppEngine[0] when the language can be read here, else 0. */
	public int startOCR(long[] ppEngine, int language, int mode) {
		if (ppEngine == null || TesseractOcr.passes(language) == null) {
			return 0;
		}
		Engine e = new Engine();
		e.language = language;
		e.mode = mode;
		ppEngine[0] = OcrStandIn.put(e);
		lastLanguage = language;
		return 1;
	}

	public int closeOCR(long[] ppEngine) {
		if (ppEngine == null) {
			return 0;
		}
		Object e = OcrStandIn.remove(ppEngine[0]);
		ppEngine[0] = 0;
		return e != null ? 1 : 0;
	}

	public int clearEngine(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.rgb = null;
		e.layout = null;
		return 1;
	}

	public int HCSetSwitch(long pEngine, int key, int value) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.switches.put(key, value);
		return 1;
	}

	public int enableMultiLine(long pEngine, int on) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.multiLine = on != 0;
		return 1;
	}

	public int enableRotate(long pEngine, int on) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.rotate = on != 0;
		return 1;
	}

	/** 1: small picture (enlarged before reading), 0: large. */
	public int setImgType(long pEngine, int type) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.smallImage = type == 1;
		return 1;
	}

	public int removeUnderLine(long pEngine, int on) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.removeUnderLine = on != 0;
		return 1;
	}

	public int setProgressFunc(long pEngine, boolean install) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.progressFunc = install;
		return 1;
	}

	// ---------------------------------------------------------------- images

	/** Gray (Y) data from an RGB565 buffer; the handle goes to loadImageMem. */
	public long getYData(byte[] inBuffer, int width, int height) {
		if (inBuffer == null || width <= 0 || height <= 0 || inBuffer.length < width * height * 2) {
			return 0;
		}
		Img y = new Img(width, height, true);
		for (int i = 0; i < width * height; i++) {
			int p = (inBuffer[2 * i] & 0xff) | ((inBuffer[2 * i + 1] & 0xff) << 8);
			int r = ((p >> 11) & 0x1f) * 255 / 31;
			int g = ((p >> 5) & 0x3f) * 255 / 63;
			int b = (p & 0x1f) * 255 / 31;
			y.gray[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
		return OcrStandIn.put(y);
	}

	/** A picture of its own, copied from the pixel data of pData (NativeImage.getImageDataEx). */
	public long loadImageMem(long pEngine, long pData, int width, int height, int component) {
		Img data = image(pData);
		if (data == null || data.w != width || data.h != height) {
			return 0;
		}
		return OcrStandIn.put(data.as(component == 1 || component == 2 ? 1 : 3));
	}

	public int freeImage(long pEngine, long[] ppImage) {
		if (ppImage == null) {
			return 0;
		}
		Object o = OcrStandIn.remove(ppImage[0]);
		ppImage[0] = 0;
		return o != null ? 1 : 0;
	}

	public long DupImage(long pImage) {
		Img img = image(pImage);
		return img == null ? 0 : OcrStandIn.put(img.copy());
	}

	public long GetRgbImage(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null || e.rgb == null) {
			return 0;
		}
		return OcrStandIn.put(e.rgb.copy());
	}

	/** Turns the picture clockwise by angle degrees. */
	public int ImgRotateImage(long pImage, int angle) {
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		img.set(OcrStandIn.rotate(img, angle));
		return 1;
	}

	public int ImgRotateImage(long pEngine, long pImage, int angle) {
		return ImgRotateImage(pImage, angle);
	}

	/** Finds the page's four corners (x0,y0 .. x3,y3: top left, top right, bottom left, bottom right). */
	public int GetBorderInfo(long pEngine, long pImage, int[] rect, int count) {
		Engine e = engine(pEngine);
		Img img = image(pImage);
		if (e == null || img == null || rect == null || rect.length < 8 || count < 8) {
			return 0;
		}
		e.rgb = img.copy();
		return OcrStandIn.findBorder(img, rect) ? 1 : 0;
	}

	/** Cuts out the upright rectangle the four corners give. */
	public int GetRectImage(long pEngine, long pImage, int[] rect, int count) {
		Engine e = engine(pEngine);
		Img img = image(pImage);
		if (img == null || rect == null || rect.length < 8) {
			return 0;
		}
		int l = Math.min(rect[0], rect[4]);
		int t = Math.min(rect[1], rect[3]);
		int r = Math.max(rect[2], rect[6]) + 1;
		int b = Math.max(rect[5], rect[7]) + 1;
		img.set(OcrStandIn.crop(img, l, t, r, b));
		if (e != null) {
			e.rgb = img.copy();
		}
		return 1;
	}

	/** Straightens the quadrilateral the four corners give. */
	public int GetDocPerspectiveImg(long pEngine, long pImage, int[] rect, int count) {
		Engine e = engine(pEngine);
		Img img = image(pImage);
		if (img == null || rect == null || rect.length < 8) {
			return 0;
		}
		img.set(OcrStandIn.warp(img, rect));
		if (e != null) {
			e.rgb = img.copy();
		}
		return 1;
	}

	/** Crops the picture in ppImage[0] to rect: four corners, or left, top, right, bottom. */
	public int doImageCrop(long pEngine, long[] ppImage, int[] rect) {
		Img img = ppImage == null ? null : image(ppImage[0]);
		if (img == null || rect == null || rect.length < 4) {
			return 0;
		}
		if (rect.length >= 8) {
			img.set(OcrStandIn.warp(img, rect));
		} else {
			img.set(OcrStandIn.crop(img, rect[0], rect[1], rect[2], rect[3]));
		}
		return 1;
	}

	public int ImageG2B(long pEngine, long pImage) {
		return imageToG2B(pImage);
	}

	/** Straightens slanted text lines; the colour picture is turned with it. */
	public int CorrectSlantImage(long pEngine, long pImage) {
		Engine e = engine(pEngine);
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		double skew = OcrStandIn.skew(img);
		if (skew != 0) {
			if (e != null && e.rgb != null && e.rgb.w == img.w && e.rgb.h == img.h) {
				e.rgb = OcrStandIn.rotate(e.rgb, -skew);
			}
			img.set(OcrStandIn.rotate(img, -skew));
		}
		return 1;
	}

	/**
	 * Turns a picture lying on its side upright (and the colour picture with it): 1 when turned
	 * a quarter clockwise, -1 when a quarter anticlockwise, 0 when left as it was.
	 */
	public int AutoImageFlip90(long pEngine, long pImage) {
		Engine e = engine(pEngine);
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		int turn = TesseractOcr.uprightTurn(img);
		if (turn != 90 && turn != 270) {
			return 0;
		}
		if (e != null && e.rgb != null && e.rgb.w == img.w && e.rgb.h == img.h) {
			e.rgb = OcrStandIn.rotate(e.rgb, turn);
		}
		img.set(OcrStandIn.rotate(img, turn));
		return turn == 90 ? 1 : -1;
	}

	public int imageAutomaticContrast(long pImage) {
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		OcrStandIn.autoContrast(img);
		return 1;
	}

	public int imageRgbToGray(long pImage) {
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		OcrStandIn.toGray(img);
		return 1;
	}

	public int imageToG2B(long pImage) {
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		OcrStandIn.binarize(img);
		return 1;
	}

	/** 1 for a sharp picture, 2 for a blurred one, 0 without a picture. */
	public int imageChecking(long pEngine, long pImage, int mode) {
		Img img = image(pImage);
		if (img == null) {
			return 0;
		}
		return OcrStandIn.isBlurred(img) ? 2 : 1;
	}

	/** Saves the picture at path (JPEG unless the name ends in .png or .bmp). */
	public int SaveImage(long pEngine, long pImage, byte[] path, int saveMode) {
		Img img = image(pImage);
		if (img == null || path == null) {
			return 0;
		}
		return OcrStandIn.write(img, OcrStandIn.file(path), 90) ? 1 : 0;
	}

	/** Saves the picture as a compressed JPEG; quality 0 means the usual 75. */
	public int CompressionJpg(long pImage, int quality, byte[] path) {
		Img img = image(pImage);
		if (img == null || path == null) {
			return 0;
		}
		return OcrStandIn.write(img, OcrStandIn.file(path), quality > 0 ? quality : 75) ? 1 : 0;
	}

	// ---------------------------------------------------------------- recognition

	public int doImageG2b(long pEngine, long[] ppImage) {
		Engine e = engine(pEngine);
		Img img = ppImage == null ? null : image(ppImage[0]);
		if (e == null || img == null) {
			return 0;
		}
		Img bin = img.copy();
		OcrStandIn.binarize(bin);
		e.layout = bin;
		return 1;
	}

	/** The layout itself is found while reading; this checks there is a picture to read. */
	public int doImageLayout(long pEngine) {
		Engine e = engine(pEngine);
		return e != null && e.layout != null ? 1 : 0;
	}

	public int doImageDOC(long pEngine, long[] ppImage, long[] ppField, long[] ppDocField) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		Img img = e.layout != null ? e.layout : ppImage == null ? null : image(ppImage[0]);
		return read(e, img, ppField, ppDocField);
	}

	public int DoImageOCR(long pEngine, long pImage, long[] ppField, long[] ppDocField) {
		return read(engine(pEngine), image(pImage), ppField, ppDocField);
	}

	public int batchDoc(long pEngine, long pImage, long[] ppField, long[] ppDocField, int flag) {
		return read(engine(pEngine), image(pImage), ppField, ppDocField);
	}

	/** Reads the picture; its straightened black-white copy is handed back in ppImageBak[0]. */
	public int batchDoc(long pEngine, long pImage, long[] ppImageBak, long[] ppField, long[] ppDocField) {
		Engine e = engine(pEngine);
		Img img = image(pImage);
		if (e == null || img == null) {
			return 0;
		}
		Img bin = img.copy();
		OcrStandIn.binarize(bin);
		double skew = OcrStandIn.skew(bin);
		if (skew != 0) {
			bin = OcrStandIn.rotate(bin, -skew);
		}
		if (ppImageBak != null) {
			OcrStandIn.remove(ppImageBak[0]);
			ppImageBak[0] = OcrStandIn.put(bin);
		}
		return read(e, bin, ppField, ppDocField);
	}

	/**
	 * Recognises the picture: one field per text line into ppField[0], the whole text into
	 * ppDocField[0]. 1 when read (an empty page gives no fields), 0 when it could not be.
	 */
	private int read(Engine e, Img img, long[] ppField, long[] ppDocField) {
		if (e == null || img == null || ppField == null) {
			return 0;
		}
		progress = 0;
		Img work = img;
		if (e.removeUnderLine && img.binary) {
			work = withoutRules(img);
		}
		double scale = 1;
		if (e.smallImage && Math.max(img.w, img.h) < 2000) {
			scale = 2;
			work = enlarge(work, 2);
		}
		if (e.rotate) {
			int turn = TesseractOcr.uprightTurn(work);
			if (turn != 0) {
				img.set(OcrStandIn.rotate(img, turn));
				work = OcrStandIn.rotate(work, turn);
			}
		}
		progress = 10;
		List<TesseractOcr.Line> lines;
		try {
			lines = TesseractOcr.recognize(work, e.language, e.multiLine ? 3 : 7);
		} catch (IOException ex) {
			progress = 0;
			return 0;
		}
		progress = 90;
		List<OcrFields.Field> fields = OcrFields.lines(lines, OcrStandIn.charset(e.language), scale);
		OcrFields.DocText doc = new OcrFields.DocText();
		for (TesseractOcr.Line l : lines) {
			doc.lines.add(l.text());
		}
		OcrFields.free(ppField[0]);
		ppField[0] = OcrFields.chain(fields);
		if (ppDocField != null) {
			OcrStandIn.remove(ppDocField[0]);
			ppDocField[0] = OcrStandIn.put(doc);
		}
		progress = 100;
		return 1;
	}

	/** A black-white copy without long horizontal rules (underlines, table lines). */
	private static Img withoutRules(Img img) {
		Img out = img.copy();
		int min = Math.max(40, img.w / 8);
		for (int y = 0; y < img.h; y++) {
			int run = 0;
			for (int x = 0; x <= img.w; x++) {
				boolean black = x < img.w && (img.gray[y * img.w + x] & 0xff) < 128;
				if (black) {
					run++;
				} else {
					if (run >= min) {
						for (int k = x - run; k < x; k++) {
							out.gray[y * img.w + k] = (byte) 255;
						}
					}
					run = 0;
				}
			}
		}
		return out;
	}

	private static Img enlarge(Img img, int f) {
		Img out = new Img(img.w * f, img.h * f, img.gray != null);
		out.binary = img.binary;
		for (int y = 0; y < out.h; y++) {
			for (int x = 0; x < out.w; x++) {
				int i = (y / f) * img.w + x / f;
				if (img.gray != null) {
					out.gray[y * out.w + x] = img.gray[i];
				} else {
					out.rgb[y * out.w + x] = img.rgb[i];
				}
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- fields

	private static OcrFields.Field field(long h) {
		return OcrStandIn.get(h, OcrFields.Field.class);
	}

	/** The field's text, zero-terminated; returns its number of characters (records). */
	public int getFieldText(long pField, byte[] text, int size) {
		OcrFields.Field f = field(pField);
		if (f == null) {
			if (text != null && text.length > 0) {
				text[0] = 0;
			}
			return 0;
		}
		OcrStandIn.putText(f.text, f.charset, text, size);
		return f.items.size();
	}

	public int getFieldRect(long pField, int[] rect) {
		OcrFields.Field f = field(pField);
		if (f == null || rect == null || rect.length < 4) {
			return 0;
		}
		rect[0] = f.l;
		rect[1] = f.t;
		rect[2] = f.r;
		rect[3] = f.b;
		return 1;
	}

	/** The field's character records (see OcrFields.records); returns their number. */
	public int GetCandidateItemInfo(long pField, byte[] buf, int size) {
		return OcrFields.records(field(pField), buf, size);
	}

	public long getNextField(long pField) {
		OcrFields.Field f = field(pField);
		return f == null ? 0 : f.next;
	}

	public int getFieldId(long pField) {
		OcrFields.Field f = field(pField);
		return f == null ? 0 : f.id;
	}

	public int freeBField(long pField, int flag) {
		OcrFields.free(pField);
		return 1;
	}

	public int freeDocBField(long pDocField) {
		return OcrStandIn.remove(pDocField) != null ? 1 : 0;
	}

	public int hasPinYin(long pField) {
		OcrFields.Field f = field(pField);
		return f != null && f.text.matches("(?s).*\\p{IsHan}.*") ? 1 : 0;
	}

	/** The field's Chinese characters in pinyin, syllables parted by spaces. */
	public int getPinYin(long pField, byte[] buf, int size) {
		OcrFields.Field f = field(pField);
		if (f == null) {
			return 0;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < f.text.length(); i++) {
			char c = f.text.charAt(i);
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (py != null && py.length > 0) {
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
					sb.append(' ');
				}
				sb.append(py[0]).append(' ');
			} else if (c != '\n') {
				sb.append(c);
			}
		}
		return OcrStandIn.putText(sb.toString().trim(), GBK, buf, size);
	}

	/**
	 * Code 2 or 3 turns GB text into Big5 in place (simplified characters become traditional);
	 * the text ends at its first zero or at the end of the buffer.
	 */
	public int codeConvert(long pEngine, byte[] text, int code) {
		if (text == null || (code != 2 && code != 3)) {
			return 0;
		}
		return OcrStandIn.gbToBig5(text) ? 1 : 0;
	}

	// ---------------------------------------------------------------- dictionary work

	private static final Map<String, Set<String>> LOWER = new HashMap<String, Set<String>>();
	private static final Map<String, Set<Integer>> HAN = new HashMap<String, Set<Integer>>();

	private static synchronized Set<String> english() {
		Set<String> s = LOWER.get("eng");
		if (s == null) {
			s = new HashSet<String>();
			for (String w : TesseractOcr.words("eng")) {
				s.add(w.toLowerCase());
			}
			LOWER.put("eng", s);
		}
		return s;
	}

	private static synchronized Set<Integer> hanChars(String lang) {
		Set<Integer> s = HAN.get(lang);
		if (s == null) {
			s = new HashSet<Integer>();
			for (String w : TesseractOcr.words(lang)) {
				for (int i = 0; i < w.length(); i++) {
					if (Character.UnicodeScript.of(w.charAt(i)) == Character.UnicodeScript.HAN) {
						s.add((int) w.charAt(i));
					}
				}
			}
			HAN.put(lang, s);
		}
		return s;
	}

	private static String chineseLang(int lang) {
		return lang == 21 ? "chi_tra" : "chi_sim";
	}

	/**
	 * Marks doubtful characters of the GBK text: the letters of English words the dictionary
	 * lacks and Chinese characters found in no dictionary word. wrongIndex gets their 1-based
	 * positions followed by 0; returns how many there are.
	 */
	public int CheckWrongWord(long pEngine, byte[] text, int[] wrongIndex, int lang) {
		if (text == null || wrongIndex == null) {
			return 0;
		}
		String s = OcrStandIn.text(text, GBK);
		List<Integer> wrong = new ArrayList<Integer>();
		Set<String> eng = english();
		Set<Integer> han = hanChars(chineseLang(lang));
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c < 0x80 && Character.isLetter(c)) {
				int j = i;
				while (j < s.length() && s.charAt(j) < 0x80 && Character.isLetter(s.charAt(j))) {
					j++;
				}
				String word = s.substring(i, j).toLowerCase();
				if (word.length() > 1 && !eng.isEmpty() && !eng.contains(word)) {
					for (int k = i; k < j; k++) {
						wrong.add(k + 1);
					}
				}
				i = j;
			} else {
				if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN && !han.isEmpty() && !han.contains((int) c)) {
					wrong.add(i + 1);
				}
				i++;
			}
		}
		int n = Math.max(0, Math.min(wrong.size(), wrongIndex.length - 1));
		for (int k = 0; k < n; k++) {
			wrongIndex[k] = wrong.get(k);
		}
		if (n < wrongIndex.length) {
			wrongIndex[n] = 0;
		}
		return n;
	}

	/**
	 * Characters that make a dictionary word with the end of the left text (into leftOut) and
	 * with the start of the right text (into rightOut), the most frequent first, at most len
	 * each; GBK, or Big5 for language 21.
	 */
	public int wordAssociation(long pEngine, int len, byte[] left, byte[] right, byte[] leftOut, byte[] rightOut, int lang) {
		String l = OcrStandIn.text(left, GBK).trim();
		String r = OcrStandIn.text(right, GBK).trim();
		Charset out = lang == 21 ? BIG5 : GBK;
		List<String> words = TesseractOcr.words(chineseLang(lang));
		int n = 0;
		if (leftOut != null) {
			n += putChars(neighbours(words, l.isEmpty() ? -1 : l.charAt(l.length() - 1), true), len, out, leftOut);
		}
		if (rightOut != null) {
			n += putChars(neighbours(words, r.isEmpty() ? -1 : r.charAt(0), false), len, out, rightOut);
		}
		return n;
	}

	/** The characters that follow (after) or precede c in the dictionary's words, by count. */
	private static List<String> neighbours(List<String> words, int c, boolean after) {
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		if (c < 0) {
			return new ArrayList<String>();
		}
		for (String w : words) {
			for (int i = 0; i + 1 < w.length(); i++) {
				char here = w.charAt(after ? i : i + 1);
				char other = w.charAt(after ? i + 1 : i);
				if (here == c && Character.UnicodeScript.of(other) == Character.UnicodeScript.HAN) {
					String k = String.valueOf(other);
					Integer v = count.get(k);
					count.put(k, v == null ? 1 : v + 1);
				}
			}
		}
		List<String> res = new ArrayList<String>(count.keySet());
		Collections.sort(res, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return count.get(b) - count.get(a);
			}
		});
		return res;
	}

	private static int putChars(List<String> chars, int len, Charset cs, byte[] buf) {
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String c : chars) {
			if (n >= len) {
				break;
			}
			if (cs.newEncoder().canEncode(c)) {
				sb.append(c);
				n++;
			}
		}
		java.util.Arrays.fill(buf, (byte) 0);
		OcrStandIn.putText(sb.toString(), cs, buf, buf.length);
		return n;
	}

	/**
	 * English words beginning with the input, common lower-case and short ones first, at most
	 * count of them, written space-separated into output.
	 */
	public int enWordAssociation(int count, byte[] input, byte[] output) {
		if (output == null) {
			return 0;
		}
		final String prefix = OcrStandIn.text(input, GBK).trim().toLowerCase();
		List<String> found = new ArrayList<String>();
		if (!prefix.isEmpty()) {
			// one spelling per word, the lower-case one where the dictionary has it
			Map<String, String> seen = new LinkedHashMap<String, String>();
			for (String w : TesseractOcr.words("eng")) {
				String lw = w.toLowerCase();
				if (lw.startsWith(prefix) && !lw.equals(prefix) && w.matches("[A-Za-z]+")
						&& (!seen.containsKey(lw) || w.equals(lw))) {
					seen.put(lw, w);
				}
			}
			found.addAll(seen.values());
			Collections.sort(found, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					boolean ua = Character.isUpperCase(a.charAt(0));
					boolean ub = Character.isUpperCase(b.charAt(0));
					if (ua != ub) {
						return ua ? 1 : -1;
					}
					if (a.length() != b.length()) {
						return a.length() - b.length();
					}
					return a.compareTo(b);
				}
			});
		}
		StringBuilder sb = new StringBuilder();
		int n = 0;
		for (String w : found) {
			if (n >= count) {
				break;
			}
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(w);
			n++;
		}
		java.util.Arrays.fill(output, (byte) 0);
		OcrStandIn.putText(sb.toString(), GBK, output, output.length);
		return n;
	}

	// ---------------------------------------------------------------- files

	/**
	 * Writes the PDF of one page: the picture at image with the characters (six strings each:
	 * order, text, left, top, right, bottom) laid over it, the note unless it is "a", and the
	 * watermark picture when its path is not empty.
	 */
	public int SavePdf(String[] chars, byte[] image, byte[] pdfPath, byte[] note, byte[] watermark, int lang) {
		if (pdfPath == null) {
			return 0;
		}
		DocFileWriter.Page page = DocFileWriter.page(chars, image, note, watermark);
		if (page.image == null && page.chars.isEmpty()) {
			return 0;
		}
		List<DocFileWriter.Page> pages = new ArrayList<DocFileWriter.Page>();
		pages.add(page);
		return DocFileWriter.writePdf(OcrStandIn.file(pdfPath), pages) ? 1 : 0;
	}

	public int StartPdfs(long[] ppPdf, byte[] pdfPath) {
		if (ppPdf == null || pdfPath == null) {
			return 0;
		}
		File f = OcrStandIn.file(pdfPath);
		File parent = f.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
			return 0;
		}
		DocFileWriter.PdfJob job = new DocFileWriter.PdfJob();
		job.file = f;
		ppPdf[0] = OcrStandIn.put(job);
		return 1;
	}

	public int SavePdfs(long pPdf, String[] chars, byte[] image, byte[] note, byte[] watermark, int lang) {
		DocFileWriter.PdfJob job = OcrStandIn.get(pPdf, DocFileWriter.PdfJob.class);
		if (job == null) {
			return 0;
		}
		DocFileWriter.Page page = DocFileWriter.page(chars, image, note, watermark);
		if (page.image == null && page.chars.isEmpty()) {
			return 0;
		}
		job.pages.add(page);
		return 1;
	}

	public int ClosePdfs(long pPdf) {
		Object o = OcrStandIn.remove(pPdf);
		if (!(o instanceof DocFileWriter.PdfJob)) {
			return 0;
		}
		DocFileWriter.PdfJob job = (DocFileWriter.PdfJob) o;
		return DocFileWriter.writePdf(job.file, job.pages) ? 1 : 0;
	}

	/** Writes the text of a recognition (ppDocField[0] of the reading calls) as an RTF file. */
	public int SaveRtf(long pDocField, byte[] path) {
		OcrFields.DocText doc = OcrStandIn.get(pDocField, OcrFields.DocText.class);
		if (doc == null || path == null) {
			return 0;
		}
		return DocFileWriter.writeRtf(OcrStandIn.file(path), doc.lines) ? 1 : 0;
	}

	/**
	 * Writes the text of the picture at imagePath as an RTF file. The layout file at jsonPath is
	 * something the stand-in never writes, so the picture is read again, in the language of the
	 * engine started last.
	 */
	public int SaveRtfNew(byte[] jsonPath, byte[] imagePath, byte[] rtfPath) {
		if (imagePath == null || rtfPath == null) {
			return 0;
		}
		Img img = OcrStandIn.read(OcrStandIn.file(imagePath));
		if (img == null) {
			return 0;
		}
		List<String> text = new ArrayList<String>();
		try {
			for (TesseractOcr.Line l : TesseractOcr.recognize(img, lastLanguage, 3)) {
				text.add(l.text());
			}
		} catch (IOException e) {
			return 0;
		}
		return DocFileWriter.writeRtf(OcrStandIn.file(rtfPath), text) ? 1 : 0;
	}
}
