/*
 * Draws organization-tree rows for TreeListViewAdapter. It inflates or recycles a row, shows an
 * expand arrow only on nodes with children, and in selection mode shows a checkbox reflecting a
 * member's isCheck flag.
 */
package com.fenvatia.imdemo.adapter.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.adapter.treeview.bean.Node;
import com.fenvatia.imdemo.adapter.treeview.bean.TreeListViewAdapter;
import com.fenvatia.imdemo.controller.approve.model.MemberItem;

import java.util.List;

/**
 * 组织架构树：部门显示展开/收起图标，选人模式下成员后面显示是否选中
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
	private LayoutInflater mInflater;
	private boolean isCheck;

	/**
	 * The super constructor builds the nodes before mInflater and isCheck are set, which works
	 * because rows are only drawn later through getConvertView.
	 */
	public SimpleTreeAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel, boolean isCheck)
			throws IllegalAccessException {
		super(mTree, context, datas, defaultExpandLevel);
		mInflater = LayoutInflater.from(context);
		this.isCheck = isCheck;
	}

	@Override
	public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.treeview_list_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
			holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
			holder.check = (CheckBox) convertView.findViewById(R.id.id_treenode_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (node.isLeaf()) {
			// INVISIBLE rather than GONE keeps the icon's space, so leaf labels line up with
			// expandable ones.
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(node.isExpand() ? android.R.drawable.arrow_down_float
					: android.R.drawable.ic_media_play);
		}
		holder.label.setText(node.getName());

		// fileBean is typed Object; a data item that is not a FileBean yields no attData and
		// therefore no checkbox.
		Object attData = node.fileBean instanceof FileBean ? ((FileBean) node.fileBean).attData : null;
		if (isCheck && attData instanceof MemberItem) {
			holder.check.setVisibility(View.VISIBLE);
			// The box only mirrors isCheck; to change a selection, update the MemberItem and
			// refresh the adapter.
			holder.check.setChecked(((MemberItem) attData).isCheck);
		} else {
			// Recycled rows must be reset here, or a department row could inherit a member's
			// checkbox.
			holder.check.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView label;
		CheckBox check;
	}
}
