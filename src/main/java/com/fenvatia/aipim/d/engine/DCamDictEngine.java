/*
 * Wraps a native word-capture dictionary engine whose handle the constructor builds through reset.
 * initTranData loads the data for one translation direction, loadImageMem passes in luminance
 * data, and getOutRect asks the engine for the character box inside a region. Every public call
 * first checks that both the wrapper and the handle exist, so after clear, which finalize also
 * runs, each returns false, an empty Rect or does nothing.
 */
package com.fenvatia.aipim.d.engine;

import android.graphics.Rect;

import com.fenvatia.aipim.m.other.StringUtil;

import hotcard.doc.reader.NativeCamDict;

/**
 * 用途：名片夹取词翻译引擎
 * 
 */
public class DCamDictEngine {

	/** 取词翻译语言: 英文译中文 **/
	public static final int DICT_LAN_SUPPORT_ENG2CHS = 0x00000001;
	/** 取词翻译语言: 中文译英文 **/
	public static final int DICT_LAN_SUPPORT_CHS2ENG = 0x00000002;
	/** 取词翻译语言: 日文译英文 **/
	public static final int DICT_LAN_SUPPORT_JPN2ENG = 0x00000004;
	/** 取词翻译语言: 英文译日文 **/
	public static final int DICT_LAN_SUPPORT_ENG2JPN = 0x00000008;
	/** 取词翻译语言: 英文译英文 **/
	public static final int DICT_LAN_SUPPORT_ENG2ENG = 0x00000010;
	/** 取词翻译语言： 无 **/
	public static final int DICT_LAN_SUPPORT_NULL = 0x00000000;

	/** 引擎中当前取词翻译方向：无 **/
	public static final int TRANS_NULL = 0;
	/** 引擎中当前取词翻译方向：英文译中文 **/
	public static final int TRANS_ENG2CHS = 1;
	/** 引擎中当前取词翻译方向：中文译英文 **/
	public static final int TRANS_CHS2ENG = 2;
	/** 引擎中当前取词翻译方向：日文译英文 **/
	public static final int TRANS_JPN2ENG = 6;
	/** 引擎中当前取词翻译方向：英文译日文 **/
	public static final int TRANS_ENG2JPN = 7;
	/** 引擎中当前取词翻译方向：英文译英文 **/
	public static final int TRANS_ENG2ENG = 8;

	/** 取字符串最大字符大小 **/
	private static final int CHAR_LENGTH = 1024;

	/** 当前翻译模式 **/
	protected int mLanguage = 0;
	/**
	 * 0 means there is no native engine; clear destroys it and zeroes it so it is never destroyed
	 * twice.
	 */
	protected long mDEngine = 0;
	protected NativeCamDict mCamDict = null;

	public DCamDictEngine() {
		reset();
	}

	@Override
	public void finalize() {
		clear();
	}

	protected void reset() {
		mLanguage = 0;
		mCamDict = new NativeCamDict();
		mDEngine = mCamDict.constructDictEngine();
	}

	protected void clear() {

		if (mCamDict != null) {
			if (mDEngine != 0) {
				mCamDict.destructDictEngine(mDEngine);
				mDEngine = 0;
			}
			mCamDict = null;
		}

		mLanguage = 0;
	}

	/**
	 * 方法功能描述 初始化取词引擎
	 * 
	 * @param language
	 *            语言类型
	 * @return 是否初始化成功
	 */
	public boolean initTranData(int language) {

		boolean bRet = false;

		if (mCamDict == null || mDEngine == 0) {
			return bRet;
		}

		// An empty path string is passed; a native return of 1 means success, and any other value
		// gives false and leaves mLanguage as it was.
		bRet = (mCamDict.initTranData(mDEngine, StringUtil.convertUnicodeToAscii(""), language) == 1) ? (true)
				: (false);
		if (bRet) {
			mLanguage = language;
		}

		return bRet;
	}

	/**
	 * 方法功能描述 关闭取词翻译词库
	 */
	public void closeTranData() {

		if (mCamDict == null || mDEngine == 0) {
			return;
		}

		mCamDict.closeTranData(mDEngine);
	}

	/**
	 * 方法功能描述 关闭取词翻译
	 */
	public void closeEngine() {

		if (mCamDict == null || mDEngine == 0) {
			return;
		}
		mCamDict.closeEngine(mDEngine);
	}

	/**
	 * 方法功能描述 加载图片
	 * 
	 * @param pYData
	 *            对应图片的Y亮度数据
	 * @param nWidth
	 *            图片的宽度
	 * @param nHeight
	 *            图片的高度
	 * @return 是否加载成功
	 */
	public boolean loadImageMem(long pYData, int nWidth, int nHeight) {

		boolean bRet = false;

		if (mCamDict == null || mDEngine == 0) {
			return bRet;
		}

		// The native call returns 1 on success; any other code becomes false.
		bRet = (mCamDict.loadImageMem(mDEngine, pYData, nWidth, nHeight) == 1) ? (true)
				: (false);

		return bRet;
	}

	/**
	 * 方法功能描述 从传入区域获取字符的位置rect
	 * 
	 * @param in
	 *            传入的区域
	 * @return 传出的字符的位置
	 */
	public Rect getOutRect(Rect in) {

		Rect out = new Rect();

		if (mCamDict == null || mDEngine == 0) {
			return out;
		}

		int[] pCharRect = new int[4];
		// The region is packed in left, top, right, bottom order, and the four output ints come
		// back in that same order.
		int[] pos = new int[] { in.left, in.top, in.right, in.bottom };

		// Detection codes 1 and 2 both count as a hit; any other code leaves out as (0, 0, 0, 0).
		if ((mCamDict.imageCharDetection(mDEngine, pos, pCharRect) == 1)
				|| (mCamDict.imageCharDetection(mDEngine, pos, pCharRect) == 2)) {
			out.set(pCharRect[0], pCharRect[1], pCharRect[2], pCharRect[3]);
		}

		return out;
	}
}
