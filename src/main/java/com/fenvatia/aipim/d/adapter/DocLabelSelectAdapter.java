/*
 * Lists labels by name with an optional check mark. Whether the mark is visible is fixed per
 * adapter by the constructor flag, which is false for the two-argument constructor, while its
 * checked or unchecked image follows each label's isChecked value at bind time. Rows are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.entcc.R;

import java.util.List;

public class DocLabelSelectAdapter extends BaseAdapter {

	private List<DLabel> labelList;
	private LayoutInflater mLayoutInflater;
	/**
	 * True shows the check view; false sets it to GONE so it takes no space in the row.
	 */
	private boolean isShowChecked = false;
	ViewHolder holder = null;
	private Context mContext;
	private final class ViewHolder {
		private TextView labelName;
		private TextView labelCheck;
	}

	public DocLabelSelectAdapter(Context context, List<DLabel> list) {
		mLayoutInflater = LayoutInflater.from(context);
		labelList = list;
		mContext = context;
	}

	public DocLabelSelectAdapter(Context context, List<DLabel> list,
			boolean isShowChecked) {
		mLayoutInflater = LayoutInflater.from(context);
		labelList = list;
		mContext = context;
		this.isShowChecked = isShowChecked;
	}

	@Override
	public int getCount() {
		return labelList.size();
	}

	@Override
	public DLabel getItem(int position) {
		return labelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.doc_label_select_list_item, null);
			holder.labelName = (TextView) convertView
					.findViewById(R.id.label_name);
			holder.labelCheck = (TextView) convertView
					.findViewById(R.id.label_check);
			convertView.setTag(holder);
		}
		DLabel label = getItem(position);
		holder.labelName.setText(label.getLabelName());
		if (isShowChecked) {
			holder.labelCheck.setVisibility(View.VISIBLE);
		} else {
			holder.labelCheck.setVisibility(View.GONE);
		}
		// One of the two images is always set, so a reused row never keeps the previous label's
		// state; a change to a label's checked flag shows only after the adapter redraws.
		if(label.isChecked()){
			holder.labelCheck.setBackgroundResource(R.drawable.d_checked);
		}else{
			holder.labelCheck.setBackgroundResource(R.drawable.d_not_checked);
		}
		
		return convertView;
	}

}
