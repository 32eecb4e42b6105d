/*
 * Holds a full name, its prefix, given, middle, family and suffix parts, and three phonetic parts,
 * all empty at first.
 */
package com.fenvatia.imdemo.controller.vo;

public class Name {
	public long id = 0;
	public String fullName = "";
	public String namePrefix = "";
	public String givenName = "";
	public String middleName = "";
	public String familyName = "";
	public String nameSuffix = "";
	public String phoneticGivenName = "";
	public String phoneticMiddleName = "";
	public String phoneticFamilyName = "";
}
