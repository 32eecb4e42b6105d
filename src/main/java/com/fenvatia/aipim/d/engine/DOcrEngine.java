/*
 * Wraps the native NativeOcr engine for document scanning. It starts an engine handle, loads
 * decoded pixels into engine-owned images, finds and straightens the page border, recognizes text
 * into a chain of fields, and exports the result as text, DOC or PDF files under
 * App.SDCARD_BASE_PATH. Native handles are kept in one-element long arrays so the native side can
 * write them back. startOCR must set m_pEngine before any other native call, and every loaded
 * image or field chain has to be released with freeImage, freeAllImage or freeBFields. The static
 * path fields, imageName and allcharacterInfos are shared by all instances, so getImageRect or
 * getCropImage write the page images that later saves, thumbnails and deleteSDImage read. Several
 * recognition paths call imageEngine.finalize() and set it to null, so the methods that decode
 * files through imageEngine cannot follow them on the same instance.
 */
package com.fenvatia.aipim.d.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.sync.DSyncConfig;
import com.fenvatia.aipim.d.vo.DCharacter;
import com.fenvatia.aipim.d.vo.DCharacterInfo;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.NoRecognizeDocs;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.engine.ImageEngine;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.aipim.m.other.ParseOcr;
import com.fenvatia.aipim.m.other.StringUtil;
import com.fenvatia.aipim.m.vo.DDocument;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.FenvatiaLog;

import hotcard.doc.reader.NativeOcr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DOcrEngine {
	/**
	 * READER_DOC is the mode passed to native startOCR by both startOCR overloads. SUCCESS_RESULT
	 * is the status every native result here is compared against.
	 */
	public static final int READER_OCR = 2;
	public static final int READER_DOC = 3;
	public static final int SUCCESS_RESULT = 1;
	/**
	 * Status of the most recent startOCR call. It is static, so it is visible across instances.
	 */
	public static int retValue = 0;
	/**
	 * Static cancel flag shared by every instance. doCancel and setCancel set it, and recognize
	 * clears it on entry and reads it again after closing the engine.
	 */
	public static boolean OPT_CANCEL = false;
	/**
	 * Written only by setPause and setStop; nothing in this class reads OPT_PAUSE or OPT_STOP.
	 */
	private boolean OPT_PAUSE = false;
	private boolean OPT_STOP = false;
	/**
	 * The native startOCR fills element 0 with the engine handle; on success m_pEngine caches it.
	 */
	protected long[] m_ppEngine = null;
	/**
	 * m_ppField receives the head of the recognized field chain and m_ppDocField the
	 * document-level result that SaveRtf consumes; freeBFields releases both.
	 */
	protected long[] m_ppField = null;
	protected long[] m_ppDocField = null;
	/**
	 * Eight border values written by GetBorderInfo. getImageRect compares index pairs (1,3),
	 * (0,4), (2,6) and (5,7) to choose between the rectangle and the perspective correction.
	 */
	public int[] m_rect = null;
	protected long m_pEngine = 0;
	/**
	 * Working image that loadImageMem fills; getImageRect, isBlurImage and batRecogizingDocsTest
	 * operate on it.
	 */
	protected long[] m_pImage = null;
	/**
	 * Temporary handle for the border-corrected RGB image in getImageRect and for the reloaded
	 * source image in getCropImage.
	 */
	protected long[] m_borderImage = null;
	/**
	 * Backup image that doImageOCR(String) recognizes and cropAndRotateImage crops, filled by
	 * loadImageBak or imageSource.
	 */
	protected long[] m_pImageBak = null;
	/**
	 * m_pField is the cursor used by getCharacterInfos and getFieldRect; m_pCurField is the
	 * separate cursor that getFieldText, getNextField and isFieldEnd move.
	 */
	protected long m_pField = 0;
	protected long m_pCurField = 0;
	protected NativeOcr mOcr = null;
	protected boolean mBeCancel = false;
	private Context mContext;
	/**
	 * Static file paths produced by the image steps: srcImagePath ends in "_2", rectImagePath in
	 * "_3", rectImageBakPath in "_bak_3" and smallImagePath in "_4". The extensions are stripped
	 * by saveImage and saveCompressionImage.
	 */
	public static String srcImagePath = "";
	public static String bwImagePath = "";
	public static String rectImagePath = "";
	public static String rectImageBakPath = "";
	public static String ocrImagePath = "";
	public static String smallImagePath = "";
	public static String imageName = "";

	/**
	 * NUL-terminated GBK output path, reused by the generate and startPdfs methods.
	 */
	private byte[] filename = null;
	/**
	 * Static list that getCharacterInfos clears and refills. It is also cleared at the end of both
	 * batch methods, so a caller that wants to keep the data must copy it, as dodocRecognize does.
	 */
	public static List<DCharacterInfo> allcharacterInfos = new ArrayList<DCharacterInfo>();
	List<DCharacterInfo> characterInfos = new ArrayList<DCharacterInfo>();
	/**
	 * Decode cache for imageSource. All four values at zero means nothing is cached; freeImageData
	 * resets them.
	 */
	private int imageWidth;
	private int imageHeigh;
	private int component;
	private long dataEx;
	/**
	 * Written by AutoImageFlip90 in getImageRect and batRecogizingDocsTest; -2 is the value before
	 * either runs.
	 */
	public static int imageAngle = -2;
	public static int imageDegrees = 0;
	/**
	 * Multi-page PDF handle written by StartPdfs and passed to SavePdfs and ClosePdfs.
	 */
	private long[] p_pdf = null;
	/**
	 * Incremented once per field in getCharacterInfos and passed to parse as the field ordinal.
	 * Nothing in this class resets it, so numbering continues across calls.
	 */
	public int numcount = 0;
	private ImageEngine imageEngine;
	/**
	 * Binarized copy made by DupImage in getImageRect, getCropImage and batRecogizingDocsTest;
	 * doImageOCR(int, ...) recognizes this image.
	 */
	private long[] m_pImageBin;

	/**
	 * Only allocates the one-element handle arrays and m_rect. No native engine exists until
	 * startOCR succeeds.
	 */
	public DOcrEngine(Context mContent) {
		imageEngine = new ImageEngine();
		m_ppEngine = new long[1];
		m_pImage = new long[1];
		m_pImageBin = new long[1];
		m_borderImage = new long[1];
		m_pImageBak = new long[1];
		m_ppField = new long[1];
		m_ppDocField = new long[1];
		p_pdf = new long[1];
		m_rect = new int[8];
		mOcr = new NativeOcr();
		this.mContext = mContent;

	}

	/**
	 * Only drops references and zeroes cached handles without any native free or close. closeOCR
	 * and the free methods must run before the object is discarded.
	 */
	@Override
	public void finalize() {
		m_ppEngine = null;
		m_pImage = null;
		m_pImageBak = null;
		m_ppField = null;
		m_ppDocField = null;
		mOcr = null;
		m_pImageBin = null;
		m_pEngine = 0;
		m_pField = 0;
	}

	/**
	 * 初始化easyscan OCR引擎
	 * 
	 * @return true：引擎启动成功；false：引擎启动失败。
	 */
	public boolean startOCR(String cfgPath, String dataPath, int lanuage) {
		boolean result = false;
		// lanuage goes to the engine unchanged; unlike startOCR(int), no language range folding
		// happens here.
		int ret = mOcr.startOCR(m_ppEngine, lanuage , DOcrEngine.READER_DOC); // 创建并初始化引擎
		retValue = ret;
		// The option helpers below all pass m_pEngine, so they can only run after the handle has
		// been copied out of m_ppEngine.
		if (ret == SUCCESS_RESULT) {
			m_pEngine = m_ppEngine[0]; // 获得引擎指针
			result = true;
			enableMultiLine(true);// 是否开启多行识别
			enableRotate(false);// 是否角度识别。
			setImageType(false);// true:小图，false：大图
			removeUnderLine(true);// true:去除下划线，false：不去除。
			mOcr.HCSetSwitch(m_pEngine, 11, 15);
		}
		return result;
	}

	/**
	 * rgb565 to y 灰度
	 * 
	 * @param inBuffer
	 * @param width
	 * @param height
	 */
	public long getYData(byte[] inBuffer, int width, int height) {
		return mOcr.getYData(inBuffer, width, height);
	}

	/**
	 * 关闭easyscan引擎，并关闭图片引擎。
	 */
	public void closeOCR() {
		// Closes only an engine that was actually started. m_ppEngine is then set to null, so a
		// later startOCR(int) skips the native start and returns 0.
		if (m_ppEngine != null && mOcr != null && m_ppEngine[0] != 0
				&& m_pEngine != 0) {
			Log.d("closeOCR", "关闭识别引擎");
			mOcr.closeOCR(m_ppEngine); // 关闭引擎
			m_ppEngine[0] = 0;
			m_ppEngine = null;
			m_pEngine = 0;
		}
		// The image engine is released even when no OCR engine was running.
		closeImageEngine();
	}

	public void freeImage() {
		// A zero handle means there is no binarized copy to release.
		if (m_pImageBin != null && m_pImageBin[0] != 0) {
			mOcr.freeImage(m_pEngine, m_pImageBin);
			m_pImageBin[0] = 0;
		}
	}

	/**
	 * 关闭图片引擎
	 */
	public void closeImageEngine() {
		// The null check makes repeated calls harmless. After this, every method that decodes
		// through imageEngine.loadImage is unusable on this instance.
		if (imageEngine != null) {
			imageEngine.finalize();
			imageEngine = null;
		}
	}

	/**
	 * 将内存图像数据加载到引擎，保存到m_pImage
	 * 
	 * @param pBuffer
	 * @param width
	 * @param height
	 * @param component
	 * @return true：加载成功
	 */
	public boolean loadImageMem(long pBuffer, int width, int height,
			int component) {
		boolean result = false;
		// A zero buffer means decoding failed, and m_pImage[0] is left untouched. On success the
		// old handle is overwritten without being freed, so the caller must release it first.
		if (pBuffer != 0) {
			m_pImage[0] = mOcr.loadImageMem(m_pEngine, pBuffer, width, height,
					component);
			if (m_pImage[0] != 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 将内存图像数据加载到引擎
	 * 
	 * @param pBuffer
	 * @param width
	 * @param height
	 * @param component
	 * @return 引擎内存储图像的句柄，失败为0
	 */
	public synchronized long loadImageData(long pBuffer, int width, int height,
			int component) {
		// This local shadows the field. The caller owns the returned handle and frees it through a
		// one-element array, as the image methods below do.
		long m_pImage = 0;
		if (pBuffer != 0) {
			m_pImage = mOcr.loadImageMem(m_pEngine, pBuffer, width, height,
					component);
		}
		return m_pImage;
	}

	/**
	 * 加载内存图像数据到引擎内部，保存到m_pImageBak，用于识别
	 * 
	 * @param pBuffer 图像数据的地址
	 * @param width 图像数据的宽度
	 * @param height 图像数据的高度
	 * @param component 图像数据的采样位深
	 * @return true：识别对象加载成功;false:识别对象加载失败
	 */
	public boolean loadImageBak(long pBuffer, int width, int height,
			int component) {
		boolean result = false;
		// Same load as loadImageMem, but the handle lands in m_pImageBak, which doImageOCR(String)
		// and cropAndRotateImage use.
		if (pBuffer != 0) {
			m_pImageBak[0] = mOcr.loadImageMem(m_pEngine, pBuffer, width,
					height, component);
			if (m_pImageBak[0] != 0) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 识别图片
	 * 
	 * @return true：识别成功；false：识别发生异常
	 */
	public boolean doImageOCR(String sourceImagePath) {
		boolean result = false;
		mBeCancel = false;
		int ret = 0;
		// Three native steps run in order: binarization, layout analysis, then document
		// recognition. Each runs only if the previous one returned SUCCESS_RESULT, and ret stays 0
		// when an earlier step fails.
		if (SUCCESS_RESULT == mOcr.doImageG2b(m_pEngine, m_pImageBak)) {// 图像二值化处理
			if (SUCCESS_RESULT == mOcr.doImageLayout(m_pEngine)) {
				ret = mOcr
						.doImageDOC(m_pEngine, m_pImageBak, m_ppField,
								m_ppDocField);
			}

		}
		if (ret == SUCCESS_RESULT) {
			PreferencesBCR.getCompressMode(mContext);
			result = true;
		} else if (ret == 3) {
			mBeCancel = true;
		}
		return result;
	}

	/**
	 * @param imageDegrees
	 * @param imagePath
	 * @hide
	 */
	public int doImageOCR(int ocrLanguage, int keyLanguage,
			Document bizcard, int imageDegrees, String imagePath) {
		// Requires m_pImageBin[0] from getImageRect or getCropImage. The copy is rotated in place
		// before recognition.
		if (imageDegrees != 0) {

			rotateImage(m_pImageBin[0], imageDegrees);
		}
		int result = mOcr.DoImageOCR(m_pEngine, m_pImageBin[0], m_ppField,
				m_ppDocField);
		Log.d("DoImageOCR","开始识别==>m_pEngine"+m_pEngine+"<=m_pImageBin>"+m_pImageBin[0]+"<=result>"+result);
		if (SUCCESS_RESULT == result) {
			Log.d("DoImageOCR","识别成功"+result);
			
			if (imageDegrees != 0) {
				// saveRotateImage decodes through imageEngine, so it must run before imageEngine
				// is finalized below.
				saveRotateImage(imagePath, imageDegrees);
			}
			// The binarized copy is released and zeroed on both branches, so a new getImageRect or
			// getCropImage is needed before another call.
			mOcr.freeImage(m_pEngine, m_pImageBin);
			m_pImageBin[0] = 0;
			mOcr.clearEngine(m_pEngine);

			imageEngine.finalize();
			imageEngine = null;
			// The field chain is read only after the image has been freed and the engine cleared;
			// the text goes into bizcard.docContent.
			String docContent = this.getCharacterInfos(ocrLanguage,
					keyLanguage);
			Log.d("docContent", docContent);
			bizcard.docContent = docContent;
			// The field chain is released once its text and character data have been extracted.
			freeBFields();
		} else {
			mOcr.freeImage(m_pEngine, m_pImageBin);
			m_pImageBin[0] = 0;
			imageEngine.finalize();
			imageEngine = null;
			freeBFields();
		}
		return result;
	}

	/**
	 * 批量OCR
	 */
	public int doImageOCR(byte[] bytes, int ocrLanguage, int keyLanguage,
			Document bizcard) {
		// 7 is the failure status returned when the bytes cannot be decoded; getImageRect uses the
		// same value when no border is found.
		int result = 7;

		if (imageEngine.loadImage(bytes, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long ydata = imageEngine.getDataEx();

			long[] pImage = new long[1];
			// pImage is a per-call handle, and it is freed on both the success and the failure
			// branch.
			pImage[0] = loadImageData(ydata, width, heigh, component);
			// Batch recognition writes into the same field arrays that getCharacterInfos reads.
			result = mOcr
					.batchDoc(m_pEngine, pImage[0], m_ppField, m_ppDocField, 0);
			if (SUCCESS_RESULT == result) {

				mOcr.freeImage(m_pEngine, pImage); // 使用完毕后，需要手动释放
				mOcr.clearEngine(m_pEngine); // 使用完毕后，需要手动释放
				String docContent = this.getCharacterInfos(ocrLanguage,
						keyLanguage);
				Log.d("docContent", docContent);
				bizcard.docContent = docContent;
				freeBFields();

			} else {
				mOcr.freeImage(m_pEngine, pImage); // 使用完毕后，需要手动释放

				freeBFields();
			}
		} else {
			result = 7;
		}

		return result;
	}

	/**
	 * 遍历识别域，收集所有字符信息到allcharacterInfos，
	 * 并返回每个字符的第一个字组成的文本
	 */
	public String getCharacterInfos(int ocrLanguage, int keyLanguage) {
		Log.d("getCharacterInfos", "getCharacterInfos");
		String docResult = "";
		// 识别结果，包括字符，字符频率，字符坐标
		if (allcharacterInfos.size() > 0) {
			allcharacterInfos.clear();
		}
		// A 30 KB buffer is shared by field text and candidate info. parse receives the buffer as
		// GetCandidateItemInfo left it, together with the length returned by getFieldText.
		byte[] text = new byte[30 * 1024];
		m_pField = m_ppField[0];
		// m_pCurField is reset to the head, so fieldsToObject and getFieldText can walk the same
		// chain after this method.
		m_pCurField = m_pField;
		int length = 0;
		ParseOcr parseOcr = new ParseOcr();
		// The body handles the head field before any check; the loop ends when getNextField
		// returns 0.
		do {
			numcount++;
			length = mOcr.getFieldText(m_pField, text, text.length);
			Rect r = new Rect();
			int[] point = new int[4];
			mOcr.getFieldRect(m_pField, point);
			r.left = point[0];
			r.top = point[1];
			r.right = point[2];
			r.bottom = point[3];
			mOcr.GetCandidateItemInfo(m_pField, text, text.length);
			try {
				// parse turns one field's bytes and rectangle into per-character entries, tagged
				// with the running numcount ordinal.
				characterInfos = parseOcr.parse(text, length, r, numcount,
						ocrLanguage, keyLanguage, mOcr, m_pEngine);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			m_pField = mOcr.getNextField(m_pField);
			allcharacterInfos.addAll(characterInfos);
		} while (m_pField != 0); // 遍历识别结果。

		StringBuilder sb = new StringBuilder();
		// Each non-empty entry contributes only its first character, and null or empty texts are
		// skipped. For example, texts "中", "ab" and "" give "中a".
		for (DCharacterInfo dc : allcharacterInfos) {
			if (dc.getText() != null && dc.getText().length() > 0) {
				if (dc.getText().length() == 1)
					sb.append(dc.getText());
				else
					sb.append(dc.getText().subSequence(0, 1));
			}
		}
		docResult = sb.toString();
		return docResult;
	}

	/**
	 * 判断是否取消操作。
	 * 
	 * @return true：取消识别；false：不取消识别
	 */
	public boolean isCancel() {
		// True after a native cancel status seen by doImageOCR(String), or after the static flag
		// was set by any instance.
		return mBeCancel || OPT_CANCEL;
	}

	/**
	 * Resets only the Java-side cache so the next imageSource decodes again; no native memory is
	 * released.
	 */
	public void freeImageData() {
		imageWidth = 0;
		imageHeigh = 0;
		component = 0;
		dataEx = 0;
	}

	/**
	 * description:释放备份图像
	 */
	public void freeImageBak() {
		if (mOcr != null) {
			// Zeroing the handle keeps freeAllImage from releasing the backup a second time.
			mOcr.freeImage(m_pEngine, m_pImageBak);
			m_pImageBak[0] = 0;
		}
	}

	/**
	 * description:释放所有图像
	 */
	public void freeAllImage() {
		// Without a started engine, the handles are left as they are.
		if (mOcr == null || m_pEngine == 0) {
			return;
		}

		if (m_pImage != null && m_pImage[0] != 0) {
			mOcr.freeImage(m_pEngine, m_pImage);
		}

		if (m_pImageBak != null && m_pImageBak[0] != 0) {
			mOcr.freeImage(m_pEngine, m_pImageBak);
		}
		m_pImage[0] = 0;
		m_pImageBak[0] = 0;
	}

	/**
	 * description:释放所有识别域
	 */
	public void freeBFields() {
		if (mOcr != null) {
			// Releases both field results and zeroes the arrays and both cursors, so isFieldEnd is
			// true afterwards.
			mOcr.freeBField(m_ppField[0], 0);
			mOcr.freeDocBField(m_ppDocField[0]);
			m_ppField[0] = 0;
			m_pField = m_pCurField = 0;
			m_ppDocField[0] = 0;
		}
	}

	/**
	 * 检查当前图像质量
	 * 
	 * @return 引擎返回的图像检查结果
	 */
	public int isBlurImage() {
		int ret = 0;
		if (mOcr != null) {
			// The raw imageChecking status; isBlurImage(String, boolean) maps it to a coarser
			// level.
			ret = mOcr.imageChecking(m_pEngine, m_pImage[0], 0);
		}
		return ret;
	}

	/**
	 * 获取当前识别域的ID
	 */
	public int getFieldId() {
		return mOcr.getFieldId(m_pCurField);
	}

	/**
	 * Fills the caller's buffer from the field at m_pCurField, then decodes it by keyLanguage. 2
	 * means GBK, or Big5 after an in-place codeConvert when ocrLanguage is 21; 3 and 4 select the
	 * two ASCII converters, 6 the Japanese one, and any other value falls back to GBK.
	 */
	public String getFieldText(int ocrLanguage, int keyLanguage, byte[] text) {
		mOcr.getFieldText(m_pCurField, text, text.length);
		String content = "";
		if (keyLanguage == 2) {
			if (ocrLanguage == 21) {
				// Big5 转换
				mOcr.codeConvert(m_pEngine, text, keyLanguage);
				content = StringUtil.convertBig5ToUnicode(text);
			} else {
				content = StringUtil.convertGbkToUnicode(text);
			}

		} else if (keyLanguage == 3) {
			content = StringUtil.convertAscIIToUnicode(text);
		} else if (keyLanguage == 4) {
			content = StringUtil.convertAscIIToUnicodeRS(text);
		} else if (keyLanguage == 6) {
			// 日文
			content = StringUtil.convertAscIIToUnicodeJP(text);
		} else {// 其他编码
			content = StringUtil.convertGbkToUnicode(text);
		}

		return content;
	}

	/**
	 * 获取识别域坐标
	 * 
	 * @return 识别域坐标
	 */
	public Rect getFieldRect() {
		Rect r = new Rect();
		int[] point = new int[4];
		// Reads m_pField, the getCharacterInfos cursor, not m_pCurField. Once getCharacterInfos
		// has finished, m_pField is 0.
		mOcr.getFieldRect(m_pField, point);
		r.left = point[0];
		r.top = point[1];
		r.right = point[2];
		r.bottom = point[3];
		return r;
	}

	public void getNextField() {
		// At the end of the chain the call does nothing, so the cursor stays 0.
		if (!isFieldEnd()) {
			m_pCurField = mOcr.getNextField(m_pCurField);
		}
	}

	/**
	 * 获取当前识别域拼音是否存在
	 * 
	 * @return true：拼音存在；false：拼音不存在
	 */
	public boolean hasPinYin() {
		// The native call returns 1 when the current field has pinyin.
		return 1 == mOcr.hasPinYin(m_pCurField);
	}

	/**
	 * 获取识别域拼音字符串内容
	 * 
	 * @return 识别域拼音字符串
	 */
	public String getPinYin() {
		// The pinyin is read into a fixed 256-byte buffer and decoded as GBK.
		byte[] bPinYin = new byte[256];
		mOcr.getPinYin(m_pCurField, bPinYin, bPinYin.length);
		return StringUtil.convertGbkToUnicode(bPinYin);
	}

	public boolean isFieldEnd() {
		return m_pCurField == 0;
	}

	/**
	 * 设置识别进度回调。
	 * 
	 * @param install
	 */
	public void setProgressFunc(boolean install) {
		// Ignored until an engine has been started.
		if (m_pEngine != 0 && mOcr != null) {
			mOcr.setProgressFunc(m_pEngine, install);
		}
	}

	/**
	 * 取消识别。
	 */
	public void doCancel() {
		// Sets the static flag, which cancels for every instance.
		OPT_CANCEL = true;
	}

	/**
	 * 获取识别进度。
	 */
	public static int getProgress() {
		// Static, so progress can be polled without an instance.
		return NativeOcr.getProgress();
	}

	/**
	 * 将识别域内容按行转换到Document中。
	 * 
	 * @param bizcard
	 * @return true：转换成功；false：bizcard为null
	 */
	public boolean fields2Object(Document bizcard,
			int updateDocInfoLanguageInCameraMode, int keyLanguage) {

		if (bizcard != null) {
			Log.d("fields2Object", "fields2Object===>in");
			StringBuffer result = new StringBuffer();
			// Walks from m_pCurField, which getCharacterInfos sets to the head. Fields are joined
			// with "\n" but no newline follows the last one, so fields A and B give "A\nB". Each
			// field is read into a 256-byte buffer.
			while (!isFieldEnd()) {
				byte[] pFieldContent = new byte[256];
				String content = getFieldText(
						updateDocInfoLanguageInCameraMode, keyLanguage,
						pFieldContent);
				result.append(content);
				getNextField();
				if (!isFieldEnd()) {
					result.append("\n");
				}
			}
			Log.d("fields2Object", "fields2Object===>out");
			bizcard.docContent = result.toString();
			return true;
		}
		return false;
	}

	/**
	 * fieldsToObject
	 * <p>
	 * 将识别域内容转换到Document中
	 * 
	 * @param bizcard
	 * @return true
	 */
	public boolean fieldsToObject(Document bizcard,
			int updateDocInfoLanguageInCameraMode, int keyLanguage) {
		// Like fields2Object, but fields are concatenated with no separator and bizcard is not
		// checked, so the method always returns true.
		StringBuffer result = new StringBuffer();
		while (!isFieldEnd()) {
			byte[] pFieldContent = new byte[256];
			String content = getFieldText(updateDocInfoLanguageInCameraMode,
					keyLanguage, pFieldContent);
			result.append(content);
			Log.d("FieldText", content);
			getNextField();
		}
		Log.d("result", result.toString());
		bizcard.docContent = result.toString();
		return true;
	}

	public void histEqualizationForRGB() {
	}

	public void getCropAndDeskewInfo(Rect rect, long pAngle) {
	}

	/**
	 * Each option helper maps its boolean to 1 or 0 for the native call on m_pEngine.
	 */
	private void enableMultiLine(boolean yes) {
		int multiLine = 0;
		if (yes) {
			multiLine = 1;
		}
		mOcr.enableMultiLine(m_pEngine, multiLine);
	}

	private void enableRotate(boolean yes) {
		int enableRotate = 0;
		if (yes) {
			enableRotate = 1;
		}
		mOcr.enableRotate(m_pEngine, enableRotate);
	}

	private void setImageType(boolean yes) {
		int type = 0;
		if (yes) {
			type = 1;
		}
		mOcr.setImgType(m_pEngine, type);
	}

	private void removeUnderLine(boolean yes) {
		int removerLine = 0;
		if (yes) {
			removerLine = 1;
		}
		mOcr.removeUnderLine(m_pEngine, removerLine);
	}

	/**
	 * 设置暂停
	 * 
	 * @param b
	 */
	public void setPause(boolean b) {
		OPT_PAUSE = b;
	}

	/**
	 * 设置停止
	 * 
	 * @param b
	 */
	public void setStop(boolean b) {
		OPT_STOP = b;
	}

	/**
	 * 设置停止取消识别
	 * 
	 * @param b
	 *            true取消 false之前状态
	 */
	public void setCancel(boolean b) {
		// Writes the static flag shared by every instance.
		OPT_CANCEL = b;
	}

	/**
	 * 生成rtf(doc)文件，返回保存的路径
	 */
	public String generateRTF(Document bizcard) {
		// 获取原rtf路径
		String oldPdfPath = bizcard.wordPath;
		String ocrImagePath = bizcard.ocrImagePath;
		// The image name is the part after the last '/'. With no slash, lastIndexOf gives -1 and
		// the whole path is kept.
		int i = ocrImagePath.lastIndexOf("/");
		String imageName = ocrImagePath.substring(i + 1, ocrImagePath.length());

		// Any earlier DOC file for this document is deleted first.
		if (oldPdfPath != null && !"".equals(oldPdfPath)) {
			File oldfile = new File(oldPdfPath);
			if (oldfile.exists()) {
				oldfile.delete();
			}
		}
		String rtfDir = App.SDCARD_BASE_PATH + "/word_ocr";

		// Removes '-', ' ' and ':', so a value of the form YYYY-MM-DD HH:MM:SS becomes
		// YYYYMMDDHHMMSS.
		String stime = bizcard.createDate.replace("-", "").replace(" ", "")
				.replace(":", "");
		Log.d("stime", "stime====>" + stime);

		String rtfPath;
		// Pay status 0 gives the plain name; any other status adds "_vip".
		if (DSyncConfig.getPayStatus(mContext) == 0) {
			rtfPath = rtfDir + "/" + bizcard.id + "_" + stime + ".doc";
		} else {
			rtfPath = rtfDir + "/" + bizcard.id + "_" + stime + "_vip" + ".doc";
		}

		Log.d("rtfDir", "rtfDir====>" + rtfDir);
		File rtfDirFile = new File(rtfDir);
		// mkdir creates only the last directory level.
		if (!rtfDirFile.exists()) {
			rtfDirFile.mkdir();
		}

		// Same json_ocr/<image name>.txt path that getRtfPathArray builds; it is the first
		// argument to SaveRtfNew.
		String jsonPath = App.SDCARD_BASE_PATH + "/json_ocr" + "/" + imageName + ".txt";
		byte[] jsonPathByte = null;
		StringBuffer sjson = new StringBuffer(jsonPath);
		// The native side takes NUL-terminated GBK strings. The explicit write of 0 guarantees
		// that the final byte is the terminator.
		sjson.append('\0');
		try {
			jsonPathByte = sjson.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		jsonPathByte[jsonPathByte.length - 1] = 0;
		StringBuffer s = new StringBuffer(rtfPath);
		s.append('\0');
		try {
			filename = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		filename[filename.length - 1] = 0;
		int result = 0;
		StringBuffer s1 = new StringBuffer(ocrImagePath);
		s1.append('\0');
		byte[] imagename = null;
		try {
			imagename = s1.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagename[imagename.length - 1] = 0;
		// Passes the JSON path, the source image and the output path to the native writer.
		result = mOcr.SaveRtfNew(jsonPathByte, imagename, filename);

		// For pay status 0 the shared PDF counter goes up after every attempt, whatever the
		// result.
		if (DSyncConfig.getPayStatus(mContext) == 0) {
			int pdfCount = DSyncConfig.getPDFCount(mContext);
			pdfCount++;
			DSyncConfig.setPDFCount(mContext, pdfCount);
		}

		Log.d("result", "result====>" + result);

		// 重命名文件
		if (result == SUCCESS_RESULT) {
			String renameRtfPath;
			if (DSyncConfig.getPayStatus(mContext) == 0) {
				renameRtfPath = rtfDir + "/" + bizcard.docTitle
						+ "_" + stime + ".doc";
			} else {
				renameRtfPath = rtfDir + "/" + bizcard.docTitle
						+ "_" + stime + "_vip" + ".doc";
			}

			renameRtfPath = renameRtfPath.replace(":", "");
			File rtfFile = new File(rtfPath);
			if (rtfFile.exists()) {
				rtfFile.renameTo(new File(renameRtfPath));
			}
			return renameRtfPath;
		} else {
			// An empty string tells the caller that the native save failed.
			return "";
		}

	}

	/**
	 * 生成pdf文件，返回保存的路径
	 */
	public String generatePDF(DDocument bizcard) {
		// 获取原pdf路径
		String oldPdfPath = bizcard.pdfPath;
		String imageName = bizcard.docImageName;
		// The source image is found under App.getImagesDir() by docImageName, not by a stored full
		// path.
		String ocrImagePath = App.getImagesDir() + "/"
				+ bizcard.docImageName;
		if (oldPdfPath != null && !"".equals(oldPdfPath)) {
			File oldfile = new File(oldPdfPath);
			if (oldfile.exists()) {
				oldfile.delete();
			}
		}
		String pdfDir = App.SDCARD_BASE_PATH + "/pdf_ocr";
		// Unlike the Document overload, '.' is also stripped from the creation time.
		String stime = bizcard.docCreateTime.replace("-", "").replace(" ", "")
				.replace(":", "").replace(".", "");
		String pdfPath = pdfDir + "/" + bizcard.docId + "_" + stime
				+ ".pdf";
		Log.d("pdfPath", "pdfPath====>" + pdfPath);
		File pdfDirFile = new File(pdfDir);
		if (!pdfDirFile.exists()) {
			// mkdirs creates any missing parent directories.
			pdfDirFile.mkdirs();
		}
		StringBuffer s = new StringBuffer(pdfPath);
		s.append('\0');
		try {
			filename = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		filename[filename.length - 1] = 0;
		StringBuffer s1 = new StringBuffer(ocrImagePath);
		s1.append('\0');
		byte[] imagename = null;
		try {
			imagename = s1.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagename[imagename.length - 1] = 0;
		// The language comes from preferences, and image names beginning with "ou" force it to 3.
		int ocrLang = BcrPreference.getKeyLang(mContext);
		String[] characterInfostrings = getCharacterInfo(bizcard);

		if (imageName.startsWith("ou")) {
			ocrLang = 3;
		}
		byte[] hasoBackground = null;
		try {
			// Pay status 1 or 2 sends the bytes of "a" with no added terminator. Any other status
			// sends the NUL-terminated d_come_from_flag resource string.
			if (DSyncConfig.getPayStatus(mContext) == 1
					|| DSyncConfig.getPayStatus(mContext) == 2) {
				hasoBackground = ("a").getBytes("gbk");
			} else {
				String hasoBackgroundImagePath = mContext.getResources()
						.getString(R.string.d_come_from_flag);
				hasoBackground = (hasoBackgroundImagePath + '\0')
						.getBytes("gbk");
				hasoBackground[hasoBackground.length - 1] = 0;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The watermark is used only when the cns_watermark file exists, and then the locale
		// chooses the file. "zh-CN" keeps cns, "zh-TW" or "zh-HK" uses cnt, and every other locale
		// uses en. Only the cns file's existence is checked.
		String imagePath=App.getWatermarkImagesDir() + "/"
				+"cns_watermark";

		if (!new File(imagePath).exists()) {
            imagePath = "";
        } else {  
		     Locale l = Locale.getDefault();
		    if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
		    	//中国
				imagePath=App.getWatermarkImagesDir() + "/"
						+"cns_watermark";
		    } else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
		    	imagePath=App.getWatermarkImagesDir() + "/"
						+"cnt_watermark";
			} else {
				imagePath=App.getWatermarkImagesDir() + "/"
						+"en_watermark";
			}
		}
		// Pay status 1 or 2 clears the watermark path, which then reaches the native side as a
		// single 0 byte.
		if (DSyncConfig.getPayStatus(mContext) == 1
				|| DSyncConfig.getPayStatus(mContext) == 2) {
			imagePath = "";
		}

		StringBuffer scomeImagePath = new StringBuffer(imagePath);
		scomeImagePath.append('\0');
		byte[] comeFromImagePath = null;
		try {
			comeFromImagePath = scomeImagePath.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		comeFromImagePath[comeFromImagePath.length - 1] = 0;
		// The flattened character array from getCharacterInfo gives the native writer the text and
		// box of each entry.
		int result = mOcr.SavePdf(characterInfostrings, imagename, filename,
				hasoBackground, comeFromImagePath, ocrLang);

		if (DSyncConfig.getPayStatus(mContext) == 0) {
			int pdfCount = DSyncConfig.getPDFCount(mContext);
			pdfCount++;
			DSyncConfig.setPDFCount(mContext, pdfCount);
		}

		Log.d("over", "生成pdf结束===========");
		Log.d("result", "result====>" + result);

		// 重命名文件
		if (result == SUCCESS_RESULT) {
			String renamePdfPath;
			if (DSyncConfig.getPayStatus(mContext) == 0) {
				renamePdfPath = pdfDir + "/" + bizcard.docTitle
						+ "_" + stime + ".pdf";
			} else {
				renamePdfPath = pdfDir + "/" + bizcard.docTitle
						+ "_" + stime + ".pdf";
			}

			renamePdfPath = renamePdfPath.replace(":", "");
			File pdfFile = new File(pdfPath);
			if (pdfFile.exists()) {
				pdfFile.renameTo(new File(renamePdfPath));
			}
			return renamePdfPath;
		} else {
			return "";
		}

	}

	/**
	 * 生成pdf文件，返回保存的路径
	 */
	public String generatePDF(Document bizcard) {
		// 获取原pdf路径
		String oldPdfPath = bizcard.pdfPath;
		String ocrImagePath = bizcard.ocrImagePath;
		Log.d("path", "oldPdfPath====>" + oldPdfPath + "    ocrImagePath====>"
				+ ocrImagePath);
		// Takes the file name after the last '/'; it only decides whether the "ou" language
		// override applies.
		String imageName = ocrImagePath
				.substring(ocrImagePath.lastIndexOf("/") + 1,
						ocrImagePath.length());

		Log.d("imageName", "imageName====>" + imageName);

		if (oldPdfPath != null && !"".equals(oldPdfPath)) {
			File oldfile = new File(oldPdfPath);
			if (oldfile.exists()) {
				oldfile.delete();
			}
		}
		String pdfDir = App.SDCARD_BASE_PATH + "/pdf_ocr";
		// Strips '-', ' ' and ':' but not '.', unlike the DDocument overload.
		String stime = bizcard.createDate.replace("-", "").replace(" ", "")
				.replace(":", "");
		Log.d("stime", "stime====>" + stime);

		String pdfPath;

		// Pay status 0 gives a plain name; other statuses add "_vip", which the rename step also
		// keeps.
		if (DSyncConfig.getPayStatus(mContext) == 0) {
			pdfPath = pdfDir + "/" + bizcard.id + "_" + stime + ".pdf";
		} else {
			pdfPath = pdfDir + "/" + bizcard.id + "_" + stime + "_vip" + ".pdf";
		}

		Log.d("pdfPath", "pdfPath====>" + pdfPath);
		File pdfDirFile = new File(pdfDir);
		if (!pdfDirFile.exists()) {
			pdfDirFile.mkdirs();
		}
		StringBuffer s = new StringBuffer(pdfPath);
		s.append('\0');
		try {
			filename = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		filename[filename.length - 1] = 0;
		StringBuffer s1 = new StringBuffer(ocrImagePath);
		s1.append('\0');
		byte[] imagename = null;
		try {
			imagename = s1.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagename[imagename.length - 1] = 0;
		// Same language, background-flag and watermark rules as the DDocument overload.
		int ocrLang = BcrPreference.getKeyLang(mContext);
		String[] characterInfostrings = getCharacterInfo(bizcard);

		if (imageName.startsWith("ou")) {
			ocrLang = 3;
		}
		byte[] hasoBackground = null;
		try {
			if (DSyncConfig.getPayStatus(mContext) == 1
					|| DSyncConfig.getPayStatus(mContext) == 2) {
				hasoBackground = (("a")).getBytes("gbk");
			} else {
				String hasoBackgroundImagePath = mContext.getResources()
						.getString(R.string.d_come_from_flag);
				hasoBackground = (hasoBackgroundImagePath + '\0')
						.getBytes("gbk");
				hasoBackground[hasoBackground.length - 1] = 0;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		

		String imagePath=App.getWatermarkImagesDir() + "/"
				+"cns_watermark";

		if (!new File(imagePath).exists()) {
            imagePath = "";
        } else {  
		     Locale l = Locale.getDefault();
		    if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
		    	//中国
				imagePath=App.getWatermarkImagesDir() + "/"
						+"cns_watermark";
		    } else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
		    	imagePath=App.getWatermarkImagesDir() + "/"
						+"cnt_watermark";
			} else {
				imagePath=App.getWatermarkImagesDir() + "/"
						+"en_watermark";
			}
		}
		if (DSyncConfig.getPayStatus(mContext) == 1
				|| DSyncConfig.getPayStatus(mContext) == 2) {
			imagePath = "";
		}
		StringBuffer scomeImagePath = new StringBuffer(imagePath);
		scomeImagePath.append('\0');
		byte[] comeFromImagePath = null;
		try {
			comeFromImagePath = scomeImagePath.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		comeFromImagePath[comeFromImagePath.length - 1] = 0;
		// The result of SavePdf decides between renaming and returning "".
		int result = mOcr.SavePdf(characterInfostrings, imagename, filename,
				hasoBackground, comeFromImagePath, ocrLang);

		if (DSyncConfig.getPayStatus(mContext) == 0) {
			int pdfCount = DSyncConfig.getPDFCount(mContext);
			pdfCount++;
			DSyncConfig.setPDFCount(mContext, pdfCount);
		}

		Log.d("over", "生成pdf结束===========");
		Log.d("result", "result====>" + result);

		// 重命名文件
		if (result == SUCCESS_RESULT) {
			String renamePdfPath;
			if (DSyncConfig.getPayStatus(mContext) == 0) {
				renamePdfPath = pdfDir + "/" + bizcard.docTitle
						+ "_" + stime + ".pdf";
			} else {
				renamePdfPath = pdfDir + "/" + bizcard.docTitle
						+ "_" + stime + "_vip" + ".pdf";
			}

			renamePdfPath = renamePdfPath.replace(":", "");
			File pdfFile = new File(pdfPath);
			if (pdfFile.exists()) {
				pdfFile.renameTo(new File(renamePdfPath));
			}
			return renamePdfPath;
		} else {
			return "";
		}

	}

	/**
	 * 将每个字符的阅读顺序、Text内容和Rect坐标展开为字符串数组，每个字符占6项
	 */
	public String[] getCharacterInfo(Document bizcard) {
		// Flattens every entry into six strings: reading order (rowcount), text, left, top, right,
		// bottom. poswidth and posheight hold the right and bottom edges, not sizes. For example,
		// rowcount 1, text "A" and rect (10,20,30,40) give "1","A","10","20","30","40".
		List<DCharacterInfo> arrayList = bizcard.allcharacterInfos;
		int count = 0;
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		Log.d("count===>", "count===>" + count);
		// A null or empty list gives a zero-length array.
		String[] characterInfoAll = new String[count * 6];
		int j = 0;

		for (int i = 0; i < count; i++) {
			int posx, posy, poswidth 
			, posheight;
			try {
				int charslength = arrayList.get(i).getRowcount();
				String text = arrayList.get(i).getText();

				posx = arrayList.get(i).getRect().left;
				posy = arrayList.get(i).getRect().top;
				poswidth = arrayList.get(i).getRect().right;
				posheight = arrayList.get(i).getRect().bottom;
				Log.d("TEXT===>", "==>" + charslength + "<>" + text + "<>"
						+ posx + "<>" + posy + "<>" + poswidth + "<>"
						+ posheight);
				characterInfoAll[j++] = String.valueOf(charslength);
				characterInfoAll[j++] = text;
				characterInfoAll[j++] = String.valueOf(posx);
				characterInfoAll[j++] = String.valueOf(posy);
				characterInfoAll[j++] = String.valueOf(poswidth);
				characterInfoAll[j++] = String.valueOf(posheight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return characterInfoAll;
	}

	/**
	 * 将每个字符的阅读顺序、Text内容和坐标展开为字符串数组，每个字符占6项
	 */
	public String[] getCharacterInfo(DDocument bizcard) {
		// Same six-slot layout as the Document overload, taken from DCharacter's edge getters.
		List<DCharacter> arrayList = bizcard.allcharacterInfos;
		int count = 0;
		if (arrayList != null && arrayList.size() > 0) {
			count = arrayList.size();
		}
		Log.d("count===>", "count===>" + count);
		String[] characterInfoAll = new String[count * 6];
		int j = 0;

		for (int i = 0; i < count; i++) {
			int posx, posy, poswidth 
			, posheight;
			try {
				int charslength =arrayList.get(i).getRowcount();
				String text =arrayList.get(i).getText();

				posx = arrayList.get(i).getLeft();
				posy = arrayList.get(i).getTop();
				poswidth =arrayList.get(i).getRight();
				posheight = arrayList.get(i).getBottom();
				characterInfoAll[j++] = String.valueOf(charslength);
				characterInfoAll[j++] = text;
				characterInfoAll[j++] = String.valueOf(posx);
				characterInfoAll[j++] = String.valueOf(posy);
				characterInfoAll[j++] = String.valueOf(poswidth);
				characterInfoAll[j++] = String.valueOf(posheight);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return characterInfoAll;
	}

	public int recognize(int ocrLanguage, int keyLanguage, boolean savePicture,
			Document bizcard, int position, String sourceImagePath) {

		Debug.i("OcrAdapter", "识别中。。。");

		// The static flag is cleared at the start, so only a cancel issued during this call
		// counts. -2 means plain failure.
		OPT_CANCEL = false;
		int ret = -2;
		// Recognizes m_pImageBak, so imageSource or loadImageBak must have loaded it first.
		if (doImageOCR(sourceImagePath)) {
			// On success the image engine and every loaded image are released before the fields
			// are read.
			imageEngine.finalize();
			imageEngine = null;
			freeAllImage();
			freeImageData();

			String docContent = this.getCharacterInfos(ocrLanguage,
					keyLanguage);
			Log.d("docContent", docContent);
			bizcard.docContent = docContent;
			ret = 1; // success
			freeBFields();
		} else if (isCancel()) {
			ret = -1;
			freeBFields();
		}
		// The engine is closed on every path, so each call needs a fresh start.
		closeOCR();

		// A cancel that arrives during the call overrides even a successful result with -1.
		if (OPT_CANCEL) {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 旋转并裁剪图片
	 * 
	 * @param imagePicturePath
	 * @param cutPicture
	 * @param imageDegrees
	 */
	public void cropAndRotateImage(byte[] imagePicturePath, int[] cutPicture,
			int imageDegrees) {

		// The file is decoded, with loadImage mode 2, only when no backup image is loaded yet.
		if (m_pImageBak[0] == 0) {
			if (imageEngine.loadImage(imagePicturePath, 2)) {
				int width = imageEngine.getWidth();
				int height = imageEngine.getHeight();
				int component = imageEngine.getComponent();
				long ydata = imageEngine.getDataEx();
				loadImageBak(ydata, width, height, component);
			}
		}

		// Rotation is applied before the crop, so cutPicture is read in rotated coordinates.
		mOcr.ImgRotateImage(m_pImageBak[0], imageDegrees);

		int result = mOcr.doImageCrop(m_pEngine, m_pImageBak, cutPicture);

		// Both branches call freeAllImage, which releases m_pImage and m_pImageBak.
		if (SUCCESS_RESULT == result) {
			freeAllImage();

		} else {
			freeAllImage();
		}
	}

	public void saveSmallmage() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first decode reads only the dimensions, which pick the subsampling factor.
		BitmapFactory.decodeFile(DOcrEngine.rectImageBakPath, opts);
		opts.inSampleSize = 1;
		// Pixel count picks the factor: above 4.5M gives 4, 1M to 4.5M gives 2, below 1M gives 1.
		// For example, 3000x2000 = 6M gives 4, 2000x1500 = 3M gives 2, and 800x600 gives 1.
		if ((opts.outWidth * opts.outHeight) > 4500 * 1000) {
			opts.inSampleSize = 4;
		} else if ((opts.outWidth * opts.outHeight) >= 1000 * 1000
				&& (opts.outWidth * opts.outHeight) <= 4500 * 1000) {
			opts.inSampleSize = 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap newBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImageBakPath,
				opts);
		// The thumbnail path is built from the static imageName plus "_4", with no extension.
		DOcrEngine.smallImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"+imageName+"_4";// 缩小后的图
		File myCaptureFile = new File(DOcrEngine.smallImagePath);
		FileOutputStream fOut = null;
		try {
			myCaptureFile.createNewFile();

			fOut = new FileOutputStream(myCaptureFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newBitmap != null && fOut != null) {
			// Written as JPEG at quality 90 only when both the decode and the file open succeeded.
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		}
		try {
			if (fOut != null) {
				fOut.flush();
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (newBitmap != null) {
			// The bitmap is recycled to free its pixel memory right away.
			newBitmap.recycle();
		}
	}

	public void saveSmallmage(String strImage) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The source is always the static rectImagePath; strImage only sets the output name.
		BitmapFactory.decodeFile(DOcrEngine.rectImagePath, opts);
		if ((opts.outWidth * opts.outHeight) > 4500 * 1000) {
			opts.inSampleSize = 4;
		} else if ((opts.outWidth * opts.outHeight) >= 1000 * 1000
				&& (opts.outWidth * opts.outHeight) <= 4500 * 1000) {
			opts.inSampleSize = 2;
		}
		opts.inJustDecodeBounds = false;
		Bitmap newBitmap = BitmapFactory.decodeFile(DOcrEngine.rectImagePath,
				opts);
		// The output is strImage with "_4" appended, and smallImagePath is updated to it.
		DOcrEngine.smallImagePath = strImage + "_4";// 缩小后的图
		File myCaptureFile = new File(DOcrEngine.smallImagePath);
		FileOutputStream fOut = null;
		try {
			myCaptureFile.createNewFile();

			fOut = new FileOutputStream(myCaptureFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (newBitmap != null && fOut != null) {
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
		}

		try {
			if (fOut != null) {
				fOut.flush();
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (newBitmap != null) {
			newBitmap.recycle();
		}
	}

	public String saveWord(Document bizcard) {
		// 获取原rtf路径
		String oldPdfPath = bizcard.wordPath;
		if (oldPdfPath != null && !"".equals(oldPdfPath)) {
			File oldfile = new File(oldPdfPath);
			if (oldfile.exists()) {
				oldfile.delete();
			}
		}
		String rtfDir = App.SDCARD_BASE_PATH + "/rtf_ocr";
		// The file is named by the current time (yyyyMMddHHmmss) in rtf_ocr, a different folder
		// from generateRTF's word_ocr.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(new Date());
		String rtfPath = rtfDir + "/" + dateString + ".doc";
		File rtfDirFile = new File(rtfDir);
		if (!rtfDirFile.exists()) {
			rtfDirFile.mkdir();
		}
		byte[] rtfname = null;
		StringBuffer s = new StringBuffer(rtfPath);
		s.append('\0');
		try {
			rtfname = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rtfname[rtfname.length - 1] = 0;
		Log.d("m_ppDocField[0]", "m_ppDocField[0]==>" + m_ppDocField[0]);
		// Writes the document-level field result. Its status is only logged, and the path is
		// returned either way.
		int result = mOcr.SaveRtf(m_ppDocField[0], rtfname);
		Log.d("result", "result==>" + result);
		// Fields are released and the engine is closed, so saveWord must be the last call of a
		// recognition session.
		freeBFields();
		closeOCR();

		return rtfPath;

	}

	public int startOCR(int updateDocInfoLanguageInCameraMode) {
		int ret = 0;
		// Folds language codes into groups: 30–39 become 3 and 20–29 become 2, so 35 gives 3 and
		// 21 gives 2, while 5 stays 5. No engine options are applied, unlike startOCR(String,
		// String, int).
		if (updateDocInfoLanguageInCameraMode > 29
				&& updateDocInfoLanguageInCameraMode < 40) {
			updateDocInfoLanguageInCameraMode = 3;
		}
		if (updateDocInfoLanguageInCameraMode > 19
				&& updateDocInfoLanguageInCameraMode < 30) {
			updateDocInfoLanguageInCameraMode = 2;
		}
		// After closeOCR the array is null and 0 is returned without starting.
		if (m_ppEngine != null) {
			ret = mOcr.startOCR(m_ppEngine, updateDocInfoLanguageInCameraMode ,
					DOcrEngine.READER_DOC); // 创建并初始化引擎
			if (SUCCESS_RESULT == ret) {
				m_pEngine = m_ppEngine[0]; // 获得引擎指针
			}
			retValue = ret;
		}
		return ret;
	}

	public int[] getRect() {
		return m_rect;
	}

	public void setRect(int[] m_rect) {
		this.m_rect = m_rect;
	}

	public int getImageRect(int imgMode) { // 图片透视变换

		Log.d("透视变换", "开始>");
		// Border detection runs on m_pImage, which an earlier loadImageMem must have filled.
		int result = mOcr.GetBorderInfo(m_pEngine, m_pImage[0], m_rect, 8);
		Log.d("透视变换", "结束>" + result);
		if (result == SUCCESS_RESULT) {
			// The RGB image is read back after border detection and saved as <imageName>_2.
			// saveCompressionImage drops ".jpg", and srcImagePath points to the result.
			m_borderImage[0] = mOcr.GetRgbImage(m_pEngine);
			String newSrcImagePath = App.SDCARD_BASE_PATH + "/images_ocr"
					+ "/" + imageName + "_2.jpg";
			srcImagePath = saveCompressionImage(m_borderImage[0],
					newSrcImagePath);
			mOcr.freeImage(m_pEngine, m_borderImage);
			m_borderImage[0] = 0;
			Log.d("RECT", m_rect[0] + "<>" + m_rect[1] + "<>" + m_rect[2]
					+ "<>" + m_rect[3] + "<>" + m_rect[4] + "<>" + m_rect[5]
					+ "<>" + m_rect[6] + "<>" + m_rect[7]);

			// Equal index pairs select the rectangle path (crop, binarize, slant correction); any
			// other shape gets a perspective correction and binarization.
			if (m_rect[1] == m_rect[3] && m_rect[0] == m_rect[4]
					&& m_rect[2] == m_rect[6] && m_rect[5] == m_rect[7]) {// 正四边形
				Log.d("RECT", "正四边形");
				mOcr.GetRectImage(m_pEngine, m_pImage[0], m_rect, 8);// 正四边形方法
				mOcr.ImageG2B(m_pEngine, m_pImage[0]);
				mOcr.CorrectSlantImage(m_pEngine, m_pImage[0]);
			} else {
				Log.d("RECT", "非正四边形");
				mOcr.GetDocPerspectiveImg(m_pEngine, m_pImage[0], m_rect, 8);// 非正四边形方法
				mOcr.ImageG2B(m_pEngine, m_pImage[0]);
			}
			// The rotation found by AutoImageFlip90 is kept in the static imageAngle.
			imageAngle = mOcr.AutoImageFlip90(m_pEngine, m_pImage[0]);// 自动旋转
			// The binarized copy becomes m_pImageBin for doImageOCR(int, ...) and getCropImage.
			m_pImageBin[0] = mOcr.DupImage(m_pImage[0]);
			Log.d("imageAngle", imageAngle + "");
			long[] rgbImages = new long[1];
			rgbImages[0] = mOcr.GetRgbImage(m_pEngine);
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imageName + "_3.jpg";
			String newBakImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imageName + "_bak_3.jpg";
			// The backup is saved before enhancement, so <imageName>_bak_3 keeps the un-enhanced
			// page.
			rectImageBakPath = saveCompressionImage(rgbImages[0],
					newBakImagePath);
			// imgMode 1 applies auto contrast, 2 grayscale and 3 binarization; any other value
			// leaves the image as it is.
			switch (imgMode) {

			case 1:// 自动增强

				mOcr.imageAutomaticContrast(rgbImages[0]);

				break;
			case 2:// 灰度

				mOcr.imageRgbToGray(rgbImages[0]);

				break;
			case 3:// 二值化

				mOcr.imageToG2B(rgbImages[0]);
				break;

			default:
				break;
			}
			rectImagePath = saveCompressionImage(rgbImages[0],
					newImagePath);

			mOcr.freeImage(m_pEngine, rgbImages);
			mOcr.freeImage(m_pEngine, m_pImage);
			// The thumbnail is made from the backup file written above.
			saveSmallmage();
		} else {
			// Any border-detection status other than success is reported as 7.
			result = 7;
		}
		return result;
	}

	public String batRecogizingDocsTest(String path, int laungage,
			int ocrLanguage, int keyLanguage) {
		String str = "";
		byte[] imagePath = null;
		StringBuffer s = new StringBuffer(path);
		s.append('\0');
		try {
			imagePath = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePath[imagePath.length - 1] = 0;
		// On a successful decode the pixels go into m_pImage, which the border step below reads.
		if (imageEngine.loadImage(imagePath, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long ydata = imageEngine.getDataEx();

			loadImageMem(ydata, width, heigh, component);
		}

		// Same border, correction and flip steps as getImageRect, but recognition follows directly
		// and no files are saved.
		int result = mOcr.GetBorderInfo(m_pEngine, m_pImage[0], m_rect, 8);// 边框点坐标
		if (result == SUCCESS_RESULT) {

			Log.d("RECT", m_rect[0] + "<>" + m_rect[1] + "<>" + m_rect[2]
					+ "<>" + m_rect[3] + "<>" + m_rect[4] + "<>" + m_rect[5]
					+ "<>" + m_rect[6] + "<>" + m_rect[7]);
			if (m_rect[1] == m_rect[3] && m_rect[0] == m_rect[4]
					&& m_rect[2] == m_rect[6] && m_rect[5] == m_rect[7]) {// 正四边形
				Log.d("RECT", "正四边形");
				mOcr.GetRectImage(m_pEngine, m_pImage[0], m_rect, 8);// 正四边形方法
				mOcr.ImageG2B(m_pEngine, m_pImage[0]);
				mOcr.CorrectSlantImage(m_pEngine, m_pImage[0]);
			} else {
				Log.d("RECT", "非正四边形");
				mOcr.GetDocPerspectiveImg(m_pEngine, m_pImage[0], m_rect, 8);// 非正四边形方法
				mOcr.ImageG2B(m_pEngine, m_pImage[0]);
			}
			imageAngle = mOcr.AutoImageFlip90(m_pEngine, m_pImage[0]);
			m_pImageBin[0] = mOcr.DupImage(m_pImage[0]);

			result = mOcr.DoImageOCR(m_pEngine, m_pImageBin[0], m_ppField,
					m_ppDocField);

			// On success the images are freed, the engine cleared and the image engine finalized
			// before the text is extracted; any failure returns "".
			if (SUCCESS_RESULT == result) {

				mOcr.freeImage(m_pEngine, m_pImage);
				mOcr.freeImage(m_pEngine, m_pImageBin);
				m_pImageBin[0] = 0;
				m_pImage[0] = 0;
				mOcr.clearEngine(m_pEngine); // 使用完毕后，需要手动释放
				imageEngine.finalize();
				imageEngine = null;

				String docContent = this.getCharacterInfos(ocrLanguage,
						keyLanguage);

				Log.d("docContent", docContent);
				freeBFields();
				return docContent;

			} else {
				return str;
			}
		} else {
			return str;
		}
	}

	public void saveBakAndSmallImage(String path) {

		// The given path becomes rectImagePath, which saveSmallmage(String) reads below.
		DOcrEngine.rectImagePath = path;
		byte[] imagePath = null;
		StringBuffer s = new StringBuffer(path);
		s.append('\0');
		try {
			imagePath = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePath[imagePath.length - 1] = 0;
		DOcrEngine.OPT_CANCEL = false;
		if (imageEngine.loadImage(imagePath, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			Log.d("come", "3");
			long ydata = imageEngine.getDataEx();

			loadImageMem(ydata, width, heigh, component);
		}

		// The last two characters are dropped, so ".../name_3" becomes ".../name". The backup is
		// then saved as ".../name_bak_3", after saveImage strips ".jpg", and the thumbnail as
		// ".../name_4".
		String newImagePath = rectImagePath.substring(0,
				rectImagePath.length() - 2);
		String newBakImagePath = newImagePath + "_bak_3.jpg";
		rectImageBakPath = saveImage(m_pImage[0],
				newBakImagePath, 0);
		mOcr.freeImage(m_pEngine, m_pImage);
		saveSmallmage(newImagePath);// 小图保存
	}

	public void copyImage(String path, String path2) {
		byte[] imagePath = null;
		StringBuffer s = new StringBuffer(path);
		s.append('\0');
		try {
			imagePath = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePath[imagePath.length - 1] = 0;
		DOcrEngine.OPT_CANCEL = false;
		if (imageEngine.loadImage(imagePath, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long ydata = imageEngine.getDataEx();

			loadImageMem(ydata, width, heigh, component);
			// The compressed copy goes to path2 minus its last four characters, and rectImagePath
			// points to it.
			rectImagePath = saveCompressionImage(m_pImage[0], path2);

			mOcr.freeImage(m_pEngine, m_pImage);
		}

	}

	public void imageSource(byte[] imagePicturePath) {
		// Decodes only when the cache is empty; later calls reuse the cached buffer and just
		// reload m_pImageBak.
		if (imageWidth == 0 && imageHeigh == 0 && component == 0
				&& 0 == dataEx) {
			if (imageEngine.loadImage(imagePicturePath, 0)) {
				imageWidth = imageEngine.getWidth();
				imageHeigh = imageEngine.getHeight();
				component = imageEngine.getComponent();
				dataEx = imageEngine.getDataEx();
			}
		}
		loadImageBak(dataEx, imageWidth, imageHeigh, component);
	}

	public String imageSrc(byte[] imagePicturePath, int imgMode,
			int angle) {
		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}

		long[] pImages = new long[1];
		// If decoding failed, ydata stays 0 and loadImageData returns a 0 handle.
		pImages[0] = loadImageData(ydata, width, heigh, component);

		if (angle != 0) {
			rotateImage(pImages[0], angle);
		}
		// The output file is named after imgMode: mode 2 writes images_ocr/2.jpg and returns
		// ".../images_ocr/2".
		String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
				+ imgMode + ".jpg";
		String imagebitmap = saveImage(pImages[0], newImagePath,
				0);
		mOcr.freeImage(m_pEngine, pImages);
		return imagebitmap;
	}

	public String imageAutomaticContrast(byte[] imagePicturePath, int imgMode,
			int angle) {
		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}

		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);

		if (angle != 0) {
			rotateImage(pImages[0], angle);
		}
		Log.d("action", "图片自动增强进行中");
		// Auto contrast runs on the per-call image. Any non-success status returns "", and the
		// image is freed either way.
		int result = mOcr.imageAutomaticContrast(pImages[0]);
		Log.d("action", "图片自动增强进行中1");

		String imagebitmap = "";
		if (SUCCESS_RESULT == result) {
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imgMode + ".jpg";
			imagebitmap = saveImage(pImages[0], newImagePath,
					0);

		}
		mOcr.freeImage(m_pEngine, pImages);
		return imagebitmap;
	}

	public String imageRgbToGray(byte[] imagePicturePath, int imgMode,
			int angle) {
		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}
		String imagebitmap = "";
		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);

		if (angle != 0) {
			rotateImage(pImages[0], angle);
		}

		Log.d("action", "图片灰度进行中");
		// Grayscale conversion; the file is saved only when the native call succeeds.
		int result = mOcr.imageRgbToGray(pImages[0]);
		Log.d("action", "图片灰度进行中1");
		if (SUCCESS_RESULT == result) {
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imgMode + ".jpg";
			imagebitmap = saveImage(pImages[0], newImagePath,
					0);
		}
		mOcr.freeImage(m_pEngine, pImages);
		return imagebitmap;
	}

	public void doImageSrc(byte[] imagePicturePath) {
		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}

		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);

		String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
				+ imageName + "_3.jpg";
		// Saves the decoded image unchanged as <imageName>_3 and points rectImagePath to it.
		rectImagePath = saveImage(pImages[0], newImagePath,
				0);
		mOcr.freeImage(m_pEngine, pImages);

	}

	public void doImageRgbToGray(byte[] imagePicturePath) {

		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}
		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);
		// rectImagePath changes only when the grayscale conversion succeeds; otherwise it keeps
		// its previous value.
		int result = mOcr.imageRgbToGray(pImages[0]);
		if (SUCCESS_RESULT == result) {
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imageName + "_3.jpg";
			rectImagePath = saveCompressionImage(pImages[0], newImagePath);
		}
		mOcr.freeImage(m_pEngine, pImages);
	}

	public void doImageAutomaticContrast(byte[] imagePicturePath) {
		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}
		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);

		// Same as doImageRgbToGray, with auto contrast instead of grayscale.
		int result = mOcr.imageAutomaticContrast(pImages[0]);
		if (SUCCESS_RESULT == result) {
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imageName + "_3.jpg";
			rectImagePath = saveCompressionImage(pImages[0], newImagePath);
		}
		mOcr.freeImage(m_pEngine, pImages);
	}

	public void doBinarizationImage(byte[] imagePicturePath) {

		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}

		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);

		// Same as doImageRgbToGray, with binarization instead of grayscale.
		int result = mOcr.imageToG2B(pImages[0]);
		if (SUCCESS_RESULT == result) {
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imageName + "_3.jpg";
			rectImagePath = saveCompressionImage(pImages[0], newImagePath);
		}
		mOcr.freeImage(m_pEngine, pImages);
	}

	public String imageToG2B(byte[] imagePicturePath, int imgMode,
			int angle) {
		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePicturePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}

		long[] pImages = new long[1];
		pImages[0] = loadImageData(ydata, width, heigh, component);
		
		String imagebitmap = "";
		if (angle != 0) {
		// Rotation is applied before binarization, so the saved file is both rotated and
		// binarized.
		rotateImage(pImages[0], angle);
	}
		Log.d("action", "图片二值化进行中");
		int result = mOcr.imageToG2B(pImages[0]);
		Log.d("action", "图片二值化进行中1");
		if (SUCCESS_RESULT == result) {
			String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
					+ imgMode + ".jpg";
			imagebitmap = saveImage(pImages[0], newImagePath,
					0);

		}
		mOcr.freeImage(m_pEngine, pImages);
		return imagebitmap;
	}

	/**
	 * 删除手机sdcard上的图片
	 */
	public static void deleteSDImage(String sourceImagePath) {
		File sourceImage = new File(sourceImagePath);
		File imageFile = new File(srcImagePath);
		File rectImageFileTemp = new File(rectImagePath);
		File imageSmallFileBw = new File(bwImagePath);
		// Each of the three static images is deleted only if it exists, and its path is then
		// cleared so later checks see "".
		if (imageFile.exists()) {
			imageFile.delete();
			srcImagePath = "";
		}

		if (rectImageFileTemp.exists()) {
			rectImageFileTemp.delete();
			rectImagePath = "";

		}
		if (imageSmallFileBw.exists()) {
			imageSmallFileBw.delete();
			bwImagePath = "";
		}

	}

	public void batchDocRecognize(Context mContext, NoRecognizeDocs doc,
			int ocrLanguage, int keyLanguage) {

		byte[] imagePicturePathByte = null;
		// The document's image name is used as the full file path to decode.
		StringBuffer s = new StringBuffer(doc.getImageName());
		s.append('\0');
		try {
			imagePicturePathByte = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePicturePathByte[imagePicturePathByte.length - 1] = 0;
		if (imageEngine.loadImage(imagePicturePathByte, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long ydata = imageEngine.getDataEx();
			loadImageMem(ydata, width, heigh, component);
		}

		// Uses the five-argument batchDoc that takes the image and the backup array; the fields
		// land in m_ppField and m_ppDocField.
		int res = mOcr.batchDoc(m_pEngine, m_pImage[0], m_pImageBak,
				m_ppField, m_ppDocField);

		Log.d("batchRecognizeRes",
				res + "<>" + m_pImageBak[0] + "<>" + m_ppField[0] + "<>"
						+ m_ppDocField[0]);
		// Images are released before the fields are read; the fields do not depend on them here.
		freeAllImage();
		freeImageData();

		Document ddoc = new Document();
		ddoc.id = doc.getDid();
		ddoc.imagePath = doc.getImageName();
		// Fills the static list and moves m_pCurField to the head, which lets fieldsToObject below
		// walk every field.
		this.getCharacterInfos(ocrLanguage, keyLanguage);
		if (allcharacterInfos != null && allcharacterInfos.size() > 0) {
			// The document gets the static list itself, not a copy.
			ddoc.allcharacterInfos = allcharacterInfos;
		}

		if (fieldsToObject(ddoc, ocrLanguage, keyLanguage)) {
		}
		freeBFields();
		BizcardManager.get(mContext).updateAutoScanDoc(ddoc);// 更新识别过的文档
		// The list is cleared after the update so the next document starts empty.
		allcharacterInfos.clear();

	}

	public void dodocRecognize(Context mContext, Document doc, int ocrLanguage,
			int keyLanguage, int mRecogisedCount) {

		byte[] imagePicturePathByte = null;
		StringBuffer s = new StringBuffer(doc.ocrImagePath);
		s.append('\0');
		try {
			imagePicturePathByte = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePicturePathByte[imagePicturePathByte.length - 1] = 0;
		if (imageEngine.loadImage(imagePicturePathByte, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long ydata = imageEngine.getDataEx();
			loadImageMem(ydata, width, heigh, component);

		}

		mOcr.batchDoc(m_pEngine, m_pImage[0], m_pImageBak, m_ppField,
				m_ppDocField);

		freeAllImage();
		freeImageData();

		this.getCharacterInfos(ocrLanguage, keyLanguage);

		if (allcharacterInfos != null && allcharacterInfos.size() > 0) {
			// A copy is stored, so clearing the static list at the end leaves the document's data
			// intact.
			doc.allcharacterInfos = new ArrayList<DCharacterInfo>(allcharacterInfos);
		}

		if (fieldsToObject(doc, ocrLanguage, keyLanguage)) {
		}
		freeBFields();
		// 插入已经识别的文档
		BizcardManager.get(mContext).addAutoScanDoc(doc, mRecogisedCount);
		allcharacterInfos.clear();

	}

	public boolean startPdfs(String pdfPath) {
		boolean result = false;
		StringBuffer s = new StringBuffer(pdfPath);
		s.append('\0');
		try {
			filename = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		filename[filename.length - 1] = 0;
		// StartPdfs writes the handle into p_pdf. The expected order is startPdfs, then SavePdfs
		// once per page, then closePDFs.
		int res = mOcr.StartPdfs(p_pdf, filename);

		if (res != SUCCESS_RESULT)
			result = false;
		else {
			result = true;
		}
		return result;
	}

	/**
	 * 多page 输出pdf，添加一页
	 */
	public boolean SavePdfs(Document bizcard) {
		String ocrImagePath = bizcard.ocrImagePath;
		String imageName = ocrImagePath
				.substring(ocrImagePath.lastIndexOf("/") + 1,
						ocrImagePath.length());
		Log.d("imageName", "imageName====>" + imageName);

		StringBuffer s1 = new StringBuffer(ocrImagePath);
		s1.append('\0');
		byte[] imagename = null;
		try {
			imagename = s1.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagename[imagename.length - 1] = 0;

		int ocrLang = BcrPreference.getKeyLang(mContext);
		// Each page uses the same language, background-flag and watermark rules as generatePDF,
		// but the PDF counter is not incremented.
		String[] characterInfostring = getCharacterInfo(bizcard);

		if (imageName.startsWith("ou")) {
			ocrLang = 3;
		}
		byte[] hasoBackground = null;
		try {
			if (DSyncConfig.getPayStatus(mContext) == 1
					|| DSyncConfig.getPayStatus(mContext) == 2) {
				hasoBackground = (("a")).getBytes("gbk");
			} else {
				String hasoBackgroundImagePath = mContext.getResources()
						.getString(R.string.d_come_from_flag);
				hasoBackground = (hasoBackgroundImagePath + '\0')
						.getBytes("gbk");
				hasoBackground[hasoBackground.length - 1] = 0;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		

		String imagePath=App.getWatermarkImagesDir() + "/"
				+"cns_watermark";

		if (!new File(imagePath).exists()) {
           imagePath = "";
       } else {  
		     Locale l = Locale.getDefault();
		    if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
		    	//中国
		        imagePath=App.getWatermarkImagesDir() + "/"
						+"cns_watermark";
		    } else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
		    	imagePath=App.getWatermarkImagesDir() + "/"
						+"cnt_watermark";
			} else {
				imagePath=App.getWatermarkImagesDir() + "/"
						+"en_watermark";
			}
		}
		if (DSyncConfig.getPayStatus(mContext) == 1
				|| DSyncConfig.getPayStatus(mContext) == 2) {
			imagePath = "";
		}
		StringBuffer scomeImagePath = new StringBuffer(imagePath);
		scomeImagePath.append('\0');
		byte[] comeFromImagePath = null;
		try {
			comeFromImagePath = scomeImagePath.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		comeFromImagePath[comeFromImagePath.length - 1] = 0;
		// Appends one page to the document opened by startPdfs.
		int result = mOcr.SavePdfs(p_pdf[0], characterInfostring, imagename,
				hasoBackground, comeFromImagePath, ocrLang);
		Log.d("result", result + "");
		if (result == SUCCESS_RESULT) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 完成pdf文件输出
	 */
	public void closePDFs() {

		// The handle is zeroed after closing, so p_pdf is ready for the next startPdfs.
		mOcr.ClosePdfs(p_pdf[0]);
		p_pdf[0] = 0;

	}

	/**
	 * 保存图片后去掉路径末尾的4个字符（扩展名）重命名，返回新路径
	 */
	public String saveImage(long imagePointer, String newImagePath, int saveMode) {
		// This local shadows the filename field, so the generate methods' buffer is left
		// untouched.
		byte[] filename = null;
		StringBuffer s = new StringBuffer(newImagePath);
		s.append('\0');
		try {
			filename = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		filename[filename.length - 1] = 0;
		mOcr.SaveImage(m_pEngine, imagePointer, filename, saveMode);// 保存读取的图片

		File imageFile = new File(newImagePath);

		if (imageFile.exists()) {
			// The last four characters, normally ".jpg", are stripped, so ".../a_3.jpg" becomes
			// ".../a_3". The stripped path is returned even if no file was written.
			imageFile.renameTo(new File(newImagePath.substring(0,
					(newImagePath.length() - 4))));
		}

		return newImagePath.substring(0, newImagePath.length() - 4);

	}

	/**
	 * 压缩保存图片后去掉路径末尾的4个字符（扩展名）重命名，返回新路径
	 */
	public String saveCompressionImage(long imagePointer, String path) {

		byte[] filename = null;
		StringBuffer s = new StringBuffer(path);
		s.append('\0');
		try {
			filename = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		filename[filename.length - 1] = 0;
		// Compressed save of the native image to path; the same extension-stripping rename
		// follows.
		mOcr.CompressionJpg(imagePointer, 0, filename);// 压缩保存图片

		File imageFile = new File(path);

		if (imageFile.exists()) {
			imageFile.renameTo(new File(path.substring(0,
					(path.length() - 4))));
		}

		return path.substring(0, path.length() - 4);

	}

	/**
	 * 根据图片四个顶点进行裁剪处理
	 */
	public void getCropImage(int[] _imageLocationRotate, int imageDegrees,
			int imgMode) {

		for (int i : _imageLocationRotate) {
			FenvatiaLog.d(i + "");
		}
		// Releases the previous binarized copy before a new one is made from the user's corners.
		mOcr.freeImage(m_pEngine, m_pImageBin);
		m_pImageBin[0] = 0;

		byte[] imagePath = null;
		StringBuffer s = new StringBuffer(DOcrEngine.srcImagePath);
		s.append('\0');
		try {
			imagePath = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePath[imagePath.length - 1] = 0;
		// Reloads the "_2" source image that getImageRect saved, into m_borderImage.
		if (imageEngine.loadImage(imagePath, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			Log.d("come", "3");
			long ydata = imageEngine.getDataEx();
			m_borderImage[0] = mOcr
					.loadImageMem(m_pEngine, ydata, width, heigh, component);
		}
		// m_rect now refers to the caller's array, so later changes to either are shared.
		m_rect = _imageLocationRotate;
		// 负角度换算为对应的正角度
		int rotateAg;
		// Java's % keeps the sign, so -450 becomes -90 and maps to 270; -180 maps to 180 and -270
		// to 90. Positive values pass through, so 450 becomes 90, as do other negatives such as
		// -45.
		int imageangle = imageDegrees % 360;
		if (imageangle == -90) {
			rotateAg = 270;

		} else if (imageangle == -180) {
			rotateAg = 180;
		} else if (imageangle == -270) {
			rotateAg = 90;
		} else if (imageangle == -360) {
			rotateAg = 0;
		} else {
			rotateAg = imageangle;
		}
		mOcr.ImgRotateImage(m_pEngine, m_borderImage[0], rotateAg);// 旋转
		String newSrcImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
				+ imageName + "_2.jpg";
		// The rotated source overwrites the "_2" file, and srcImagePath is updated to it.
		srcImagePath = saveCompressionImage(m_borderImage[0],
				newSrcImagePath);
		mOcr.clearEngine(m_pEngine);
		// The user's corners always take the perspective path; no rectangle test is made here.
		mOcr.GetDocPerspectiveImg(m_pEngine, m_borderImage[0],
				_imageLocationRotate, 8);// 非正四边形方法
		mOcr.ImageG2B(m_pEngine, m_borderImage[0]);

		// The binarized copy becomes m_pImageBin for the next doImageOCR(int, ...).
		m_pImageBin[0] = mOcr.DupImage(m_borderImage[0]);

		long[] lb = new long[1];
		lb[0] = mOcr.GetRgbImage(m_pEngine);
		String newImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
				+ imageName + "_3.jpg";
		String newBakImagePath = App.SDCARD_BASE_PATH + "/images_ocr" + "/"
				+ imageName + "_bak_3.jpg";
		rectImageBakPath = saveCompressionImage(lb[0],
				newBakImagePath);
		// Same imgMode enhancement choices as getImageRect, applied after the backup is saved.
		switch (imgMode) {

		case 1:// 自动增强
			mOcr.imageAutomaticContrast(lb[0]);
			break;
		case 2:// 灰度
			mOcr.imageRgbToGray(lb[0]);
			break;
		case 3:// 二值化
			mOcr.imageToG2B(lb[0]);
			break;

		default:
			break;
		}

		rectImagePath = saveCompressionImage(lb[0], newImagePath);

		// The border image is released, and m_pImage is left at 0.
		m_pImage[0] = m_borderImage[0];
		mOcr.freeImage(m_pEngine, lb);
		mOcr.freeImage(m_pEngine, m_borderImage);
		m_pImage[0] = 0;
		// The thumbnail is made from the new backup file.
		saveSmallmage();
	}

	public synchronized void rotateImage(long imagePointer, int angle) {
		// Rotates in place; synchronized on the instance, as loadImageData is.
		mOcr.ImgRotateImage(m_pEngine, imagePointer, angle);// 旋转
	}

	public int isBlurImage(String imagePicturePath, boolean gemeScan) {
		// The default level is 1, and -1 means the file could not be decoded.
		int setDim = 1;
		byte[] imagePath = null;

		StringBuffer s = new StringBuffer(imagePicturePath);
		s.append('\0');
		try {
			imagePath = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePath[imagePath.length - 1] = 0;

		if (imageEngine.loadImage(imagePath, 0)) {
			int width = imageEngine.getWidth();
			int heigh = imageEngine.getHeight();
			int component = imageEngine.getComponent();
			long ydata = imageEngine.getDataEx();

			loadImageMem(ydata, width, heigh, component);

			Log.d("模糊判断", "开始>");
			int mFlag = isBlurImage();
			Log.d("模糊判断", "结束>" + mFlag);
			// Mapped only when gemeScan is true: flags 2, 3 or 4 give 2, 5 gives 3, and anything
			// else stays 1. With gemeScan false a decoded image always gives 1.
			if (gemeScan) {
				if (mFlag == 2 || mFlag == 3 || mFlag == 4) {
					setDim = 2;
				} else if (mFlag == 5) {
					setDim = 3;
				}
			}
		} else {
			setDim = -1;
		}
		return setDim;

	}

	public void saveRotateImage(String str, int angle) {

		byte[] imagePath = null;
		StringBuffer s = new StringBuffer(str);
		s.append('\0');
		try {
			imagePath = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		imagePath[imagePath.length - 1] = 0;

		int width = 0;
		int heigh = 0;
		int component = 0;
		long ydata = 0;
		if (imageEngine.loadImage(imagePath, 0)) {
			width = imageEngine.getWidth();
			heigh = imageEngine.getHeight();
			component = imageEngine.getComponent();
			ydata = imageEngine.getDataEx();

		}

		long[] pImage = new long[1];
		pImage[0] = loadImageData(ydata, width, heigh, component);
		// With angle 0 nothing is written. Otherwise the image is saved to str + ".jpg", and
		// saveCompressionImage's rename strips that suffix again, so the rotated image replaces
		// the file at str.
		if (angle != 0) {
			rotateImage(pImage[0], angle);// 旋转
			saveCompressionImage(pImage[0], str + ".jpg");
			mOcr.freeImage(m_pEngine, pImage);
		}
	}

	public void wordAssociation(long pEngine, int len, byte lLeft[],
			byte lRight[], byte lpMid[], byte rpMid[], int mode) {
		// The engine handle comes from m_ppEngine[0], not from the pEngine parameter.
		mOcr.wordAssociation(m_ppEngine[0], len, lLeft, lRight, lpMid, rpMid,
				mode);
	}

	public void enWordAssociation(int i, byte bytes[], byte temp[]) {
		mOcr.enWordAssociation(8, bytes, temp);
	}

	public synchronized int[] checkWrongWord(byte[] text, int updateDocInfoLanguageInCameraMode) {

		// The result has one int per input byte, and the native check writes its marks into it.
		int len = text.length;
		int[] wrongIndex = new int[len];
		mOcr.CheckWrongWord(m_pEngine, text, wrongIndex,
				updateDocInfoLanguageInCameraMode);
		return wrongIndex;
	}

	private byte[] getRtfPathArray(String imagePath) {
		byte[] rtfPathByte = null;
		Log.d("imagePath===>", imagePath);
		// Builds json_ocr/<image name>.txt, the same path generateRTF uses, and creates the folder
		// if it is missing.
		String imageName = imagePath
				.substring(imagePath.lastIndexOf("/") + 1);
		String rtfDir = App.SDCARD_BASE_PATH + "/json_ocr";
		File rtfDirFile = new File(rtfDir);
		if (!rtfDirFile.exists()) {
			rtfDirFile.mkdir();
		}
		String rtfPath = rtfDir + "/" + imageName + ".txt";
		StringBuffer s = new StringBuffer(rtfPath);
		s.append('\0');
		try {
			rtfPathByte = s.toString().getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		rtfPathByte[rtfPathByte.length - 1] = 0;
		return rtfPathByte;
	}

}
