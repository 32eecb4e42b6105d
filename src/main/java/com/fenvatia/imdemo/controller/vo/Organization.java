/*
 * One organization entry: id, primary flag, type code, name, title and exName, defaulting to zero
 * or empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class Organization {
	public long id = 0;
	public int isPrimary = 0;
	public int type = 0;
	public String name = "";
	public String title = "";
	public String exName = "";
}
