/*
 * Stand-in for hotcard.doc.reader.NativeCamDict, the JNI camera dictionary (pick a word in the
 * camera picture and translate it) used by DCamDictEngine. Only the members it calls. The picture
 * work is real: imageCharDetection finds the character in the picture nearest the middle of the
 * area given. The stand-in has no translation dictionaries, so initTranData loads none and says
 * so.
 */
package hotcard.doc.reader;

import hotcard.doc.reader.OcrStandIn.Img;

public class NativeCamDict {

	static class Engine {
		Img image;
		int language;
	}

	public NativeCamDict() {
	}

	private static Engine engine(long h) {
		return OcrStandIn.get(h, Engine.class);
	}

	public long constructDictEngine() {
		return OcrStandIn.put(new Engine());
	}

	public int destructDictEngine(long pEngine) {
		return OcrStandIn.remove(pEngine) != null ? 1 : 0;
	}

	/** 0: there is no translation data here for any language pair. */
	public int initTranData(long pEngine, byte[] dataPath, int language) {
		return 0;
	}

	public int closeTranData(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.language = 0;
		return 1;
	}

	public int closeEngine(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.image = null;
		return 1;
	}

	/** Takes a copy of the gray (Y) pixels of pYData (NativeImage.getImageDataEx). */
	public int loadImageMem(long pEngine, long pYData, int width, int height) {
		Engine e = engine(pEngine);
		Img data = OcrStandIn.get(pYData, Img.class);
		if (e == null || data == null || data.w != width || data.h != height) {
			return 0;
		}
		e.image = data.as(1);
		return 1;
	}

	/**
	 * The box (left, top, right, bottom) of the character nearest the middle of the area pos into
	 * charRect: 1 when it lies inside the area, 2 when it runs to the area's edge, 0 when the area
	 * holds none.
	 */
	public int imageCharDetection(long pEngine, int[] pos, int[] charRect) {
		Engine e = engine(pEngine);
		if (e == null || e.image == null || pos == null || pos.length < 4 || charRect == null || charRect.length < 4) {
			return 0;
		}
		int[] box = OcrStandIn.charBox(e.image, pos[0], pos[1], pos[2], pos[3]);
		if (box == null) {
			return 0;
		}
		System.arraycopy(box, 0, charRect, 0, 4);
		boolean edge = box[0] <= Math.max(0, pos[0]) || box[1] <= Math.max(0, pos[1])
				|| box[2] >= Math.min(e.image.w, pos[2]) || box[3] >= Math.min(e.image.h, pos[3]);
		return edge ? 2 : 1;
	}
}
