/*
 * Runs card-type recognition on an image file through native engines. initEngine starts the
 * recognizer and fills the handle in m_ppEngine[0], which every later native call receives, so it
 * must run first. getImageType loads the file through ImageEngine, hands its pixel data to the
 * recognizer and, when recognition returns 1, asks for the card type. closeEngine releases both
 * engines and sets m_ppEngine to null, so the object cannot be used again afterwards.
 */
package com.fenvatia.aipim.d.engine;

import android.content.Context;
import android.util.Log;

import com.fenvatia.aipim.m.engine.ImageEngine;
import com.fenvatia.aipim.m.other.StringUtil;

import hotcard.doc.reader.NativeTypeJudgmentEngine;

import java.io.UnsupportedEncodingException;

/**
 * 用途：名片夹自动扫描识别引擎
 * 
 */
public class DAutoScanEngine {

	private long m_pImage;
	/**
	 * One-element array used as an out-parameter: startBCR writes the engine handle into slot 0.
	 */
	private long[] m_ppEngine = null;
	private long[] ppField = null;

	private ImageEngine imageEngine = new ImageEngine();

	private NativeTypeJudgmentEngine autoScanEngine;
	private Context mContext;

	private int imageWidth;
	private int imageHeigh;

	private int component;

	private long dataEx;

	public DAutoScanEngine(Context context) {

		this.m_ppEngine = new long[1];
		this.autoScanEngine = new NativeTypeJudgmentEngine();

		mContext = context;
	}

	@Override
	public void finalize() {
		m_pImage = 0;
	}

	/**
	 * 初始化
	 */
	public int initEngine(String enginePath, String dataPath, int lanuage) {
		int res = autoScanEngine.startBCR(m_ppEngine,
				StringUtil.convertUnicodeToAscii(dataPath),
				StringUtil.convertUnicodeToAscii(enginePath), lanuage);
		Log.d("res", res + "");
		return res;

	}

	/**
	 * 获取图片类型
	 * 
	 * @param imagePath
	 *            图片路径
	 * @return 空路径返回-1，加载失败返回0
	 */
	public int getImageType(String imagePath) {

		int result = 0;

		m_pImage = 0;
		// A fresh one-element array is made on each call to receive the field handle from
		// doImageBCR.
		ppField = new long[1];
		if (imagePath == null || "".equals(imagePath)) {
			result = -1;
		} else {
			byte[] imagePathByte = null;
			// 末尾字符替换为0作为C字符串结束符
			StringBuffer pathBuffer = new StringBuffer(imagePath);
			// A placeholder character is appended so the last byte after UTF-8 encoding can be
			// overwritten with 0, giving a NUL-terminated C string; "a.jpg" becomes the bytes of
			// "a.jpg0" with the final byte set to 0.
			pathBuffer.append('0');
			try {
				imagePathByte = pathBuffer.toString().getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			imagePathByte[imagePathByte.length - 1] = 0;

			if (imageEngine.loadImage(imagePathByte, 2)) {
				int width = imageEngine.getWidth();
				int height = imageEngine.getHeight();
				int component = imageEngine.getComponent();
				long ydata = imageEngine.getDataEx();

				m_pImage = autoScanEngine.loadImageMem(m_ppEngine[0], ydata,
						width, height, component);

				result = autoScanEngine.doImageBCR(m_ppEngine[0], m_pImage,
						ppField);
				Log.d("result", result + "");
			} else {
				// A failed load returns 0, as documented.
				return result;
			}

			// Only result 1 leads to a card-type lookup; any other recognition code is returned
			// unchanged.
			if (1 == result) {
				result = autoScanEngine.getCardType(ppField[0]);
				ppField = null;
				m_pImage = 0;
			}
		}
		return result;

	}

	public void closeEngine() {

		autoScanEngine.closeBCR(m_ppEngine);
		m_ppEngine = null;
		m_pImage = 0;
		ppField = null;
		imageEngine.finalize();
		imageEngine = null;
	}
}
