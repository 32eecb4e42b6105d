/*
 * Stand-in for hotcard.doc.reader.NativeCamDict, the JNI camera dictionary (pick a word in the
 * camera picture and translate it) used by DCamDictEngine, which nothing creates. Only the members
 * it calls, each answering as an unlicensed engine: no engine, dictionary, picture or character
 * (0).
 */
package hotcard.doc.reader;

public class NativeCamDict {

	public NativeCamDict() {
	}

	public long constructDictEngine() {
		return 0;
	}

	public int destructDictEngine(long pEngine) {
		return 0;
	}

	public int initTranData(long pEngine, byte[] dataPath, int language) {
		return 0;
	}

	public int closeTranData(long pEngine) {
		return 0;
	}

	public int closeEngine(long pEngine) {
		return 0;
	}

	public int loadImageMem(long pEngine, long pYData, int width, int height) {
		return 0;
	}

	public int imageCharDetection(long pEngine, int[] pos, int[] charRect) {
		return 0;
	}
}
