/*
 * Stand-in for scan.bcr.ch.NativeOcr, the JNI business-card reader used by OcrEngine. Only the
 * members OcrEngine calls. The reader starts only with a licence, and the project holds none
 * (OcrEngine hands startBCR a null licence, and there is no license.info): startBCR answers 200,
 * licence error, and makes no engine, so the calls that work on one answer 0 and no card is read.
 * LicenseStr gives no licence text and Expired answers that none is in force. Pictures are Java
 * objects behind long handles (hotcard.doc.reader.OcrStandIn); the picture and text calls are
 * those of the document engine's stand-in (hotcard.doc.reader.NativeOcr).
 */
package scan.bcr.ch;

public class NativeOcr {
	/** The document engine's stand-in, which does the picture and text work both engines share. */
	private final hotcard.doc.reader.NativeOcr mDoc = new hotcard.doc.reader.NativeOcr();

	public NativeOcr() {
	}

	/** 200, licence error: there is no licence, so no engine is made and ppEngine is left as it is. */
	public int startBCR(long[] ppEngine, byte[] expandModel, byte[] recogModel, int language, byte[] license) {
		return 200;
	}

	/** startBCR makes no engine, so there is none to close, set or load into: these answer 0. */
	public int closeBCR(long[] ppEngine) {
		return 0;
	}

	/** 1: the stand-in holds no licence, so none is in force. */
	public int Expired(long pEngine) {
		return 1;
	}

	/** Writes no licence text (an empty string); returns its length, 0. */
	public int LicenseStr(byte[] license) {
		return mDoc.getFieldText(0, license, 0);
	}

	public int setoption(long pEngine, byte[] name, byte[] value) {
		return 0;
	}

	public int setProgressFunc(long pEngine, boolean install) {
		return 0;
	}

	public long loadImageMem(long pEngine, long pData, int width, int height, int bytePerPixel) {
		return 0;
	}

	public int freeImage(long pEngine, long[] ppImage) {
		return mDoc.freeImage(pEngine, ppImage);
	}

	/** 1 for a sharp picture, 2 for a blurred one, 0 without a picture. */
	public int imageChecking(long pEngine, long pImage, int mode) {
		return mDoc.imageChecking(pEngine, pImage, mode);
	}

	/** Reading a card needs an engine: there is none, so 0 and no fields. */
	public int doImageBCR(long pEngine, long pImage, long[] ppField, byte[] examplePath) {
		return 0;
	}

	/** Fields come only from a read card, so there are none: 0, and an empty text. */
	public int getFieldId(long pField) {
		return 0;
	}

	public int getFieldText(long pField, byte[] text, int size) {
		return mDoc.getFieldText(pField, text, size);
	}

	public long getNextField(long pField) {
		return 0;
	}

	public int freeBField(long pField, int flag) {
		return 0;
	}

	/** Code 2 or 3 turns the GB text into Big5 in place (simplified characters become traditional). */
	public int codeConvert(long pEngine, byte[] text, int code) {
		return mDoc.codeConvert(pEngine, text, code);
	}

	/** Saves the picture at path as JPEG (PNG or BMP if the name ends so) at the given quality. */
	public int SaveImage(long pEngine, long pImage, byte[] path, int format, int quality) {
		return mDoc.CompressionJpg(pImage, quality, path);
	}
}
