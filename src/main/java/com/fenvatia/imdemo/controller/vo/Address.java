/*
 * A mutable record for one postal address entry; every field starts at zero or an empty string, so
 * nothing is null unless a caller assigns it.
 */
package com.fenvatia.imdemo.controller.vo;

public class Address {
	public long id = 0;
	public String address = "";
	public int isPrimary = 0;
	public int type = 0;
	public String exName = "";
	public String street = "";
	public String pobox = "";
	public String neighborhood = "";
	public String city = "";
	public String state = "";
	public String zipcode = "";
	public String country = "";

}
