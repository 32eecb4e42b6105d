/*
 * Turns the OCR engine's packed output into DCharacterInfo objects. parse walks len fixed-size
 * records and decodes up to eight 2-byte candidate codes per record through changeFieldText. It
 * then reads a little-endian box and credibility with lBytesToShort and shifts the box by rect's
 * left/top. mOcr and m_pEngine are only passed on to the native codeConvert call.
 */
package com.fenvatia.aipim.m.other;

import android.graphics.Rect;
import android.util.Log;

import com.fenvatia.aipim.d.vo.DCharacterInfo;

import hotcard.doc.reader.NativeOcr;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ParseOcr {

	/**
	 * Each recognised character occupies a fixed 108-byte record. All offsets below are relative
	 * to i * RECORD_SIZE.
	 */
	private final static int RECORD_SIZE = 108;

	/**
	 * 按字典类型把识别出的字符编码转换为字符串
	 */
	public String changeFieldText(int ocrLanguageID, int dictionaryID,
			byte[] lpWordBuff,NativeOcr mOcr,long m_pEngine) {

		String resultStr = "";
		// Big5 needs both dictionaryID 2 and ocrLanguageID 21, and the engine's codeConvert runs
		// on the buffer first; dictionary 2 with any other language falls through to GBK.
		if (dictionaryID == 2 && ocrLanguageID == 21) {
			mOcr.codeConvert(m_pEngine, lpWordBuff, dictionaryID);
			resultStr = StringUtil.convertBig5ToUnicode(lpWordBuff);
		} else {
			if (dictionaryID == 3) {
				resultStr = StringUtil.convertAscIIToUnicode(lpWordBuff);
			} else if (dictionaryID == 4) {
				resultStr = StringUtil.convertAscIIToUnicodeRS(lpWordBuff);
			} else if (dictionaryID == 6) {
				resultStr = StringUtil.convertAscIIToUnicodeJP(lpWordBuff);
			} else {
				resultStr = StringUtil.convertGbkToUnicode(lpWordBuff);
			}
		}
		return resultStr;
	}

	/**
	 * rowCont is copied unchanged onto every item, and rect supplies the offset added to each
	 * character box.
	 */
	public List<DCharacterInfo> parse(byte[] strDecoding, int len, Rect rect,
			int rowCont, int ocrLanguageID, int dictionaryID, NativeOcr mOcr,
			long m_pEngine) throws UnsupportedEncodingException {

		List<DCharacterInfo> list = new ArrayList<DCharacterInfo>();
		for (int i = 0; i < len; i++) {
			DCharacterInfo mdCharacterInfo = new DCharacterInfo();
			mdCharacterInfo.setRowcount(rowCont);
			// Ends the loop instead of throwing; e.g. with len 3 and a 200-byte buffer, record 2
			// needs index 275, so only records 0 and 1 are parsed.
			if (i * RECORD_SIZE + 59 >= strDecoding.length)
				break;

			int candidateSkip = 0;
			StringBuilder builder = new StringBuilder("");
			String result = "";
			// 每条记录从第4字节起最多8个候选字符，每个占4字节，前2字节为编码
			for (int j = 4; j < 12; j++) {
				// With j rising by 1 and candidateSkip by 3, the stride is 4 bytes. The candidate code
				// pairs sit at offsets 4/5, 8/9, … up to 32/33.
				byte[] decoding = { strDecoding[j + i * RECORD_SIZE + candidateSkip],
						strDecoding[j + 1 + i * RECORD_SIZE + candidateSkip] };
				// A 0/0 pair ends the candidate list, so fewer than eight candidates are read when
				// fewer slots are filled.
				if ("0".equals(decoding[0] + "")
						&& "0".equals(decoding[1] + "")) {
					break;
				}
				String temp;
				// 去空白字符
				if (decoding[0] == 32 && decoding[1] == 0) {
					temp = " ";
				} else if (decoding[0] == 10 && decoding[1] == 0) {
					temp = "\n";
				} else if (decoding[0] == 13 && decoding[1] == 0) {
					temp = "\r";
				} else {
					temp = changeFieldText(ocrLanguageID, dictionaryID,
							decoding, mOcr, m_pEngine);
				}

				candidateSkip += 3;

				try {
					// The first candidate becomes result, cut to one char; later ones go to
					// builder, keeping only ASCII letters or digits when result is one.
					// contains(result) is a substring test, so an empty result passes too.
					if (temp.length() > 1) {
						if (j == 4) {
							result = "" + temp.subSequence(0, 1);
						} else if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
								.contains(result)) {
							if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
									.contains(temp.subSequence(0, 1))) {
								builder.append(temp.subSequence(0, 1));
							}
						} else {
							builder.append(temp.subSequence(0, 1));
						}
					} else if (j == 4) {
						result = temp;
					} else if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
							.contains(result)) {
						if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
								.contains(temp)) {
							builder.append(temp);
						}
					} else {
						builder.append(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Log.d("RESULT", i +"<-----result--------->>>" + result);

			if (result != null) {
				mdCharacterInfo.setText(result);

				// A blank best guess clears the alternatives and gets credibility 888 below
				// instead of the engine's value.
				if ("".equals(result.trim())) {
					mdCharacterInfo.setTextStr("");
				} else {
					mdCharacterInfo.setTextStr(builder.toString());
				}

				// Box edges and credibility are 2-byte little-endian fields at record offsets 68
				// to 77, relative to rect.
				byte[] rectL = { strDecoding[i * RECORD_SIZE + 68],
						strDecoding[i * RECORD_SIZE + 69] };
				byte[] rectT = { strDecoding[i * RECORD_SIZE + 70],
						strDecoding[i * RECORD_SIZE + 71] };
				byte[] rectR = { strDecoding[i * RECORD_SIZE + 72],
						strDecoding[i * RECORD_SIZE + 73] };
				byte[] rectB = { strDecoding[i * RECORD_SIZE + 74],
						strDecoding[i * RECORD_SIZE + 75] };
				byte[] credibilityBytes = { strDecoding[i * RECORD_SIZE + 76],
						strDecoding[i * RECORD_SIZE + 77] };

				short s1x = lBytesToShort(rectL);
				short s1y = lBytesToShort(rectT);
				short s2x = lBytesToShort(rectR);
				short s2y = lBytesToShort(rectB);
				short credibility = lBytesToShort(credibilityBytes);

				Log.i("s2e", credibility + "");
				if ("".equals(result.trim())) {
					mdCharacterInfo.setTextCredibility(888); // 空置可信度
				} else {
					mdCharacterInfo.setTextCredibility(credibility);
				}

				// Adding rect.top and rect.left moves the box into the enclosing image's
				// coordinates; the short cast wraps any sum above 32767.
				s1y = (short) (rect.top + s1y); // 真实起始高度
				s2y = (short) (rect.top + s2y);

				s1x = (short) (rect.left + s1x);
				s2x = (short) (rect.left + s2x);
				Log.d("Rect_left", rect.left+"<>" +s1x);

				mdCharacterInfo.setRect(new Rect(s1x, s1y, s2x, s2y));
				Log.d("Rect", s1x+"<>" +s1y+"<>"+s2x+"<>"+s2y);

				list.add(mdCharacterInfo);
			}
		}
		return list;
	}

	/**
	 * 低字节在前的两个字节转为short
	 * 
	 * @param b
	 * @return
	 */
	public static short lBytesToShort(byte[] b) {
		// Byte 1 is high and byte 0 low, each read unsigned by adding 256 when negative; e.g.
		// {0x34, 0x12} gives 18*256+52 = 4660.
		int s = 0;
		if (b[1] >= 0)
			s = s + b[1];
		else
			s = s + 256 + b[1];
		s = s * 256;
		if (b[0] >= 0)
			s = s + b[0];
		else
			s = s + 256 + b[0];
		return (short) s;
	}

	public static short hBytesToShort(byte[] b) {
		// Big-endian counterpart: {0x12, 0x34} also gives 4660.
		int s = 0;
		if (b[0] >= 0)
			s = s + b[0];
		else
			s = s + 256 + b[0];
		s = s * 256;
		if (b[1] >= 0)
			s = s + b[1];
		else
			s = s + 256 + b[1];
		return (short) s;
	}
}
