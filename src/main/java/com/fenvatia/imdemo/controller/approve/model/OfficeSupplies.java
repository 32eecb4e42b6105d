/*
 * Holds one office-supply line of five text fields, turns it into an XML item element, and
 * compares objects by value. Fields start as empty strings, and equals and hashCode use the same
 * five fields, so equal objects hash alike.
 */
package com.fenvatia.imdemo.controller.approve.model;

import com.fenvatia.imdemo.util.Base64;

public class OfficeSupplies {

	String no = "";
	String name = "";
	String num = "";
	String request = "";
	String purpose = "";
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}


	/**
	 * no and num go into the XML unchanged, while name, request and purpose are Base64-encoded
	 * from their bytes in the platform default charset; a field set to null through its setter
	 * makes this throw NullPointerException.
	 */
	public String toxml(){
		StringBuffer sb = new StringBuffer();
		sb.append("<item>")
		.append("<no>").append(no).append("</no>")
		.append("<name>").append(new String(Base64.encode(name.getBytes()))).append("</name>")
		.append("<num>").append(num).append("</num>")
		.append("<request>").append(new String(Base64.encode(request.getBytes()))).append("</request>")
		.append("<purpose>").append(new String(Base64.encode(purpose.getBytes()))).append("</purpose>")
		.append("</item>");
		return sb.toString();
	}


	@Override
	public boolean equals(Object o) {
		// A null field on this object throws here; an argument that is not an OfficeSupplies,
		// including null, gives false.
		if(o instanceof OfficeSupplies){
			return no.equals(((OfficeSupplies) o).getNo()) &&
			name.equals(((OfficeSupplies) o).getName()) &&
			num.equals(((OfficeSupplies) o).getNum()) &&
			request.equals(((OfficeSupplies) o).getRequest()) &&
			purpose.equals(((OfficeSupplies) o).getPurpose());
		}
		return false;

	}

	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(new Object[] { no, name, num, request, purpose });
	}
}
