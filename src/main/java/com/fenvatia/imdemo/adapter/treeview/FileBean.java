/*
 * Row data for the organization tree. Renaming id, pId or label breaks TreeListViewAdapter's
 * reflective lookup, which then throws IllegalAccessException.
 */
package com.fenvatia.imdemo.adapter.treeview;

/**
 * 组织架构树的一项：部门或成员。id、pId、label 由树的适配器按字段名读取，
 * pId 等于另一项的 id 时挂在那一项下面
 */
public class FileBean {
	private int id;
	private int pId;
	private String label;
	/**
	 * 这一项对应的部门或成员
	 */
	public Object attData;

	public FileBean(int id, int pId, String label, Object attData) {
		this.id = id;
		this.pId = pId;
		this.label = label;
		this.attData = attData;
	}
}
