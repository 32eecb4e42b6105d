/*
 * Holds one recognized document as a serializable record of its identity, text, image and export
 * state. The export state covers the paths and created flags of the PDF, Word and TXT exports. All
 * fields are public and also have getters and setters, so both routes read and change the same
 * state. Nothing here checks or converts any value.
 */
package com.fenvatia.aipim.m.vo;

import com.fenvatia.aipim.d.vo.DCharacter;

import java.io.Serializable;
import java.util.List;

public class DDocument implements Serializable {
    /**
     * This stays fixed at 1, so serialized copies stay readable across builds only while the field
     * set stays compatible. Java serialization also requires the DCharacter elements of
     * allcharacterInfos to be serializable.
     */
    public static final long serialVersionUID = 1L;
	public long docId; // 文本id
	public int docGroupId;// 文本组别 --- 性质
	public String docTitle;// 文本标题
	public String docContent;// 文本附加说明 显示全部ocr结果
	public String docNote;// 文本附加说明
	public int docIsValid;// 文本是否有效
	public String docFilterString;// 过滤规则
	public int docMark; // 标记的单个字符
	/**
	 * Times are held as strings, and this class enforces no format for them.
	 */
	public String docCreateTime;// 文本创建时间
	public String docUpdateTime;// 文本更新时间
	public String docImageName;// 外部传入的文本名字
	public String docImagePath;// 文本图片的地址路径
	public String docImageIconPath;// 图片预览图的路径
	/**
	 * The constructor and setter store this array by reference, so later changes to the caller's
	 * array show up here.
	 */
	public byte[] docImageIcon; // 图片预览图byte数组
	public int ocrLanguage; // OCR的语言
	public boolean isChecked; // 是否选中
	public String labelNames; // 标签名字以，为分隔符
	/**
	 * This stays null until setAllcharacterInfos or a direct assignment gives it a list.
	 */
	public List<DCharacter> allcharacterInfos; // 文本包括对应所有字符的坐标信息
	public boolean isNullImage; // true-文档无图片;false-文档有图片
	public String pdfPath; // PDF文档地址
	/**
	 * Nothing limits these creation flags to 0 and 1; any int is accepted.
	 */
	public int isNewCreatePDF; // 0-从未创建过PDF; 1-已经创建;
	public String wordPath; // Word文档地址
	public int isNewCreateWord; // 0-从未创建过Word; 1-已经创建;
	public String txtPath; // TXT文档路径
	public int isNewCreateTXT; // 0-从未创建过txt; 1-已经创建;

	/**
	 * Leaves every reference field null, every number 0 and both booleans false, for callers that
	 * fill fields one by one.
	 */
	public DDocument() {
		super();
	}

	/**
	 * Parameters follow the field order, except that isNullImage comes straight after isChecked.
	 * labelNames and allcharacterInfos are not taken and stay null. With 23 parameters,
	 * neighbouring String or int arguments can be swapped without a compile error.
	 */
	public DDocument(long docId, int docGroupId, String docTitle,
			String docContent, String docNote, int docIsValid,
			String docFilterString, int docMark, String docCreateTime,
			String docUpdateTime, String docImageName, String docImagePath,
			String docImageIconPath, byte[] docImageIcon, int ocrLanguage,
			boolean isChecked, boolean isNullImage, String pdfPath, int isNewCreatePDF, String wordPath, int isNewCreateWord, String txtPath, int isNewCreateTXT) {
		super();
		this.docId = docId;
		this.docGroupId = docGroupId;
		this.docTitle = docTitle;
		this.docContent = docContent;
		this.docNote = docNote;
		this.docIsValid = docIsValid;
		this.docFilterString = docFilterString;
		this.docMark = docMark;
		this.docCreateTime = docCreateTime;
		this.docUpdateTime = docUpdateTime;
		this.docImageName = docImageName;
		this.docImagePath = docImagePath;
		this.docImageIconPath = docImageIconPath;
		this.docImageIcon = docImageIcon;
		this.ocrLanguage = ocrLanguage;
		this.isChecked = isChecked;
		this.isNullImage = isNullImage;
		this.pdfPath = pdfPath;
		this.isNewCreatePDF = isNewCreatePDF;
		this.wordPath = wordPath;
		this.isNewCreateWord = isNewCreateWord;
		this.txtPath = txtPath;
		this.isNewCreateTXT = isNewCreateTXT;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getLabelNames() {
		return labelNames;
	}

	public void setLabelNames(String labelNames) {
		this.labelNames = labelNames;
	}

	public String getDocImagePath() {
		return docImagePath;
	}

	public void setDocImagePath(String docImagePath) {
		this.docImagePath = docImagePath;
	}

	public String getDocImageIconPath() {
		return docImageIconPath;
	}

	public void setDocImageIconPath(String docImageIconPath) {
		this.docImageIconPath = docImageIconPath;
	}

	public int getOcrLanguage() {
		return ocrLanguage;
	}

	public void setOcrLanguage(int ocrLanguage) {
		this.ocrLanguage = ocrLanguage;
	}

	public byte[] getDocImageIcon() {
		return docImageIcon;
	}

	public void setDocImageIcon(byte[] docImageIcon) {
		this.docImageIcon = docImageIcon;
	}

	public String getDocUpdateTime() {
		return docUpdateTime;
	}

	public void setDocUpdateTime(String docUpdateTime) {
		this.docUpdateTime = docUpdateTime;
	}

	public int getDocMark() {
		return docMark;
	}

	public void setDocMark(int docMark) {
		this.docMark = docMark;
	}

	public String getDocFilterString() {
		return docFilterString;
	}

	public void setDocFilterString(String docFilterString) {
		this.docFilterString = docFilterString;
	}

	public int getDocIsValid() {
		return docIsValid;
	}

	public void setDocIsValid(int docIsValid) {
		this.docIsValid = docIsValid;
	}

	public int getDocGroupId() {
		return docGroupId;
	}

	public void setDocGroupId(int docGroupId) {
		this.docGroupId = docGroupId;
	}

	public long getDocId() {
		return docId;
	}

	public void setDocId(long docId) {
		this.docId = docId;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getDocNote() {
		return docNote;
	}

	public void setDocNote(String docNote) {
		this.docNote = docNote;
	}

	public String getDocImageName() {
		return docImageName;
	}

	public void setDocImageName(String docImageName) {
		this.docImageName = docImageName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isNullImage() {
		return isNullImage;
	}

	public void setNullImage(boolean isNullImage) {
		this.isNullImage = isNullImage;
	}

	public String getPdfPath() {
		return pdfPath;
	}

	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}

	public int getIsNewCreatePDF() {
		return isNewCreatePDF;
	}

	public void setIsNewCreatePDF(int isNewCreatePDF) {
		this.isNewCreatePDF = isNewCreatePDF;
	}

	public String getWordPath() {
		return wordPath;
	}

	public void setWordPath(String wordPath) {
		this.wordPath = wordPath;
	}

	public int getIsNewCreateWord() {
		return isNewCreateWord;
	}

	public void setIsNewCreateWord(int isNewCreateWord) {
		this.isNewCreateWord = isNewCreateWord;
	}

	public String getTxtPath() {
		return txtPath;
	}

	public void setTxtPath(String txtPath) {
		this.txtPath = txtPath;
	}

	public int getIsNewCreateTXT() {
		return isNewCreateTXT;
	}

	public void setIsNewCreateTXT(int isNewCreateTXT) {
		this.isNewCreateTXT = isNewCreateTXT;
	}

	/**
	 * Returns the stored list itself rather than a copy, so changes the caller makes alter this
	 * document's data.
	 */
	public List<DCharacter> getAllcharacterInfos() {
		return allcharacterInfos;
	}

	/**
	 * Stores the given list without copying; passing null clears the character data.
	 */
	public void setAllcharacterInfos(List<DCharacter> allcharacterInfos) {
		this.allcharacterInfos = allcharacterInfos;
	}

	
}
