/*
 * Holds six String values with a getter and setter for each. Nothing is parsed or validated, so
 * numeric-looking values stay as text and an unset field stays null.
 */
package com.fenvatia.aipim.d.vo;

public class CharecterVO {

	private String pcharsNsize;
	private String pcharsLx;
	private String pcharsLy;
	private String pcharsRx;
	private String pcharsRy;
	private String pcharsText;

	public CharecterVO() {

	}

	public String getPcharsNsize() {
		return pcharsNsize;
	}

	public void setPcharsNsize(String pcharsNsize) {
		this.pcharsNsize = pcharsNsize;
	}

	public String getPcharsLx() {
		return pcharsLx;
	}

	public void setPcharsLx(String pcharsLx) {
		this.pcharsLx = pcharsLx;
	}

	public String getPcharsLy() {
		return pcharsLy;
	}

	public void setPcharsLy(String pcharsLy) {
		this.pcharsLy = pcharsLy;
	}

	public String getPcharsRx() {
		return pcharsRx;
	}

	public void setPcharsRx(String pcharsRx) {
		this.pcharsRx = pcharsRx;
	}

	public String getPcharsRy() {
		return pcharsRy;
	}

	public void setPcharsRy(String pcharsRy) {
		this.pcharsRy = pcharsRy;
	}

	public String getPcharsText() {
		return pcharsText;
	}

	public void setPcharsText(String pcharsText) {
		this.pcharsText = pcharsText;
	}

	/**
	 * Arguments are assigned in the order the fields are declared. The no-argument constructor
	 * instead leaves every field null until its setter is called.
	 */
	public CharecterVO(String pcharsNsize, String pcharsLx, String pcharsLy, String pcharsRx, String pcharsRy, String pcharsText) {
		super();
		this.pcharsNsize = pcharsNsize;
		this.pcharsLx = pcharsLx;
		this.pcharsLy = pcharsLy;
		this.pcharsRx = pcharsRx;
		this.pcharsRy = pcharsRy;
		this.pcharsText = pcharsText;
	}

}
