/*
 * Stand-in for scan.bcr.ch.NativeOcr, the JNI business-card reader used by OcrEngine. Only the
 * members OcrEngine calls, its recognition members answering as an unlicensed engine. The reader
 * starts only with a licence, and the project holds none (OcrEngine hands startBCR a null
 * licence, and there is no license.info): startBCR answers 200, licence error, and makes no
 * engine, so the calls that work on one, or on a picture or card it read, answer 0 and no card is
 * read. LicenseStr gives no licence text and Expired answers that none is in force.
 */
package scan.bcr.ch;

public class NativeOcr {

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

	/** Writes no licence text: the buffer stays empty, and its length is 0. */
	public int LicenseStr(byte[] license) {
		return 0;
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
		return 0;
	}

	public int imageChecking(long pEngine, long pImage, int mode) {
		return 0;
	}

	/** Reading a card needs an engine: there is none, so 0 and no fields. */
	public int doImageBCR(long pEngine, long pImage, long[] ppField, byte[] examplePath) {
		return 0;
	}

	/** Fields come only from a read card, so there are none: these answer 0. */
	public int getFieldId(long pField) {
		return 0;
	}

	public int getFieldText(long pField, byte[] text, int size) {
		return 0;
	}

	public long getNextField(long pField) {
		return 0;
	}

	public int freeBField(long pField, int flag) {
		return 0;
	}

	public int codeConvert(long pEngine, byte[] text, int code) {
		return 0;
	}

	public int SaveImage(long pEngine, long pImage, byte[] path, int format, int quality) {
		return 0;
	}
}
