/*
 * Keeps a list of groups with focus and check flags. After setFocused, at most one group is
 * focused, and the getFocused methods read the first focused entry. setChecked marks groups by id,
 * and getDisplayGroupsStr joins the checked names.
 */
package com.fenvatia.aipim.d.vo;

import java.util.ArrayList;

public class DGroupList extends ArrayList<DGroup> {

	private static final long serialVersionUID = 1608672134071664921L;

	public int groupPosition = -1;

	public String getFocusedGroupName() {
		String result = "";
		for (DGroup dg : this) {
			if (dg.isFocused) {
				result = dg.name;
				break;
			}
		}
		return result;
	}

	public int getFocusedGroupId() {
		// Returns 0 when nothing is focused. The long id is cast to int, so values beyond int
		// range wrap.
		int result = 0;
		for (DGroup dg : this) {
			if (dg.isFocused) {
				result = (int) dg.id;
				break;
			}
		}
		return result;
	}

	/**
	 * 用于分组列表的刷新
	 * 
	 * @param position
	 *            被选中的位置
	 * @return 所选位置原本未被选中时为true
	 */
	public boolean setFocused(int position) {
		// Suppose index 2 is focused. setFocused(2) then returns false, while setFocused(1)
		// returns true. A position outside 0..size-1 clears every focus and returns true.
		boolean isFocusChanged = true;

		int size = this.size();
		for (int i = 0; i < size; i++) {
			if (i == position) {
				if (get(i).isFocused)
					isFocusChanged = false;

				get(i).isFocused = true;
			} else {
				get(i).isFocused = false;
			}
		}

		return isFocusChanged;
	}

	public void clearChecked() {
		for (DGroup dg : this) {
			dg.isChecked = false;
		}
	}

	public String getDisplayGroupsStr() {
		// Checked groups A and B give "A,B" in list order, and the result is "" when none are
		// checked.
		String displayGroup = "";
		boolean first = true;
		for (DGroup dg : this) {
			if (dg.isChecked) {
				if (first) {
					first = false;
					displayGroup += dg.name;
				} else
					displayGroup += "," + dg.name;
			}
		}
		return displayGroup;
	}

	public void setChecked(ArrayList<Long> groupIdList) {
		clearChecked();

		// An empty id list, or one holding only 2, checks the first group. For example, [2] checks
		// index 0 plus any group whose id is 2.
		if ((groupIdList.size() == 0 || (groupIdList.size() == 1 && groupIdList.contains(2L))) && this.size() > 0) {
			get(0).isChecked = true;
		}

		// Duplicate ids are harmless, and ids that match no group are ignored.
		for (long id : groupIdList) {
			for (DGroup dg : this) {
				if (id == dg.id) {
					dg.isChecked = true;
				}
			}
		}
	}

}
