/*
 * Wraps the native NativeOcr business-card recognizer. recognize starts an engine, decodes an
 * image into native memory, optionally rejects blurred images, runs recognition and copies the
 * supported fields into a Bizcard, then frees everything. Each native handle is kept twice: a
 * one-element array that the native call fills as an out-parameter, and a scalar copy that later
 * calls pass back. The steps must run in order (startBCR, loadImageMem, doImageBCR, field walk,
 * freeBFields, freeImage, closeBCR) because each one uses the handle an earlier step set. Field
 * text is decoded according to ocrLang, which recognize sets before it starts the engine.
 */
package com.fenvatia.android.bcr.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import com.fenvatia.android.bcr.other.StringUtil;
import com.fenvatia.android.bcr.vo.Bizcard;
import com.fenvatia.android.bcr.vo.Field;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import scan.bcr.ch.NativeOcr;

public class OcrEngine {
	// 识别结果定义
	public static final int RECOG_NONE		= 0x00;	// 尚未识别
	public static final int RECOG_OK		= 0x01;	// 识别成功
	public static final int RECOG_FAIL		= -2;	// 识别失败
	public static final int RECOG_CANCEL	= -1;	// 取消识别
	public static final int RECOG_LANGUAG_ERROR	 = 0x02;	// 非英文识别结果
	public static final int RECOG_BLUR		= 0x03;	// 图像模糊
	public static final int RECOG_TIMEOUT	= 0x04;	// 识别超时
	/**
	 * RECOG_TIMEOUT and RECOG_LICENSE_ERROR are what recognize returns after mapping startBCR's
	 * native codes 100 and 200.
	 */
	public static final int RECOG_LICENSE_ERROR	= 0x05;	// 授权错误
	// 定义识别编码
	public static final int OCR_CODE_NIL				= 0x0000;
	public static final int OCR_CODE_GB					= 0x0001;
	public static final int OCR_CODE_B5					= 0x0002;
	/**
	 * getFieldText treats only OCR_CODE_GB2B5 specially. Any other code falls through to
	 * per-language decoding.
	 */
	public static final int OCR_CODE_GB2B5				= 0x0003;
	// 定义识别字段
	public final static int BFID_NON = 0;
	public final static int BFID_NAME = 1;
	public final static int BFID_NAME_FIRST = 2;
	public final static int BFID_NAME_LAST = 3;
	public final static int BFID_DESIGNATION = 4;
	public final static int BFID_TITLE = 5;
	public final static int BFID_DEPARTMENT = 6;
	public final static int BFID_COMPANY = 7;
	public final static int BFID_ADDRESS = 8;
	public final static int BFID_POSTCODE = 9;
	public final static int BFID_CITY = 10;
	public final static int BFID_STATE = 11;
	public final static int BFID_COUNTRY = 12;
	public final static int BFID_POBOX = 13;
	public final static int BFID_TEL = 14;
	public final static int BFID_TELH = 15;
	public final static int BFID_HP = 16;
	public final static int BFID_DID = 17;
	public final static int BFID_FAX = 18;
	public final static int BFID_PAGER = 19;
	public final static int BFID_EMAIL = 20;
	public final static int BFID_WEB = 21;
	public final static int BFID_TAXCODE = 22;
	public final static int BFID_ACCOUNT = 23;
	public final static int BFID_BANK = 24;
	public final static int BFID_CHEQUE = 25;
	public final static int BFID_CABLE  = 26;
	public final static int BFID_TELEX  = 27;
	public final static int BFID_ICQ    = 28;
	public final static int BFID_ADD_COUNTRY    = 29;
	public final static int BFID_ADD_PROVINCE   = 30;
	public final static int BFID_ADD_CITY       = 31;
	public final static int BFID_ADD_STREET     = 32;
	public final static int BFID_ADD_BUILDING   = 33;
	public final static int BFID_ADD_NO         = 34;
	public final static int BFID_EXTRA			= 35;
	// 自定义
	public final static int BFID_MEMO			= 36;
	public final static int BFID_NODE			= 37;
	public final static int BFID_LIVEPH			= 38;
	public final static int BFID_HOMEADD		= 39;
	public final static int BFID_HOMETELE	= 41;
	public final static int BFID_BIRTHDAY	= 42;
	public final static int BFID_POSITION	= 43;
	public final static int BFID_DEPT		= 44;

	// 识别语言定义
	public static final int OCR_LAN_NIL				= 0x0000;
	public static final int OCR_LAN_ENGLISH			= 0x0001;
	public static final int OCR_LAN_CHINESE			= 0x0002;
	public static final int OCR_LAN_EUROPEAN		= 0x0003;
	public static final int OCR_LAN_RUSSIAN			= 0x0004;
	public static final int OCR_LAN_JAPAN			= 0x0006;
	public static final int OCR_LAN_CENTEURO		= 0x0007;
	/**
	 * This value is never passed to the engine. recognize swaps it for OCR_LAN_CHINESE and uses it
	 * only to choose the GB2B5 text conversion.
	 */
	public static final int OCR_LAN_CHINESE_TW		= 100;
	
	/**
	 * The flag is static, so it is shared by every instance. recognize resets it to false at its
	 * start, and this class reads it only to suppress the blur early return.
	 */
	private static boolean OPT_CANCEL = false;

	/**
	 * One-element out-parameter arrays. The native start, recognize and free calls write or read
	 * slot 0.
	 */
	protected long[] ppEngine = null;
	protected long[] ppImage = null;
	protected long[] ppField = null;
	/**
	 * Scalar handle copies passed to most native calls. 0 means no engine, image or field.
	 */
	protected long pEngine = 0;
	protected long pImage = 0;
    protected long pField = 0;
	
	protected NativeOcr         mNativeOcr = null;
	/**
	 * Only doImageBCR sets this flag, and it is reset at the start of each run.
	 */
	protected boolean           mBeCancel  = false;
	/**
	 * Picks the decoder used in getFieldText. It stays Chinese until recognize sets it.
	 */
	private int ocrLang = OCR_LAN_CHINESE;
	
	
	
	public OcrEngine() {
		ppEngine = new long[1];
		ppImage = new long[1];
		ppField = new long[1];
		mNativeOcr = new NativeOcr();
	}
	
	@Override
	public void finalize()
	{		
		ppEngine = null;
		ppImage = null;
		ppField = null;
		mNativeOcr = null;
		pEngine = 0;
		pImage = 0;
	}
	
	public int startBCR(String recogmodel, String expandmodel, int lanuage, AssetManager a)
	{
		// The license asset is read into a 256-byte buffer. An IOException is swallowed, so a
		// missing asset does not stop startup.
		byte[] strLicen = new byte[256];
		try {
			InputStream is = a.open("license.info");
			is.read(strLicen);
			is.close();
		} catch (IOException ex) {
		}
		// expandmodel is passed before recogmodel, in the native call's argument order. Both are
		// converted to ASCII bytes; recognize passes empty strings for both.
		int ret = mNativeOcr.startBCR(ppEngine, StringUtil.convertUnicodeToAscii(expandmodel), 
				StringUtil.convertUnicodeToAscii(recogmodel), lanuage, null);
		// pEngine is copied only on success. Otherwise it keeps its previous value, which is 0 on
		// a fresh instance.
		if (ret == OcrEngine.RECOG_OK) {
			pEngine = ppEngine[0];
		}
		return ret;
	}
	
	public int Expired(){
		return mNativeOcr.Expired(pEngine);
	}
	
	public void closeBCR()
	{
		// The guard is needed because finalize nulls these references.
		if(ppEngine==null || mNativeOcr==null)
			return;
		mNativeOcr.closeBCR(ppEngine);
		// Both copies are zeroed so later calls see no engine.
		ppEngine[0] = 0;
		pEngine = 0;
	}
	
	public boolean loadImageMem(long pData, int dataWidth, int dataHeight, int bytePerPixel)
	{
		boolean bSuc = false;
		if (pData!=0) {
			// The native call returns the image handle, or 0 on failure. A zero pData skips the
			// call, and on any failure pImage is left untouched.
			pImage = mNativeOcr.loadImageMem(pEngine, pData, dataWidth, dataHeight, bytePerPixel);
			if (pImage!=0) {
				ppImage[0] = pImage;
				bSuc = true;
			}
		}
		return bSuc;
	}
	
	public boolean doImageBCR()
	{
		boolean bSuc = false;
		mBeCancel = false;

		// The example path is under external storage plus "/bcr". Its bytes use the platform
		// default charset and have no terminator.
		String path = Environment.getExternalStorageDirectory() + "/bcr";
		System.out.println("path:" + path);
		byte[] examplePath = path.getBytes();
		
		// The "-fmt" option is set with a null value before every recognition.
		mNativeOcr.setoption(pEngine, StringUtil.convertToUnicode("-fmt"), null);
		
		int ret = mNativeOcr.doImageBCR(pEngine, pImage, ppField, examplePath);

		// On success ppField[0] holds the head of the field list. pField is a cursor that
		// getNextField advances, while ppField[0] keeps the head for freeBFields. Any other return
		// code gives false; only code 3 also sets the cancel flag.
		if (ret==OcrEngine.RECOG_OK) {
			pField = ppField[0];
			bSuc = true;
		} else if(ret==3) {
			// 引擎返回 3 表示识别被取消
			mBeCancel = true; 
		}
		return bSuc;
	}
	
	public boolean isCancel() {
		return mBeCancel;
	}
	
	public void freeImage()
	{
		if (mNativeOcr != null) {
			mNativeOcr.freeImage(pEngine, ppImage);
			ppImage[0] = 0;
			pImage = 0;
		}
	}
	
	public void freeBFields()
	{
		if (mNativeOcr != null) {
			// Frees through ppField[0], the list head, not pField, which fields2Bizcard has
			// already walked to 0.
			mNativeOcr.freeBField(ppField[0], 0);
			ppField[0] = 0;
			pField = 0;
		}
	}
	
	public boolean isBlurImage()
	{
		boolean bBlur = false;
		if (mNativeOcr != null) {
			// Only a check result of 2 counts as blurred. Any other code, or a null mNativeOcr,
			// gives false.
			int ret = mNativeOcr.imageChecking(pEngine, pImage, 0);
			if (ret==2) {
				bBlur = true;
			}
		}
		return bBlur;
	}
	
	public int getFieldId()
	{
		return mNativeOcr.getFieldId(pField);
	}
	
	public String getFieldText(int lan)
	{
		String strResult = "";

		// The engine writes the text into a fixed 256-byte buffer, which is then decoded below.
		byte[] fieldBuf = new byte[256];
		mNativeOcr.getFieldText(pField, fieldBuf, 256);
		// Example: recognize called with OCR_LAN_CHINESE_TW sets ocrLang to Chinese and passes
		// GB2B5, so this branch converts the buffer in place and decodes it as Big5. An English
		// call passes GB and reaches the final else, which decodes as GBK.
		if (lan == OcrEngine.OCR_CODE_GB2B5 && ocrLang == OCR_LAN_CHINESE) {
			
			mNativeOcr.codeConvert(pEngine, fieldBuf, lan);
			strResult = StringUtil.convertBig5ToUnicode(fieldBuf);
		} else {
			if (ocrLang == OCR_LAN_EUROPEAN) {
				strResult = StringUtil.convertAscIIToUnicode(fieldBuf);
			}else if (ocrLang == OCR_LAN_JAPAN) {
				strResult = StringUtil
						.convertAscIIToUnicodeJP(fieldBuf);
			}else if (ocrLang == OCR_LAN_RUSSIAN) {
				strResult = StringUtil
						.convertAscIIToUnicodeRUSSIAN(fieldBuf);
			}else{
				strResult = StringUtil.convertGbkToUnicode(fieldBuf);
			}
			
		}

		return strResult;
	}
	
	public void getNextField()
	{
		// Does nothing at the end of the list, so a 0 handle is never passed to the native call.
		if ( !isFieldEnd() ) {
			pField = mNativeOcr.getNextField(pField);  
		}
	}
	
	public boolean isFieldEnd()
	{
		if (pField == 0) {
			return true;
		} else {
			return false;
		}
	}
	public void setProgressFunc(boolean flag){
		
		if (pEngine!=0 && mNativeOcr != null) {
			mNativeOcr.setProgressFunc(pEngine, flag);
		}
	}
	
	/**
	 * recognize overwrites this flag with false at its start, so calling cancel before recognize
	 * has no lasting effect.
	 */
	public static void cancel()
	{
		OPT_CANCEL = true;
	}
	
	/**
	 * Consumes the cursor from the current pField to the end, so afterwards pField is 0 and a
	 * second call adds nothing. Repeated ids are each appended. Returns true for any non-null
	 * bizcard, even when no field is added; a null bizcard returns false with the cursor
	 * untouched.
	 */
	public boolean fields2Bizcard(Bizcard bizcard, int ocrLanguage){
		
		if (bizcard!=null) {
			while ( !isFieldEnd() ) {
				Field tmpField = null;
				int iFiledID = getFieldId();
				switch(iFiledID)
				{
					case OcrEngine.BFID_NAME:
						tmpField = new Field(OcrEngine.BFID_NAME, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_COMPANY:
						tmpField = new Field(OcrEngine.BFID_COMPANY, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_DEPARTMENT:
						tmpField = new Field(OcrEngine.BFID_DEPARTMENT, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_DESIGNATION:
						tmpField = new Field(OcrEngine.BFID_DESIGNATION, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_FAX:
						tmpField = new Field(OcrEngine.BFID_FAX, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_TITLE:
						tmpField = new Field(OcrEngine.BFID_TITLE, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_HP:
						tmpField = new Field(OcrEngine.BFID_HP, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_EMAIL:
						tmpField = new Field(OcrEngine.BFID_EMAIL, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_TEL:
						tmpField = new Field(OcrEngine.BFID_TEL, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_TELH:
						tmpField = new Field(OcrEngine.BFID_TELH, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_POSTCODE:
						tmpField = new Field(OcrEngine.BFID_POSTCODE, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_ADDRESS:
						tmpField = new Field(OcrEngine.BFID_ADDRESS, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_DID:
						tmpField = new Field(OcrEngine.BFID_DID, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_PAGER:
						tmpField = new Field(OcrEngine.BFID_PAGER, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_WEB:
						tmpField = new Field(OcrEngine.BFID_WEB, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_ICQ:
						tmpField = new Field(OcrEngine.BFID_ICQ, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_CABLE:
						tmpField = new Field(OcrEngine.BFID_CABLE, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_COUNTRY:
						tmpField = new Field(OcrEngine.BFID_COUNTRY, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_CITY:
						tmpField = new Field(OcrEngine.BFID_CITY, getFieldText(ocrLanguage));
						break;
					case OcrEngine.BFID_STATE:
						tmpField = new Field(OcrEngine.BFID_STATE, getFieldText(ocrLanguage));
						break;
					// Unlisted ids, including the custom ids from 36 up, are dropped.
					default:
						tmpField = null;
						break;
				}
				if (tmpField!=null) {
					bizcard.fields.add(tmpField);
				}
				// Advancing outside the switch means dropped ids still move the cursor, so the
				// loop ends.
				getNextField();
			}
			return true;
		} 
		
		return false;
	}
	
	public static void setCancel(boolean cancel){
		OPT_CANCEL = cancel;
	}
	
	/**
	 * Decodes an in-memory image with ImageEngine and runs the whole start-to-close sequence on a
	 * fresh engine for each call. startBCR codes 100 and 200 become TIMEOUT and LICENSE_ERROR; any
	 * other failing start code is returned as it is.
	 */
	public int recognize(byte[] imgBuffer, int ocrLanguage, boolean blurDetection, Bizcard bizcard, Context context, String saveImageDir){
		OPT_CANCEL = false;
		// OCR_LAN_CHINESE_TW runs the engine in Chinese, and the field text is converted to Big5
		// further below.
		if (ocrLanguage == OCR_LAN_CHINESE_TW) {
			ocrLang = OCR_LAN_CHINESE;
		}else {
			ocrLang =ocrLanguage;
		}
		int iParsingResult = RECOG_NONE;		
		
		String recogModel = "";
		String expandModel = "";
		iParsingResult = startBCR(recogModel, expandModel, ocrLang, context.getAssets());
		if (iParsingResult==OcrEngine.RECOG_OK) {
			// 装载图片
			com.fenvatia.aipim.m.engine.ImageEngine engine;
			engine = new com.fenvatia.aipim.m.engine.ImageEngine();
			// 由数据装载
			if (engine.init(com.fenvatia.aipim.m.engine.ImageEngine.IMG_COMPONENT_GRAY, 100))
			{
				if(engine.loadImg(imgBuffer))
				{
					int iWidth = engine.getWidth();
					int iHeight = engine.getHeight();
					int iBytePerPixel = engine.getComponent();
					long pData = engine.getDataEx();
					if (loadImageMem(pData, iWidth, iHeight, iBytePerPixel)) {
						setProgressFunc(true);
						// For a blurred image this branch frees the image, the ImageEngine and the
						// OCR engine itself before the early return, because the common cleanup
						// below is skipped. A set OPT_CANCEL suppresses the blur result.
						if (blurDetection && isBlurImage() && !OPT_CANCEL) {
							iParsingResult = RECOG_BLUR;
							freeImage();
							engine.finalize();
							closeBCR();
							return iParsingResult;
						}
						if (doImageBCR()) {
							// saveImageDir must not be null. An empty string turns saving off. The
							// image is saved before the fields are read.
							if (!saveImageDir.equals("")) {
								saveImg(saveImageDir);
							}
							// ocrLanguage still holds the caller's value here, while ocrLang was
							// already remapped above.
							if (ocrLanguage==OCR_LAN_CHINESE_TW) {
								if (fields2Bizcard(bizcard, OCR_CODE_GB2B5)) {
									iParsingResult = RECOG_OK;
								}
							}else {
								if (fields2Bizcard(bizcard, OCR_CODE_GB)) {
									iParsingResult = RECOG_OK;
								}
							}

							freeBFields();
						} else {
							// A failure defaults to FAIL. Only a cancelled run frees fields in
							// this variant.
							iParsingResult = RECOG_FAIL;
							if (isCancel()) {
								iParsingResult = OcrEngine.RECOG_CANCEL;
								freeBFields(); 
							}
						}	
						freeImage();
						
					}
				}
			}
			
			engine.finalize();
			closeBCR();
		}else if (iParsingResult==100) {
			iParsingResult = RECOG_TIMEOUT;
		}else if (iParsingResult==200) {
			iParsingResult = RECOG_LICENSE_ERROR;
		}
		return iParsingResult;
		
	}
	
	/**
	 * Follows the same flow as the buffer variant, except that ImageEngine.loadImage loads the
	 * image from a file path.
	 */
	public int recognize(String imgPath, int ocrLanguage, boolean blurDetection, Bizcard bizcard, Context context, String saveImageDir) {
		OPT_CANCEL = false;
		// OCR_LAN_CHINESE_TW runs the engine as Chinese. It stays in ocrLanguage, so the fields are
		// later read with OCR_CODE_GB2B5, which converts GB to Big5.
		if (ocrLanguage == OCR_LAN_CHINESE_TW) {
			ocrLang = OCR_LAN_CHINESE;
		}else {
			ocrLang =ocrLanguage;
		}
		int iParsingResult = RECOG_NONE;
		
		String recogModel = "";
		String expandModel = "";
		iParsingResult = startBCR(recogModel, expandModel, ocrLang, context.getAssets());
		if (iParsingResult==OcrEngine.RECOG_OK) {
			// 装载图片，路径以 GBK 编码并以 0 结尾
			byte[]    byImg			   = null;
			// Example: "a.jpg" becomes "a.jpg0", and because '0' encodes as one byte in GBK, the
			// last byte is overwritten with 0 to give a NUL-terminated path.
			StringBuffer s = new StringBuffer(imgPath);
			s.append('0');
			try{
				byImg = s.toString().getBytes("gbk");
			}
			catch(UnsupportedEncodingException ex){
				ex.printStackTrace();
			}
			byImg[byImg.length - 1] = '\0';
			com.fenvatia.aipim.m.engine.ImageEngine engine;
			engine = new com.fenvatia.aipim.m.engine.ImageEngine();
			if (engine.loadImage(byImg, 0)) {
				int iWidth = engine.getWidth();
				int iHeight = engine.getHeight();
				int iBytePerPixel = engine.getComponent();
				long pData = engine.getDataEx();
				if (loadImageMem(pData, iWidth, iHeight, iBytePerPixel)) {
					
					setProgressFunc(true);
					if (blurDetection && isBlurImage() && !OPT_CANCEL) {
						iParsingResult = RECOG_BLUR;
						freeImage();
						engine.finalize();
						closeBCR();
						return iParsingResult;
					}
					if (doImageBCR()) {
						if (!saveImageDir.equals("")) {
							saveImg(saveImageDir);
						}
						if (ocrLanguage==OCR_LAN_CHINESE_TW) {
							if (fields2Bizcard(bizcard, OCR_CODE_GB2B5)) {
								iParsingResult = RECOG_OK;
							}
						}else {
							if (fields2Bizcard(bizcard, OCR_CODE_GB)) {
								iParsingResult = RECOG_OK;
							}
						}
						
						freeBFields();
					}else {
						// In this variant both the cancel and the failure branches free the
						// fields.
						if (isCancel()) {
							iParsingResult = RECOG_CANCEL;
							freeBFields();
						}else {
							iParsingResult = RECOG_FAIL;
							freeBFields();
						}
					}
					freeImage();
					
				}
			}
			
			engine.finalize();
			closeBCR();
		}else if (iParsingResult==100) {
			iParsingResult = RECOG_TIMEOUT;
		}else if (iParsingResult==200) {
			iParsingResult = RECOG_LICENSE_ERROR;
		}	

		return iParsingResult;
	}
	
	public String getLicense() {
		// The whole 1024-byte buffer is decoded as GBK, so unused trailing zero bytes become NUL
		// characters in the string. On an encoding error the exception text is returned instead.
		byte[] licenseByte = new byte[1024];
		mNativeOcr.LicenseStr(licenseByte);
		String licenseStr = "";
		try {
			licenseStr = new String(licenseByte, "gbk");
		} catch (UnsupportedEncodingException e) {
			licenseStr = e.toString();
			e.printStackTrace();
		}
		return licenseStr;
	}
	
	public void saveImg(String path) {
		// The path is NUL-terminated the same way as in recognize(String, ...).
		StringBuffer s1 = new StringBuffer(path);
		s1.append('0');
		byte[]	buffer		   = null;
		try {
			buffer = s1.toString().getBytes("gbk");			
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		buffer[buffer.length-1] = '\0';
		
		// Uses the current pEngine and pImage, so it only applies between loadImageMem and
		// freeImage. recognize calls it right after doImageBCR succeeds.
		mNativeOcr.SaveImage(pEngine, pImage, buffer, 1, 30);
	}
	
}
