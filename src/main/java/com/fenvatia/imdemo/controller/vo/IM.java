/*
 * One IM entry: id, primary flag, type code, im string and exName, each defaulting to zero or
 * empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class IM {
	public long id = 0;
	public int isPrimary = 0;
	public int type = 0;
	public String im = "";
	public String exName = "";
}
