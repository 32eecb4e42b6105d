/*
 * Stand-in for hotcard.doc.reader.NativeTypeJudgmentEngine, the JNI engine that tells what kind
 * of picture a file holds, used by DAutoScanEngine. Only the members it calls. The picture is read
 * with tesseract (TesseractOcr) and judged by simple rules into the kinds BizcardManager files
 * pictures under: 131 business card, 132 document, 137 screenshot, 144 other picture.
 */
package hotcard.doc.reader;

import java.io.IOException;
import java.util.List;

import hotcard.doc.reader.OcrStandIn.Img;
import scan.bcr.ch.CardFields;

public class NativeTypeJudgmentEngine {

	private static final int TYPE_CARD = 131;
	private static final int TYPE_DOCUMENT = 132;
	private static final int TYPE_SCREENSHOT = 137;
	private static final int TYPE_OTHER = 144;

	static class Engine {
		int language;
	}

	/** The judgment a field handle holds. */
	static class Judgment {
		int type;
	}

	public NativeTypeJudgmentEngine() {
	}

	/** 1 and the engine in ppEngine[0] when the language can be read here, else 0. */
	public int startBCR(long[] ppEngine, byte[] dataPath, byte[] enginePath, int language) {
		if (ppEngine == null || TesseractOcr.passes(language) == null) {
			return 0;
		}
		Engine e = new Engine();
		e.language = language;
		ppEngine[0] = OcrStandIn.put(e);
		return 1;
	}

	public int closeBCR(long[] ppEngine) {
		if (ppEngine == null) {
			return 0;
		}
		Object o = OcrStandIn.remove(ppEngine[0]);
		ppEngine[0] = 0;
		return o != null ? 1 : 0;
	}

	public long loadImageMem(long pEngine, long pData, int width, int height, int component) {
		Img data = OcrStandIn.get(pData, Img.class);
		if (OcrStandIn.get(pEngine, Engine.class) == null || data == null || data.w != width || data.h != height) {
			return 0;
		}
		return OcrStandIn.put(data.as(component == 1 ? 1 : 3));
	}

	/** Judges the picture; the judgment goes to ppField[0]. 1 when judged, 0 when it could not be read. */
	public int doImageBCR(long pEngine, long pImage, long[] ppField) {
		Engine e = OcrStandIn.get(pEngine, Engine.class);
		Img img = OcrStandIn.get(pImage, Img.class);
		if (e == null || img == null || ppField == null) {
			return 0;
		}
		List<TesseractOcr.Line> lines;
		try {
			lines = TesseractOcr.recognize(img, e.language, 3);
		} catch (IOException ex) {
			return 0;
		}
		Judgment j = new Judgment();
		j.type = judge(img, lines);
		ppField[0] = OcrStandIn.put(j);
		return 1;
	}

	private static int judge(Img img, List<TesseractOcr.Line> lines) {
		int chars = 0;
		for (TesseractOcr.Line l : lines) {
			chars += l.text().replaceAll("\\s+", "").length();
		}
		int longer = Math.max(img.w, img.h);
		int shorter = Math.max(1, Math.min(img.w, img.h));
		double ratio = (double) longer / shorter;
		// phone screens: tall pictures of a phone's own width
		boolean screen = img.h > img.w && ratio >= 1.7 && (img.w == 480 || img.w == 540 || img.w == 640 || img.w == 720
				|| img.w == 750 || img.w == 768 || img.w == 800 || img.w == 828 || img.w == 1080 || img.w == 1125
				|| img.w == 1170 || img.w == 1242 || img.w == 1284 || img.w == 1440);
		if (screen) {
			return TYPE_SCREENSHOT;
		}
		if (chars < 4) {
			return TYPE_OTHER;
		}
		int contacts = 0;
		for (CardFields.Item it : CardFields.fields(lines)) {
			if (it.id == CardFields.TEL || it.id == CardFields.HP || it.id == CardFields.EMAIL || it.id == CardFields.FAX
					|| it.id == CardFields.WEB) {
				contacts++;
			}
		}
		if (contacts > 0 && ratio >= 1.3 && ratio <= 2.1 && lines.size() <= 16) {
			return TYPE_CARD;
		}
		return lines.size() >= 2 ? TYPE_DOCUMENT : TYPE_OTHER;
	}

	public int getCardType(long pField) {
		Judgment j = OcrStandIn.get(pField, Judgment.class);
		return j == null ? 0 : j.type;
	}
}
