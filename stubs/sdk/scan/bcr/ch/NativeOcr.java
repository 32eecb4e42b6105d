/*
 * Stand-in for scan.bcr.ch.NativeOcr, the JNI business-card reader used by OcrEngine. Only the
 * members OcrEngine calls. Engines, pictures and field lists are Java objects behind long handles
 * (hotcard.doc.reader.OcrStandIn); the card is read with tesseract and its rows sorted into the
 * card fields OcrEngine maps (CardFields). There is no licence: nothing here reads a licence file
 * or makes a key; LicenseStr gives no licence text and Expired never answers that a licence is in
 * force.
 */
package scan.bcr.ch;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import hotcard.doc.reader.OcrFields;
import hotcard.doc.reader.OcrStandIn;
import hotcard.doc.reader.OcrStandIn.Img;
import hotcard.doc.reader.TesseractOcr;

public class NativeOcr {

	static class Engine {
		int language;
		boolean progressFunc;
		List<String> options = new ArrayList<String>();
	}

	public NativeOcr() {
	}

	private static Engine engine(long h) {
		return OcrStandIn.get(h, Engine.class);
	}

	/**
	 * 1 and the engine in ppEngine[0] when the language can be read here (0 none given, 1
	 * English, 2 Chinese, 3 and 7 European, 4 Russian, 6 Japanese, as far as their tesseract data
	 * is installed), else 0. The licence argument is not looked at.
	 */
	public int startBCR(long[] ppEngine, byte[] expandModel, byte[] recogModel, int language, byte[] license) {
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

	/** 1: the stand-in holds no licence, so none is in force. */
	public int Expired(long pEngine) {
		return 1;
	}

	/** Writes no licence text (an empty string); returns its length, 0. */
	public int LicenseStr(byte[] license) {
		if (license != null && license.length > 0) {
			license[0] = 0;
		}
		return 0;
	}

	/** Options are kept on the engine; none of them changes how the stand-in reads a card. */
	public int setoption(long pEngine, byte[] name, byte[] value) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.options.add(OcrStandIn.file(name).getPath() + (value == null ? "" : "=" + OcrStandIn.file(value).getPath()));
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

	/** A picture of its own, copied from the pixel data of pData (NativeImage.getImageDataEx). */
	public long loadImageMem(long pEngine, long pData, int width, int height, int bytePerPixel) {
		Img data = OcrStandIn.get(pData, Img.class);
		if (engine(pEngine) == null || data == null || data.w != width || data.h != height) {
			return 0;
		}
		return OcrStandIn.put(data.as(bytePerPixel == 1 ? 1 : 3));
	}

	public int freeImage(long pEngine, long[] ppImage) {
		if (ppImage == null) {
			return 0;
		}
		Object o = OcrStandIn.remove(ppImage[0]);
		ppImage[0] = 0;
		return o != null ? 1 : 0;
	}

	/** 1 for a sharp picture, 2 for a blurred one, 0 without a picture. */
	public int imageChecking(long pEngine, long pImage, int mode) {
		Img img = OcrStandIn.get(pImage, Img.class);
		if (img == null) {
			return 0;
		}
		return OcrStandIn.isBlurred(img) ? 2 : 1;
	}

	/**
	 * Reads the card: its fields, top to bottom, into ppField[0]. 1 when it holds text, 0 when
	 * nothing could be read.
	 */
	public int doImageBCR(long pEngine, long pImage, long[] ppField, byte[] examplePath) {
		Engine e = engine(pEngine);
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
		Charset cs = OcrStandIn.charset(e.language);
		List<OcrFields.Field> fields = new ArrayList<OcrFields.Field>();
		for (CardFields.Item it : CardFields.fields(lines)) {
			OcrFields.Field f = new OcrFields.Field();
			f.id = it.id;
			f.text = it.text;
			f.charset = cs;
			f.l = it.row.l;
			f.t = it.row.t;
			f.r = it.row.r;
			f.b = it.row.b;
			fields.add(f);
		}
		if (fields.isEmpty()) {
			return 0;
		}
		ppField[0] = OcrFields.chain(fields);
		return 1;
	}

	public int getFieldId(long pField) {
		OcrFields.Field f = OcrStandIn.get(pField, OcrFields.Field.class);
		return f == null ? 0 : f.id;
	}

	/** The field's text, zero-terminated, in the engine language's code page; returns its byte length. */
	public int getFieldText(long pField, byte[] text, int size) {
		OcrFields.Field f = OcrStandIn.get(pField, OcrFields.Field.class);
		if (f == null) {
			if (text != null && text.length > 0) {
				text[0] = 0;
			}
			return 0;
		}
		return OcrStandIn.putText(f.text, f.charset, text, size);
	}

	public long getNextField(long pField) {
		OcrFields.Field f = OcrStandIn.get(pField, OcrFields.Field.class);
		return f == null ? 0 : f.next;
	}

	public int freeBField(long pField, int flag) {
		OcrFields.free(pField);
		return 1;
	}

	/** Code 2 or 3 turns the GB text into Big5 in place (simplified characters become traditional). */
	public int codeConvert(long pEngine, byte[] text, int code) {
		if (text == null || (code != 2 && code != 3)) {
			return 0;
		}
		return OcrStandIn.gbToBig5(text) ? 1 : 0;
	}

	/** Saves the picture at path as JPEG (PNG or BMP if the name ends so) at the given quality. */
	public int SaveImage(long pEngine, long pImage, byte[] path, int format, int quality) {
		Img img = OcrStandIn.get(pImage, Img.class);
		if (img == null || path == null) {
			return 0;
		}
		return OcrStandIn.write(img, OcrStandIn.file(path), quality > 0 ? quality : 75) ? 1 : 0;
	}
}
