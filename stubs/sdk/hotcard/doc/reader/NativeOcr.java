/*
 * Stand-in for hotcard.doc.reader.NativeOcr, the JNI entry of the native document OCR engine
 * used by DOcrEngine and ParseOcr. Only the members they call, its recognition members answering
 * as an unlicensed engine. The engine starts only with a licence, and the project holds none
 * (DOcrEngine hands startOCR no licence): startOCR answers 200, licence error, and makes no
 * engine. The calls that work on an engine (its settings, picture checks and deskewing,
 * recognition and the fields it gives, code conversion, the dictionaries, the RTF made from its
 * recognition) therefore answer 0. Pictures are Java objects behind long handles (OcrStandIn); the image
 * calls read and write the real files, and PDF files of stored characters are written by
 * DocFileWriter.
 */
package hotcard.doc.reader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import hotcard.doc.reader.OcrStandIn.Img;

public class NativeOcr {

	public NativeOcr() {
	}

	private static Img image(long h) {
		return OcrStandIn.get(h, Img.class);
	}

	/** 0: no recognition runs here. */
	public static int getProgress() {
		return 0;
	}

	// ---------------------------------------------------------------- engine

	/** 200, licence error: there is no licence, so no engine is made and ppEngine is left as it is. */
	public int startOCR(long[] ppEngine, int language, int mode) {
		return 200;
	}

	/** startOCR makes no engine, so there is none to close or set: these answer 0. */
	public int closeOCR(long[] ppEngine) {
		return 0;
	}

	public int clearEngine(long pEngine) {
		return 0;
	}

	public int HCSetSwitch(long pEngine, int key, int value) {
		return 0;
	}

	public int enableMultiLine(long pEngine, int on) {
		return 0;
	}

	public int enableRotate(long pEngine, int on) {
		return 0;
	}

	public int setImgType(long pEngine, int type) {
		return 0;
	}

	public int removeUnderLine(long pEngine, int on) {
		return 0;
	}

	public int setProgressFunc(long pEngine, boolean install) {
		return 0;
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

	/** The colour picture the engine keeps: there is no engine, so 0. */
	public long GetRgbImage(long pEngine) {
		return 0;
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

	/** Finds the page's four corners on the engine: there is none, so 0. */
	public int GetBorderInfo(long pEngine, long pImage, int[] rect, int count) {
		return 0;
	}

	/** Cuts out the upright rectangle the four corners give. */
	public int GetRectImage(long pEngine, long pImage, int[] rect, int count) {
		Img img = image(pImage);
		if (img == null || rect == null || rect.length < 8) {
			return 0;
		}
		int l = Math.min(rect[0], rect[4]);
		int t = Math.min(rect[1], rect[3]);
		int r = Math.max(rect[2], rect[6]) + 1;
		int b = Math.max(rect[5], rect[7]) + 1;
		img.set(OcrStandIn.crop(img, l, t, r, b));
		return 1;
	}

	/** Straightens the quadrilateral the four corners give. */
	public int GetDocPerspectiveImg(long pEngine, long pImage, int[] rect, int count) {
		Img img = image(pImage);
		if (img == null || rect == null || rect.length < 8) {
			return 0;
		}
		img.set(OcrStandIn.warp(img, rect));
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

	/** Straightening slanted text lines is the engine's: there is none, so 0. */
	public int CorrectSlantImage(long pEngine, long pImage) {
		return 0;
	}

	/**
	 * Which way the text runs is found by reading it, which only a started engine does: the
	 * picture is left as it was (0).
	 */
	public int AutoImageFlip90(long pEngine, long pImage) {
		return 0;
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

	/** Checking a picture's quality is the engine's: there is none, so 0. */
	public int imageChecking(long pEngine, long pImage, int mode) {
		return 0;
	}

	/** Saves the picture at path (JPEG unless the name ends in .png or .bmp). */
	public int SaveImage(long pEngine, long pImage, byte[] path, int saveMode) {
		return save(pImage, path, 90);
	}

	/** Saves the picture as a compressed JPEG; quality 0 means the usual 75. */
	public int CompressionJpg(long pImage, int quality, byte[] path) {
		return save(pImage, path, quality > 0 ? quality : 75);
	}

	private static int save(long pImage, byte[] path, int quality) {
		Img img = image(pImage);
		if (img == null || path == null) {
			return 0;
		}
		return OcrStandIn.write(img, OcrStandIn.file(path), quality) ? 1 : 0;
	}

	// ---------------------------------------------------------------- recognition

	/** Recognition runs on an engine, and startOCR makes none: these answer 0 and give no fields. */
	public int doImageG2b(long pEngine, long[] ppImage) {
		return 0;
	}

	public int doImageLayout(long pEngine) {
		return 0;
	}

	public int doImageDOC(long pEngine, long[] ppImage, long[] ppField, long[] ppDocField) {
		return 0;
	}

	public int DoImageOCR(long pEngine, long pImage, long[] ppField, long[] ppDocField) {
		return 0;
	}

	public int batchDoc(long pEngine, long pImage, long[] ppField, long[] ppDocField, int flag) {
		return 0;
	}

	public int batchDoc(long pEngine, long pImage, long[] ppImageBak, long[] ppField, long[] ppDocField) {
		return 0;
	}

	// ---------------------------------------------------------------- fields

	/** Fields come only from recognition, so there are none: an empty text, and 0. */
	public int getFieldText(long pField, byte[] text, int size) {
		if (text != null && text.length > 0) {
			text[0] = 0;
		}
		return 0;
	}

	public int getFieldRect(long pField, int[] rect) {
		return 0;
	}

	public int GetCandidateItemInfo(long pField, byte[] buf, int size) {
		return 0;
	}

	public long getNextField(long pField) {
		return 0;
	}

	public int getFieldId(long pField) {
		return 0;
	}

	public int freeBField(long pField, int flag) {
		return 0;
	}

	public int freeDocBField(long pDocField) {
		return 0;
	}

	public int hasPinYin(long pField) {
		return 0;
	}

	public int getPinYin(long pField, byte[] buf, int size) {
		return 0;
	}

	/** Converts recognised text, which only an engine gives: there is none, so 0. */
	public int codeConvert(long pEngine, byte[] text, int code) {
		return 0;
	}

	// ---------------------------------------------------------------- dictionary work

	/**
	 * The dictionaries are the engine's data, loaded by its start (DContentCorrectionActivity
	 * starts it for them). startOCR makes no engine, so no word is found: 0, outputs untouched.
	 */
	public int CheckWrongWord(long pEngine, byte[] text, int[] wrongIndex, int lang) {
		return 0;
	}

	public int wordAssociation(long pEngine, int len, byte[] left, byte[] right, byte[] leftOut, byte[] rightOut, int lang) {
		return 0;
	}

	public int enWordAssociation(int count, byte[] input, byte[] output) {
		return 0;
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

	/**
	 * The RTF files are made from the engine's recognition (its fields, or the layout file at
	 * jsonPath it writes while reading); no engine starts here, so there is nothing to write: 0.
	 */
	public int SaveRtf(long pDocField, byte[] path) {
		return 0;
	}

	public int SaveRtfNew(byte[] jsonPath, byte[] imagePath, byte[] rtfPath) {
		return 0;
	}
}
