/*
 * Pairs a numeric id, default zero, with a note string, default empty.
 */
package com.fenvatia.imdemo.controller.vo;

public class Note {
	public long id = 0;
	public String note = "";
}
