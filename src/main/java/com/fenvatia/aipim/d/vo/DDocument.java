/*
 * Carries one document record: ids, title, content, note, four image adjustment ints, a validity
 * flag, a filter string, a mark, an update time and icon bytes. It implements Serializable, so the
 * whole object, icon bytes included, can pass through Java serialization. The long constructor
 * fills every field except docUpdateTime and docImageIcon, which are set only through their
 * setters.
 */
package com.fenvatia.aipim.d.vo;

import java.io.Serializable;

public class DDocument implements Serializable {

	/**
	 * Java serialization rejects a stream whose stored UID differs from this one. Changing it
	 * therefore makes previously serialized DDocument data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private long docId;

	/**
	 * This is an int while docId is a long, so a group id beyond int range cannot be held here.
	 */
	private int docGroupId;

	private String docTitle;
	
	/**
	 * Kept as a String and never parsed or checked for format.
	 */
	private String docUpdateTime;
	
	/**
	 * The array is kept by reference in both the setter and the getter. Changing it after
	 * setDocImageIcon therefore changes this object's icon too.
	 */
	private byte[] docImageIcon;
	private String docContent;

	private String docNote;

	private int docImageBrightness;
	private int docImageDegrees;
	private int docImageContrast;
	private int docImageDetail;

	/**
	 * An int flag with no range enforced here.
	 */
	private int docIsValid;

	private String docFilterString;

	private int docMark;

	public DDocument() {

	}

	/**
	 * docUpdateTime and docImageIcon are not parameters and stay null until their setters run.
	 */
	public DDocument(long para_docId, int para_docGroupId, String para_docTitle, String para_docContent, String para_docNote, int para_docImageBrightness, int para_docImageDegrees,
			int para_docImageContrast, int para_docImageDetail, int para_docIsValid, String para_docFilterString, int para_docMark) {
		super();
		docId = para_docId;
		docGroupId = para_docGroupId;

		docTitle = para_docTitle;
		docContent = para_docContent;
		docNote = para_docNote;

		docImageBrightness = para_docImageBrightness;
		docImageDegrees = para_docImageDegrees;
		docImageContrast = para_docImageContrast;
		docImageDetail = para_docImageDetail;
		docIsValid = para_docIsValid;

		docFilterString = para_docFilterString;
		docMark = para_docMark;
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

	public int getDocImageDegrees() {
		return docImageDegrees;
	}

	public void setDocImageDegrees(int docImageDegrees) {
		this.docImageDegrees = docImageDegrees;
	}

	public int getDocImageContrast() {
		return docImageContrast;
	}

	public void setDocImageContrast(int docImageContrast) {
		this.docImageContrast = docImageContrast;
	}

	public int getDocImageBrightness() {
		return docImageBrightness;
	}

	public void setDocImageBrightness(int docImageBrightness) {
		this.docImageBrightness = docImageBrightness;
	}

	public int getDocImageDetail() {
		return docImageDetail;
	}

	public void setDocImageDetail(int docImageDetail) {
		this.docImageDetail = docImageDetail;
	}

}
