/*
 * Links an id with a groupID; the no-argument constructor leaves both at zero.
 */
package com.fenvatia.imdemo.controller.vo;

public class Group {
	public long id = 0;
	public long groupID = 0;
	
	public Group() {
	}

	public Group(long id, long groupID) {
		this.id = id;
		this.groupID = groupID;
	}
	

}
