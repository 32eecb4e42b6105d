/*
 * Stand-in for hotcard.doc.reader.NativeTypeJudgmentEngine, the JNI engine that tells what kind
 * of picture a file holds, used by DAutoScanEngine, which nothing creates. Only the members it
 * calls, each answering as an unlicensed engine: it starts only with the SDK's licence, which the
 * project does not hold, so startBCR answers 200, licence error, and makes no engine, and the
 * calls that work on one answer 0.
 */
package hotcard.doc.reader;

public class NativeTypeJudgmentEngine {

	public NativeTypeJudgmentEngine() {
	}

	/** 200, licence error: there is no licence, so no engine is made and ppEngine is left as it is. */
	public int startBCR(long[] ppEngine, byte[] dataPath, byte[] enginePath, int language) {
		return 200;
	}

	public int closeBCR(long[] ppEngine) {
		return 0;
	}

	public long loadImageMem(long pEngine, long pData, int width, int height, int component) {
		return 0;
	}

	public int doImageBCR(long pEngine, long pImage, long[] ppField) {
		return 0;
	}

	public int getCardType(long pField) {
		return 0;
	}
}
