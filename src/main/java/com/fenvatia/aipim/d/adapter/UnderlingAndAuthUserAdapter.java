/*
 * Feeds an expandable list of Underling members grouped by name. getGroupCount and
 * getChildrenCount size the list from two parallel lists. getGroupView draws a plain TextView
 * header that shows the member count, and getChildView binds a name row whose click opens a screen
 * chosen by type. The type is read only when a row is tapped, so setType must come before any tap;
 * the default 0 opens document lists.
 */
package com.fenvatia.aipim.d.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.fenvatia.aipim.d.activity.MyUnderlingDocActivity;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.ui.consumer.UnderlingConsumerActivity;

import java.util.List;

/**
 * 我的下属与授权我查看的同事，按组显示。点击成员时，文档（type 0）打开其文档列表，
 * 名片（type 1）打开其客户列表。
 */
public class UnderlingAndAuthUserAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	// 组名
	private List<String> groupList;
	// childList.get(i) 是第 i 组的成员
	private List<List<Underling>> childList;
	// 0 文档，1 名片
	private int type;

	/**
	 * 两个列表按引用保存，调用方改动后 notifyDataSetChanged 即可
	 */
	public UnderlingAndAuthUserAdapter(Context context, List<String> groupList,
			List<List<Underling>> childList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childList = childList;
	}

	/**
	 * Any value other than 0 takes the business-card branch. A change also applies to rows already
	 * bound, because the listener reads the field at click time.
	 */
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null entry in childList counts as an empty group instead of throwing.
		List<Underling> children = childList.get(groupPosition);
		return children == null ? 0 : children.size();
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Underling getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// These ids are unique only within a group. With hasStableIds returning false, the list
		// does not rely on them across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView tvGroup;
		// Only a TextView header is recycled. Anything else gets a fresh one with 10dp padding
		// converted through the display metrics, a grey background and 14sp text.
		if (convertView instanceof TextView) {
			tvGroup = (TextView) convertView;
		} else {
			tvGroup = new TextView(mContext);
			tvGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					mContext.getResources().getDisplayMetrics());
			tvGroup.setPadding(padding, padding, padding, padding);
			tvGroup.setBackgroundColor(Color.parseColor("#F0F0F0"));
			tvGroup.setTextColor(Color.parseColor("#888888"));
			tvGroup.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		// For example, a group named A with 3 members shows "A(3)", and a null member list shows
		// "A(0)".
		tvGroup.setText(getGroup(groupPosition) + "(" + getChildrenCount(groupPosition) + ")");
		return tvGroup;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and stores its TextView holder in the tag. A recycled row
		// reuses that tag, so findViewById runs only once per row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.orgnization_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is final so the anonymous click listener captures this row's member rather than
		// whatever the recycled view showed before.
		final Underling element = getChild(groupPosition, childPosition);
		holder.name.setText(element.getName());
		// 每次绑定都重设监听，回收的行才不会打开之前的成员
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 passes only the id and name as extras. Other types pass the whole
				// Underling under "data", so Underling must be Serializable for putSerializable to
				// accept it.
				if (type == 0) {
					Intent intent = new Intent(mContext, MyUnderlingDocActivity.class);
					intent.putExtra("underlingId", element.getId());
					intent.putExtra("underlingName", element.getName());
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, UnderlingConsumerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", element);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows report themselves as selectable; the listener set in getChildView performs
		// the navigation.
		return true;
	}

	final class ViewHolder {
		public TextView name;
	}
}
