/*
 * A department with its staff; contacts starts as an empty list rather than null, so callers can
 * add to it at once.
 */
package com.fenvatia.aipim.d.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门及其下属员工
 */
public class Department {

	public String id;
	public String name;
	public List<MoaContact> contacts = new ArrayList<MoaContact>();

	/**
	 * 员工：superId为所属部门的id
	 */
	public static class MoaContact {
		/**
		 * Only superId has a getter; the other three fields can be set but are not read back from
		 * this class.
		 */
		private String id;
		private String superId;
		private String name;
		private String username;

		public void setId(String id) {
			this.id = id;
		}

		public String getSuperId() {
			return superId;
		}

		public void setSuperId(String superId) {
			this.superId = superId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}
}
