/*
 * Stand-in for the file export of the native document OCR SDK (hotcard.doc.reader, JNI in the
 * original): writes the PDF files (the page picture with the stored characters laid over it as
 * searchable text, the "come from" note and the watermark picture). The word-processor files are
 * written from the engine's recognition only, which never runs here (NativeOcr.startOCR refuses).
 */
package hotcard.doc.reader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DocFileWriter {

	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	private DocFileWriter() {
	}

	/** One character laid on a page, its box in the picture's pixels. */
	public static class PageChar {
		public String text;
		public int l, t, r, b;
	}

	/** One page: picture (may be null), characters, note and watermark (may be null). */
	public static class Page {
		public OcrStandIn.Img image;
		public List<PageChar> chars = new ArrayList<PageChar>();
		public String note;
		public OcrStandIn.Img watermark;
	}

	/** A multi-page PDF being put together (StartPdfs .. ClosePdfs). */
	public static class PdfJob {
		public File file;
		public List<Page> pages = new ArrayList<Page>();
	}

	/**
	 * A page from SavePdf's arguments: the characters as six strings each (order, text, left,
	 * top, right, bottom), the picture path, the note ("a" for none) and the watermark path.
	 */
	public static Page page(String[] chars, byte[] image, byte[] note, byte[] watermark) {
		Page p = new Page();
		if (image != null) {
			File f = OcrStandIn.file(image);
			if (f.isFile()) {
				p.image = OcrStandIn.read(f);
			}
		}
		if (chars != null) {
			for (int i = 0; i + 5 < chars.length; i += 6) {
				if (chars[i + 1] == null) {
					continue;
				}
				try {
					PageChar c = new PageChar();
					c.text = chars[i + 1];
					c.l = Integer.parseInt(chars[i + 2].trim());
					c.t = Integer.parseInt(chars[i + 3].trim());
					c.r = Integer.parseInt(chars[i + 4].trim());
					c.b = Integer.parseInt(chars[i + 5].trim());
					p.chars.add(c);
				} catch (RuntimeException e) {
				}
			}
		}
		if (note != null) {
			String s = OcrStandIn.text(note, Charset.forName("GBK")).trim();
			if (!s.isEmpty() && !"a".equals(s)) {
				p.note = s;
			}
		}
		if (watermark != null) {
			File f = OcrStandIn.file(watermark);
			if (f.isFile()) {
				p.watermark = OcrStandIn.read(f);
			}
		}
		return p;
	}

	// ---------------------------------------------------------------- PDF

	private static class Pdf {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<Integer> offsets = new ArrayList<Integer>();

		int reserve() {
			offsets.add(-1);
			return offsets.size();
		}

		void begin(int id) {
			offsets.set(id - 1, out.size());
			ascii(id + " 0 obj\n");
		}

		void object(int id, String body) {
			begin(id);
			ascii(body + "\nendobj\n");
		}

		void stream(int id, String dict, byte[] data) {
			begin(id);
			ascii("<< " + dict + " /Length " + data.length + " >>\nstream\n");
			out.write(data, 0, data.length);
			ascii("\nendstream\nendobj\n");
		}

		void ascii(String s) {
			byte[] b = s.getBytes(LATIN1);
			out.write(b, 0, b.length);
		}
	}

	private static String num(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String hex(String s) {
		StringBuilder sb = new StringBuilder("<");
		for (int i = 0; i < s.length(); i++) {
			sb.append(String.format(Locale.US, "%04X", (int) s.charAt(i)));
		}
		return sb.append('>').toString();
	}

	private static byte[] jpeg(OcrStandIn.Img img) throws IOException {
		File tmp = File.createTempFile("pdfimg", ".jpg");
		try {
			if (!OcrStandIn.write(img, tmp, 85)) {
				throw new IOException("cannot encode picture");
			}
			return java.nio.file.Files.readAllBytes(tmp.toPath());
		} finally {
			tmp.delete();
		}
	}

	/**
	 * Writes the pages as a PDF: each page A4 wide, the picture filling it and the characters
	 * over it as invisible (searchable) text, or as visible text when there is no picture. The
	 * Chinese font is the reader's own (STSong-Light, Adobe-GB1), so no font is embedded.
	 */
	public static boolean writePdf(File file, List<Page> pages) {
		if (pages.isEmpty()) {
			return false;
		}
		try {
			Pdf pdf = new Pdf();
			pdf.ascii("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
			int catalog = pdf.reserve();
			int pagesId = pdf.reserve();
			int font = pdf.reserve();
			int cidFont = pdf.reserve();
			int descriptor = pdf.reserve();
			int gs = pdf.reserve();
			List<Integer> kids = new ArrayList<Integer>();
			List<String> pageBodies = new ArrayList<String>();
			for (Page p : pages) {
				int pageId = pdf.reserve();
				kids.add(pageId);
				double width = 595.0;
				double scale;
				double height;
				if (p.image != null) {
					scale = width / p.image.w;
					height = p.image.h * scale;
				} else {
					int maxR = 1;
					int maxB = 1;
					for (PageChar c : p.chars) {
						maxR = Math.max(maxR, c.r);
						maxB = Math.max(maxB, c.b);
					}
					scale = width / Math.max(maxR + 20, 200);
					height = Math.max(842.0, (maxB + 20) * scale);
				}
				StringBuilder content = new StringBuilder();
				StringBuilder resources = new StringBuilder("/Font << /F1 " + font + " 0 R >> /ExtGState << /GS1 " + gs + " 0 R >>");
				StringBuilder xobjects = new StringBuilder();
				if (p.image != null) {
					int im = pdf.reserve();
					pdf.stream(im, "/Type /XObject /Subtype /Image /Width " + p.image.w + " /Height " + p.image.h
							+ " /ColorSpace /" + (p.image.component() == 1 ? "DeviceGray" : "DeviceRGB")
							+ " /BitsPerComponent 8 /Filter /DCTDecode", jpeg(p.image));
					xobjects.append(" /Im1 ").append(im).append(" 0 R");
					content.append("q ").append(num(width)).append(" 0 0 ").append(num(height)).append(" 0 0 cm /Im1 Do Q\n");
				}
				content.append("BT ").append(p.image != null ? 3 : 0).append(" Tr\n");
				for (PageChar c : p.chars) {
					String t = c.text.replaceAll("[\\p{Cntrl}]", "");
					if (t.isEmpty() || t.trim().isEmpty() || Character.isSurrogate(t.charAt(0))) {
						continue;
					}
					t = t.substring(0, 1);
					double size = Math.max(1, (c.b - c.t) * scale);
					double advance = t.charAt(0) < 0x80 ? 0.5 : 1.0;
					double hz = Math.max(10, Math.min(1000, 100 * Math.max(1, (c.r - c.l) * scale) / (size * advance)));
					content.append("/F1 ").append(num(size)).append(" Tf ").append(num(hz)).append(" Tz 1 0 0 1 ")
							.append(num(c.l * scale)).append(' ').append(num(height - c.b * scale)).append(" Tm ")
							.append(hex(t)).append(" Tj\n");
				}
				content.append("ET\n");
				if (p.note != null) {
					content.append("BT 0 Tr 100 Tz /F1 9 Tf 1 0 0 1 20 10 Tm ").append(hex(p.note)).append(" Tj ET\n");
				}
				if (p.watermark != null) {
					int wm = pdf.reserve();
					pdf.stream(wm, "/Type /XObject /Subtype /Image /Width " + p.watermark.w + " /Height " + p.watermark.h
							+ " /ColorSpace /" + (p.watermark.component() == 1 ? "DeviceGray" : "DeviceRGB")
							+ " /BitsPerComponent 8 /Filter /DCTDecode", jpeg(p.watermark));
					xobjects.append(" /Wm1 ").append(wm).append(" 0 R");
					double ww = width / 4;
					double wh = ww * p.watermark.h / p.watermark.w;
					content.append("q /GS1 gs ").append(num(ww)).append(" 0 0 ").append(num(wh)).append(' ')
							.append(num(width - ww - 10)).append(" 10 cm /Wm1 Do Q\n");
				}
				if (xobjects.length() > 0) {
					resources.append(" /XObject <<").append(xobjects).append(" >>");
				}
				int contents = pdf.reserve();
				pdf.stream(contents, "", content.toString().getBytes(LATIN1));
				pageBodies.add("<< /Type /Page /Parent " + pagesId + " 0 R /MediaBox [0 0 " + num(width) + " " + num(height)
						+ "] /Resources << " + resources + " >> /Contents " + contents + " 0 R >>");
			}
			for (int i = 0; i < kids.size(); i++) {
				pdf.object(kids.get(i), pageBodies.get(i));
			}
			StringBuilder kidRefs = new StringBuilder();
			for (int k : kids) {
				kidRefs.append(k).append(" 0 R ");
			}
			pdf.object(catalog, "<< /Type /Catalog /Pages " + pagesId + " 0 R >>");
			pdf.object(pagesId, "<< /Type /Pages /Kids [" + kidRefs.toString().trim() + "] /Count " + kids.size() + " >>");
			pdf.object(font, "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light-UniGB-UCS2-H /Encoding /UniGB-UCS2-H"
					+ " /DescendantFonts [" + cidFont + " 0 R] >>");
			pdf.object(cidFont, "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
					+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor " + descriptor
					+ " 0 R /DW 1000 /W [1 95 500] >>");
			pdf.object(descriptor, "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
					+ " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
			pdf.object(gs, "<< /Type /ExtGState /ca 0.35 /CA 0.35 >>");
			int xref = pdf.out.size();
			StringBuilder x = new StringBuilder("xref\n0 " + (pdf.offsets.size() + 1) + "\n0000000000 65535 f \n");
			for (int off : pdf.offsets) {
				x.append(String.format(Locale.US, "%010d 00000 n \n", Math.max(0, off)));
			}
			x.append("trailer\n<< /Size ").append(pdf.offsets.size() + 1).append(" /Root ").append(catalog)
					.append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
			pdf.ascii(x.toString());
			return save(file, pdf.out.toByteArray());
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean save(File file, byte[] data) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
