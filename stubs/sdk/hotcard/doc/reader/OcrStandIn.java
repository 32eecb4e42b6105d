/*
 * Stand-in for the native side of the OCR SDKs (hotcard.doc.reader and scan.bcr.ch, JNI
 * libraries in the original): the table that turns the long handles the native calls hand out
 * into Java objects (images, pixel buffers, PDF jobs), the reading of the zero-terminated paths
 * and texts the callers pass, and the picture work that needs no engine (load, save, rotate,
 * crop, perspective, gray, black-white, contrast), done on real files with javax.imageio. The
 * recognition work (deskewing, blur checks, code conversion) is the engines', which answer as
 * unlicensed ones.
 */
package hotcard.doc.reader;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;


public final class OcrStandIn {

	private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();
	private static final AtomicLong NEXT = new AtomicLong(0x10000);

	private OcrStandIn() {
	}

	/** Stores an object and returns its handle; 0 stands for no object. */
	public static long put(Object o) {
		if (o == null) {
			return 0;
		}
		long h = NEXT.addAndGet(16);
		HANDLES.put(h, o);
		return h;
	}

	public static <T> T get(long h, Class<T> type) {
		Object o = h == 0 ? null : HANDLES.get(h);
		return type.isInstance(o) ? type.cast(o) : null;
	}

	public static Object remove(long h) {
		return h == 0 ? null : HANDLES.remove(h);
	}

	/**
	 * An image held by a handle: 0xRRGGBB pixels, or one luminance byte per pixel when gray (a
	 * black-white image is a gray one holding only 0 and 255).
	 */
	public static class Img {
		public int w;
		public int h;
		public int[] rgb;
		public byte[] gray;
		public boolean binary;

		public Img(int w, int h, boolean isGray) {
			this.w = w;
			this.h = h;
			if (isGray) {
				gray = new byte[w * h];
			} else {
				rgb = new int[w * h];
			}
		}

		public int component() {
			return gray != null ? 1 : 3;
		}

		public Img copy() {
			Img c = new Img(w, h, gray != null);
			if (gray != null) {
				System.arraycopy(gray, 0, c.gray, 0, gray.length);
			} else {
				System.arraycopy(rgb, 0, c.rgb, 0, rgb.length);
			}
			c.binary = binary;
			return c;
		}

		public void set(Img o) {
			w = o.w;
			h = o.h;
			rgb = o.rgb;
			gray = o.gray;
			binary = o.binary;
		}

		public int lum(int i) {
			if (gray != null) {
				return gray[i] & 0xff;
			}
			int p = rgb[i];
			return (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
		}

		public int rgbAt(int i) {
			if (gray != null) {
				int v = gray[i] & 0xff;
				return (v << 16) | (v << 8) | v;
			}
			return rgb[i] & 0xffffff;
		}

		/** A copy with the component count asked for: 1 gray, 3 colour. */
		public Img as(int component) {
			if (component == 1 && gray == null) {
				Img g = new Img(w, h, true);
				for (int i = 0; i < rgb.length; i++) {
					g.gray[i] = (byte) lum(i);
				}
				return g;
			}
			if (component == 3 && gray != null) {
				Img c = new Img(w, h, false);
				for (int i = 0; i < gray.length; i++) {
					c.rgb[i] = rgbAt(i);
				}
				return c;
			}
			return copy();
		}

		public BufferedImage toBuffered() {
			if (gray != null) {
				BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
				byte[] dst = ((DataBufferByte) bi.getRaster().getDataBuffer()).getData();
				System.arraycopy(gray, 0, dst, 0, gray.length);
				return bi;
			}
			BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			bi.setRGB(0, 0, w, h, rgb, 0, w);
			return bi;
		}

		public static Img of(BufferedImage bi) {
			int w = bi.getWidth();
			int h = bi.getHeight();
			if (bi.getType() == BufferedImage.TYPE_BYTE_GRAY) {
				Img g = new Img(w, h, true);
				bi.getRaster().getDataElements(0, 0, w, h, g.gray);
				return g;
			}
			Img c = new Img(w, h, false);
			bi.getRGB(0, 0, w, h, c.rgb, 0, w);
			boolean alpha = bi.getColorModel().hasAlpha();
			for (int i = 0; i < c.rgb.length; i++) {
				int p = c.rgb[i];
				if (alpha) {
					// transparent parts are laid on white
					int a = (p >>> 24) & 0xff;
					int r = (((p >> 16) & 0xff) * a + 255 * (255 - a)) / 255;
					int g = (((p >> 8) & 0xff) * a + 255 * (255 - a)) / 255;
					int b = ((p & 0xff) * a + 255 * (255 - a)) / 255;
					p = (r << 16) | (g << 8) | b;
				}
				c.rgb[i] = p & 0xffffff;
			}
			if (bi.getColorModel().getNumColorComponents() == 1) {
				return c.as(1);
			}
			return c;
		}
	}

	// ---------------------------------------------------------------- paths and texts

	/**
	 * The file a native path argument names. The callers hand over zero-terminated GBK or UTF-8
	 * bytes, or UTF-16 ("Unicode") bytes; where the readings differ, the one naming an existing
	 * file (or an existing folder to write into) is taken.
	 */
	public static File file(byte[] b) {
		if (b == null) {
			return new File("");
		}
		List<String> names = new ArrayList<String>();
		if (b.length >= 4 && b[0] != 0 && b[1] == 0 && b[2] != 0 && b[3] == 0) {
			int n = 0;
			while (n + 1 < b.length && (b[n] != 0 || b[n + 1] != 0)) {
				n += 2;
			}
			names.add(new String(b, 0, n, Charset.forName("UTF-16LE")));
		} else {
			int n = 0;
			while (n < b.length && b[n] != 0) {
				n++;
			}
			String utf8 = strict(b, n, Charset.forName("UTF-8"));
			if (utf8 != null) {
				names.add(utf8);
			}
			String gbk = strict(b, n, Charset.forName("GBK"));
			if (gbk != null && !gbk.equals(utf8)) {
				names.add(gbk);
			}
			if (names.isEmpty()) {
				names.add(new String(b, 0, n, Charset.forName("GBK")));
			}
		}
		for (String s : names) {
			if (new File(s).exists()) {
				return new File(s);
			}
		}
		for (String s : names) {
			File parent = new File(s).getAbsoluteFile().getParentFile();
			if (parent != null && parent.isDirectory()) {
				return new File(s);
			}
		}
		return new File(names.get(0));
	}

	private static String strict(byte[] b, int n, Charset cs) {
		try {
			return cs.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(b, 0, n)).toString();
		} catch (CharacterCodingException e) {
			return null;
		}
	}

	/** Reads a zero-terminated text (or the whole buffer when it has no zero). */
	public static String text(byte[] b, Charset cs) {
		if (b == null) {
			return "";
		}
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, cs);
	}

	// ---------------------------------------------------------------- files

	public static Img read(File f) {
		try {
			BufferedImage bi = ImageIO.read(f);
			return bi == null ? null : Img.of(bi);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static Img read(byte[] data, int length) {
		try {
			BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data, 0, Math.min(length, data.length)));
			return bi == null ? null : Img.of(bi);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** True when the bytes start like a JPEG, PNG, BMP or GIF file rather than like a path. */
	public static boolean isImageData(byte[] b) {
		if (b == null || b.length < 4) {
			return false;
		}
		int b0 = b[0] & 0xff;
		int b1 = b[1] & 0xff;
		return (b0 == 0xff && b1 == 0xd8) || (b0 == 0x89 && b1 == 'P') || (b0 == 'B' && b1 == 'M')
				|| (b0 == 'G' && b1 == 'I' && b[2] == 'F');
	}

	/** Width, height and component count of an image file, read from its header. */
	public static int[] probe(File f) {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(f);
			if (in == null) {
				return null;
			}
			try {
				Iterator<ImageReader> it = ImageIO.getImageReaders(in);
				if (!it.hasNext()) {
					return null;
				}
				ImageReader r = it.next();
				r.setInput(in);
				int comp = 3;
				try {
					comp = r.getRawImageType(0).getColorModel().getNumColorComponents() == 1 ? 1 : 3;
				} catch (RuntimeException e) {
				}
				int[] res = new int[] { r.getWidth(0), r.getHeight(0), comp };
				r.dispose();
				return res;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Writes the image to f in the format its name ends with (.png, .bmp, else JPEG at the given
	 * quality, 1..100).
	 */
	public static boolean write(Img img, File f, int quality) {
		if (img == null) {
			return false;
		}
		String name = f.getName().toLowerCase(Locale.US);
		try {
			BufferedImage bi = img.toBuffered();
			if (name.endsWith(".png")) {
				return ImageIO.write(bi, "png", f);
			}
			if (name.endsWith(".bmp")) {
				return ImageIO.write(bi, "bmp", f);
			}
			ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
			ImageWriteParam param = writer.getDefaultWriteParam();
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100f);
			if (f.exists()) {
				f.delete();
			}
			ImageOutputStream out = ImageIO.createImageOutputStream(f);
			if (out == null) {
				return false;
			}
			try {
				writer.setOutput(out);
				writer.write(null, new IIOImage(bi, null, null), param);
			} finally {
				out.close();
				writer.dispose();
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- image work

	/** Turns the image clockwise by the given degrees; other than quarter turns widen it, filled white. */
	public static Img rotate(Img src, double degrees) {
		double d = degrees % 360;
		if (d < 0) {
			d += 360;
		}
		if (d == 0) {
			return src.copy();
		}
		int w = src.w;
		int h = src.h;
		if (d == 90 || d == 180 || d == 270) {
			boolean swap = d != 180;
			Img dst = new Img(swap ? h : w, swap ? w : h, src.gray != null);
			dst.binary = src.binary;
			int dw = dst.w;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int nx;
					int ny;
					if (d == 90) {
						nx = h - 1 - y;
						ny = x;
					} else if (d == 180) {
						nx = w - 1 - x;
						ny = h - 1 - y;
					} else {
						nx = y;
						ny = w - 1 - x;
					}
					if (src.gray != null) {
						dst.gray[ny * dw + nx] = src.gray[y * w + x];
					} else {
						dst.rgb[ny * dw + nx] = src.rgb[y * w + x];
					}
				}
			}
			return dst;
		}
		double a = Math.toRadians(d);
		double cos = Math.cos(a);
		double sin = Math.sin(a);
		int nw = (int) Math.ceil(Math.abs(w * cos) + Math.abs(h * sin));
		int nh = (int) Math.ceil(Math.abs(w * sin) + Math.abs(h * cos));
		Img dst = new Img(nw, nh, src.gray != null);
		dst.binary = src.binary;
		double cx = (w - 1) / 2.0;
		double cy = (h - 1) / 2.0;
		double ncx = (nw - 1) / 2.0;
		double ncy = (nh - 1) / 2.0;
		for (int y = 0; y < nh; y++) {
			for (int x = 0; x < nw; x++) {
				double dx = x - ncx;
				double dy = y - ncy;
				double sx = dx * cos + dy * sin + cx;
				double sy = -dx * sin + dy * cos + cy;
				sample(src, sx, sy, dst, y * nw + x);
			}
		}
		return dst;
	}

	/** Bilinear sample of src at (sx, sy) into dst pixel i; outside the source gives white. */
	private static void sample(Img src, double sx, double sy, Img dst, int i) {
		if (sx < -0.5 || sy < -0.5 || sx > src.w - 0.5 || sy > src.h - 0.5) {
			if (dst.gray != null) {
				dst.gray[i] = (byte) 255;
			} else {
				dst.rgb[i] = 0xffffff;
			}
			return;
		}
		int x0 = (int) Math.floor(sx);
		int y0 = (int) Math.floor(sy);
		double fx = sx - x0;
		double fy = sy - y0;
		int x1 = Math.min(src.w - 1, Math.max(0, x0 + 1));
		int y1 = Math.min(src.h - 1, Math.max(0, y0 + 1));
		x0 = Math.min(src.w - 1, Math.max(0, x0));
		y0 = Math.min(src.h - 1, Math.max(0, y0));
		int i00 = y0 * src.w + x0;
		int i10 = y0 * src.w + x1;
		int i01 = y1 * src.w + x0;
		int i11 = y1 * src.w + x1;
		if (src.gray != null) {
			double v = (src.gray[i00] & 0xff) * (1 - fx) * (1 - fy) + (src.gray[i10] & 0xff) * fx * (1 - fy)
					+ (src.gray[i01] & 0xff) * (1 - fx) * fy + (src.gray[i11] & 0xff) * fx * fy;
			if (src.binary) {
				v = v < 128 ? 0 : 255;
			}
			dst.gray[i] = (byte) Math.round(v);
			return;
		}
		int p = 0;
		for (int s = 16; s >= 0; s -= 8) {
			double v = ((src.rgb[i00] >> s) & 0xff) * (1 - fx) * (1 - fy) + ((src.rgb[i10] >> s) & 0xff) * fx * (1 - fy)
					+ ((src.rgb[i01] >> s) & 0xff) * (1 - fx) * fy + ((src.rgb[i11] >> s) & 0xff) * fx * fy;
			p |= ((int) Math.round(v) & 0xff) << s;
		}
		if (dst.gray != null) {
			dst.gray[i] = (byte) (((p >> 16) & 0xff) * 299 / 1000 + ((p >> 8) & 0xff) * 587 / 1000 + (p & 0xff) * 114 / 1000);
		} else {
			dst.rgb[i] = p;
		}
	}

	public static Img crop(Img src, int l, int t, int r, int b) {
		l = Math.max(0, Math.min(src.w - 1, l));
		t = Math.max(0, Math.min(src.h - 1, t));
		r = Math.max(l + 1, Math.min(src.w, r));
		b = Math.max(t + 1, Math.min(src.h, b));
		Img dst = new Img(r - l, b - t, src.gray != null);
		dst.binary = src.binary;
		for (int y = t; y < b; y++) {
			if (src.gray != null) {
				System.arraycopy(src.gray, y * src.w + l, dst.gray, (y - t) * dst.w, dst.w);
			} else {
				System.arraycopy(src.rgb, y * src.w + l, dst.rgb, (y - t) * dst.w, dst.w);
			}
		}
		return dst;
	}

	/**
	 * Straightens the quadrilateral given as four corners x0,y0 .. x3,y3 (top left, top right,
	 * bottom left, bottom right) into an upright rectangle.
	 */
	public static Img warp(Img src, int[] p) {
		double top = Math.hypot(p[2] - p[0], p[3] - p[1]);
		double bottom = Math.hypot(p[6] - p[4], p[7] - p[5]);
		double left = Math.hypot(p[4] - p[0], p[5] - p[1]);
		double right = Math.hypot(p[6] - p[2], p[7] - p[3]);
		int w = Math.max(1, (int) Math.round(Math.max(top, bottom)));
		int h = Math.max(1, (int) Math.round(Math.max(left, right)));
		double[] m = homography(new double[] { 0, 0, w - 1, 0, 0, h - 1, w - 1, h - 1 },
				new double[] { p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7] });
		Img dst = new Img(w, h, src.gray != null);
		dst.binary = src.binary;
		if (m == null) {
			return crop(src, Math.min(p[0], p[4]), Math.min(p[1], p[3]), Math.max(p[2], p[6]), Math.max(p[5], p[7]));
		}
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double z = m[6] * x + m[7] * y + 1;
				double sx = (m[0] * x + m[1] * y + m[2]) / z;
				double sy = (m[3] * x + m[4] * y + m[5]) / z;
				sample(src, sx, sy, dst, y * w + x);
			}
		}
		return dst;
	}

	/** The projective map taking the four from points to the four to points (8 coefficients). */
	private static double[] homography(double[] from, double[] to) {
		double[][] a = new double[8][9];
		for (int i = 0; i < 4; i++) {
			double x = from[2 * i];
			double y = from[2 * i + 1];
			double u = to[2 * i];
			double v = to[2 * i + 1];
			a[2 * i] = new double[] { x, y, 1, 0, 0, 0, -x * u, -y * u, u };
			a[2 * i + 1] = new double[] { 0, 0, 0, x, y, 1, -x * v, -y * v, v };
		}
		for (int c = 0; c < 8; c++) {
			int piv = c;
			for (int r = c + 1; r < 8; r++) {
				if (Math.abs(a[r][c]) > Math.abs(a[piv][c])) {
					piv = r;
				}
			}
			if (Math.abs(a[piv][c]) < 1e-12) {
				return null;
			}
			double[] t = a[c];
			a[c] = a[piv];
			a[piv] = t;
			for (int r = 0; r < 8; r++) {
				if (r != c) {
					double f = a[r][c] / a[c][c];
					for (int k = c; k < 9; k++) {
						a[r][k] -= f * a[c][k];
					}
				}
			}
		}
		double[] m = new double[8];
		for (int i = 0; i < 8; i++) {
			m[i] = a[i][8] / a[i][i];
		}
		return m;
	}

	public static void toGray(Img img) {
		if (img.gray == null) {
			img.set(img.as(1));
		}
	}

	/**
	 * Black and white by comparing each pixel with the mean of its neighbourhood, so uneven light
	 * does not blacken whole areas.
	 */
	public static void binarize(Img img) {
		int w = img.w;
		int h = img.h;
		long[] sum = new long[(w + 1) * (h + 1)];
		for (int y = 0; y < h; y++) {
			long row = 0;
			for (int x = 0; x < w; x++) {
				row += img.lum(y * w + x);
				sum[(y + 1) * (w + 1) + x + 1] = sum[y * (w + 1) + x + 1] + row;
			}
		}
		int half = Math.max(7, Math.max(w, h) / 32);
		byte[] out = new byte[w * h];
		for (int y = 0; y < h; y++) {
			int y0 = Math.max(0, y - half);
			int y1 = Math.min(h, y + half + 1);
			for (int x = 0; x < w; x++) {
				int x0 = Math.max(0, x - half);
				int x1 = Math.min(w, x + half + 1);
				long s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
				long n = (long) (x1 - x0) * (y1 - y0);
				int v = img.lum(y * w + x);
				out[y * w + x] = (byte) (v * n * 100 <= s * 85 ? 0 : 255);
			}
		}
		img.rgb = null;
		img.gray = out;
		img.binary = true;
	}

	/** Stretches the levels so the darkest and lightest half percent reach black and white. */
	public static void autoContrast(Img img) {
		int[] hist = new int[256];
		int n = img.w * img.h;
		for (int i = 0; i < n; i++) {
			hist[img.lum(i)]++;
		}
		int clip = n / 200;
		int lo = 0;
		for (int acc = 0; lo < 255 && (acc += hist[lo]) <= clip; lo++) {
		}
		int hi = 255;
		for (int acc = 0; hi > 0 && (acc += hist[hi]) <= clip; hi--) {
		}
		if (hi <= lo) {
			return;
		}
		int[] map = new int[256];
		for (int v = 0; v < 256; v++) {
			map[v] = Math.max(0, Math.min(255, (v - lo) * 255 / (hi - lo)));
		}
		if (img.gray != null) {
			for (int i = 0; i < n; i++) {
				img.gray[i] = (byte) map[img.gray[i] & 0xff];
			}
		} else {
			for (int i = 0; i < n; i++) {
				int p = img.rgb[i];
				img.rgb[i] = (map[(p >> 16) & 0xff] << 16) | (map[(p >> 8) & 0xff] << 8) | map[p & 0xff];
			}
		}
	}
}
