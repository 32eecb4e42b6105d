package com.fenvatia.aipim.d.vo;

import android.content.ContentValues;
import android.content.Context;

import com.fenvatia.aipim.m.other.PinyinUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 文档信息，对应t_bizcard表的一行
 */
public class Document implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id; // 本地ID(_ID)
	public int type; // 类型(0:文档|1:我的名片|-1:列表末尾的新建项)
	public int display; // 主要名片标记
	public String createDate; // 创建时间
	public String updateDate; // 最后修改时间
	public String imagePath; // 图片路径
	public byte[] icon; // 缩略图
	public int contactId; // 导入通讯录的记录ID
	public int syncVersion; // 同步版本
	public int visibleLevel; // 可见级别
	/**
	 * Defaults to 1 like the IS_VALID column, so a new document is written as valid.
	 */
	public int isValid = 1;
	public String pimUser; // 登录账号
	public String note; // 备注
	public String filterString; // 过滤规则
	public int imageDegrees; // 旋转角度
	public String docTitle; // 文档名称
	public String docContent; // 文档内容
	public String uuid;
	public int mark; // 是否收藏
	/**
	 * Defaults to 1 like the NEED_SYNC column.
	 */
	public int needSync = 1;
	public int groupId = -1; // 所属分组
	public String status; // 同步数据状态(N|U|D)
	/**
	 * Server id as text. Null until the server assigns one; the SID column then keeps its
	 * default -1.
	 */
	public String sid;
	public String ocrImagePath; // ocr图片路径
	public int contrast = 50; // 对比度
	public int brightness = 50; // 亮度
	public int detail = 50; // 清晰度
	public String filepath;
	public String filename;
	public String enginefilepath;
	public String pdfPath;
	public int isNewCreatePDF; // 0-从未创建过PDF; 1-已经创建
	public String wordPath;
	public int isNewCreateWord;
	public String txtPath;
	public int isNewCreateTXT;
	public String webSrcImagePath; // 上传调OCR的图片路径
	public String srcImagePath; // 源图片
	public String ocrRect; // 剪裁的八个坐标，以逗号分隔
	public int isRecognized = 1; // 是否识别(0:没识别|1:识别)
	public int ocrLanguage; // OCR语言

	/**
	 * Not persisted: selection state in lists, missing-image flag and the recognised characters
	 * (these go to t_ocrdata).
	 */
	public boolean isChecked;
	public boolean isNullImage;
	public List<DCharacterInfo> allcharacterInfos;

	/**
	 * Server label ids separated by ','. Not persisted in t_bizcard.
	 */
	private String labelIds;

	public Document() {

	}

	/**
	 * 以当前时间和当前账号创建文档
	 */
	public Document(Context context) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		createDate = sf.format(new Date());
		updateDate = createDate;
		pimUser = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT);
	}

	public long getId() {
		return id;
	}

	public String getLabelIds() {
		return labelIds;
	}

	public void setLabelIds(String labelIds) {
		this.labelIds = labelIds;
	}

	/**
	 * All stored columns except _ID. The name sort keys are derived from docTitle on every call.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("TYPE", type);
		values.put("DISPLAY", display);
		values.put("CREATE_DATE", createDate);
		values.put("UPDATE_DATE", updateDate);
		values.put("IMAGE_PATH", imagePath);
		values.put("ICON", icon);
		values.put("EXPORTED", contactId);
		values.put("SYNC_VERSION", syncVersion);
		values.put("VISIBLE_LEVEL", visibleLevel);
		values.put("IS_VALID", isValid);
		values.put("PIM_USER", pimUser);
		values.put("NOTE", note);
		values.put("FILTER_STRING", filterString);
		values.put("IMAGE_DEGREES", imageDegrees);
		values.put("DOC_TITLE", docTitle);
		values.put("DOC_CONTENT", docContent);
		values.put("SORT_KEY_NAME", docTitle);
		values.put("SORT_KEY_NAME_PINYIN", PinyinUtil.hanziToPinyin(docTitle));
		values.put("UUID", uuid);
		values.put("MARK", mark);
		values.put("NEED_SYNC", needSync);
		values.put("GROUP_ID", groupId);
		values.put("STATUS", status);
		if (sid != null) {
			values.put("SID", sid);
		}
		values.put("OCRIMAGE_PATH", ocrImagePath);
		values.put("CONTRAST", contrast);
		values.put("BRIGHTNESS", brightness);
		values.put("DETAIL", detail);
		values.put("FILEPATH", filepath);
		values.put("FILENAME", filename);
		values.put("ENGINEFILEPATH", enginefilepath);
		values.put("PDF_PATH", pdfPath);
		values.put("IS_NEW_CREATE_PDF", isNewCreatePDF);
		values.put("WORD_PATH", wordPath);
		values.put("IS_NEW_CREATE_WORD", isNewCreateWord);
		values.put("TXT_PATH", txtPath);
		values.put("IS_NEW_CREATE_TXT", isNewCreateTXT);
		values.put("WEB_SRC_IMAGE_PATH", webSrcImagePath);
		values.put("SRC_IMAGE_PATH", srcImagePath);
		values.put("OCR_RECT", ocrRect);
		values.put("IS_RECOGNIZED", isRecognized);
		values.put("OCR_LANGUAGE", ocrLanguage);
		return values;
	}

	/**
	 * As getContentValues, with _ID, for restoring a document under its old id.
	 */
	public ContentValues getContentValuesWithId() {
		ContentValues values = getContentValues();
		values.put("_ID", id);
		return values;
	}

}
