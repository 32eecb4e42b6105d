/*
 * Stand-in for hotcard.doc.reader.NativeImage, the JNI picture loader used by ImageEngine. Only
 * the members ImageEngine calls. An engine is a Java object behind a long handle (OcrStandIn)
 * holding one picture read with javax.imageio from a file or from memory; getImageDataEx hands
 * out a handle to its pixels that the OCR engines' loadImageMem copy from.
 */
package hotcard.doc.reader;

import java.io.File;

import hotcard.doc.reader.OcrStandIn.Img;

public class NativeImage {

	static class Engine {
		/** Component count pictures are loaded with (1 gray, 3 colour); 0 keeps their own. */
		int component;
		int quality = 90;
		Img image;
		long data;
		int width;
		int height;
		int imageComponent;
	}

	public NativeImage() {
	}

	private static Engine engine(long h) {
		return OcrStandIn.get(h, Engine.class);
	}

	public long createEngine() {
		return OcrStandIn.put(new Engine());
	}

	public int closeEngine(long pEngine) {
		freeImage(pEngine);
		return OcrStandIn.remove(pEngine) != null ? 1 : 0;
	}

	public int initImage(long pEngine, int component, int quality) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		e.component = component == 1 || component == 3 ? component : 0;
		if (quality > 0 && quality <= 100) {
			e.quality = quality;
		}
		return 1;
	}

	private static int take(Engine e, Img img) {
		if (img == null) {
			return 0;
		}
		if (e.component != 0) {
			img = img.as(e.component);
		}
		OcrStandIn.remove(e.data);
		e.image = img;
		e.data = OcrStandIn.put(img);
		e.width = img.w;
		e.height = img.h;
		e.imageComponent = img.component();
		return 1;
	}

	/**
	 * Loads a picture. The callers give either a zero-terminated path with a type code, or the
	 * bytes of an image file with their length; the bytes' own start tells which.
	 */
	public int loadImage(long pEngine, byte[] pathOrData, int typeOrLength) {
		Engine e = engine(pEngine);
		if (e == null || pathOrData == null) {
			return 0;
		}
		if (OcrStandIn.isImageData(pathOrData)) {
			return take(e, OcrStandIn.read(pathOrData, typeOrLength > 0 ? typeOrLength : pathOrData.length));
		}
		File f = OcrStandIn.file(pathOrData);
		return f.isFile() ? take(e, OcrStandIn.read(f)) : 0;
	}

	/** Loads a JPEG (or other image file) held in memory. */
	public int loadmemjpg(long pEngine, byte[] data, int length) {
		Engine e = engine(pEngine);
		if (e == null || data == null) {
			return 0;
		}
		return take(e, OcrStandIn.read(data, length));
	}

	public int freeImage(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null) {
			return 0;
		}
		OcrStandIn.remove(e.data);
		e.data = 0;
		e.image = null;
		e.width = 0;
		e.height = 0;
		e.imageComponent = 0;
		return 1;
	}

	public int getImageWidth(long pEngine) {
		Engine e = engine(pEngine);
		return e == null ? 0 : e.width;
	}

	public int getImageHeight(long pEngine) {
		Engine e = engine(pEngine);
		return e == null ? 0 : e.height;
	}

	public int getImageComponent(long pEngine) {
		Engine e = engine(pEngine);
		return e == null ? 0 : e.imageComponent;
	}

	/** The pixels, one byte per component, rows top to bottom (colour as R, G, B). */
	public byte[] getImageData(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null || e.image == null) {
			return null;
		}
		Img img = e.image;
		if (img.gray != null) {
			return img.gray.clone();
		}
		byte[] out = new byte[img.rgb.length * 3];
		for (int i = 0; i < img.rgb.length; i++) {
			out[3 * i] = (byte) (img.rgb[i] >> 16);
			out[3 * i + 1] = (byte) (img.rgb[i] >> 8);
			out[3 * i + 2] = (byte) img.rgb[i];
		}
		return out;
	}

	/** Handle of the loaded pixels, valid until the next load or freeImage. */
	public long getImageDataEx(long pEngine) {
		Engine e = engine(pEngine);
		return e == null ? 0 : e.data;
	}

	/** Reads the size and component count of the picture file at path into the engine. */
	public int getProperty(long pEngine, byte[] path) {
		Engine e = engine(pEngine);
		if (e == null || path == null) {
			return 0;
		}
		int[] p = OcrStandIn.probe(OcrStandIn.file(path));
		if (p == null) {
			return 0;
		}
		e.width = p[0];
		e.height = p[1];
		e.imageComponent = p[2];
		return 1;
	}

	public int isGrayImage(long pEngine) {
		Engine e = engine(pEngine);
		if (e == null || e.image == null) {
			return 0;
		}
		if (e.image.gray != null) {
			return 1;
		}
		for (int p : e.image.rgb) {
			int r = (p >> 16) & 0xff;
			if (r != ((p >> 8) & 0xff) || r != (p & 0xff)) {
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Makes the engine's picture from raw pixels (w x h, type components per pixel, as
	 * getImageData gives them) for saveImage.
	 */
	public int setSaveParams(long pEngine, byte[] data, int w, int h, int type) {
		Engine e = engine(pEngine);
		int comp = type == 1 ? 1 : 3;
		if (e == null || data == null || w <= 0 || h <= 0 || data.length < w * h * comp) {
			return 0;
		}
		Img img = new Img(w, h, comp == 1);
		for (int i = 0; i < w * h; i++) {
			if (comp == 1) {
				img.gray[i] = data[i];
			} else {
				img.rgb[i] = ((data[3 * i] & 0xff) << 16) | ((data[3 * i + 1] & 0xff) << 8) | (data[3 * i + 2] & 0xff);
			}
		}
		int component = e.component;
		e.component = 0;
		take(e, img);
		e.component = component;
		return 1;
	}

	/** Saves the engine's picture at path (JPEG unless the name ends in .png or .bmp). */
	public int saveImage(long pEngine, byte[] path) {
		Engine e = engine(pEngine);
		if (e == null || e.image == null || path == null) {
			return 0;
		}
		return OcrStandIn.write(e.image, OcrStandIn.file(path), e.quality) ? 1 : 0;
	}

	/** Saves a picture handle of the OCR engines (a black-white one, say) at path. */
	public int saveBImage(long pImage, byte[] path) {
		return new NativeOcr().SaveImage(0, pImage, path, 0);
	}
}
