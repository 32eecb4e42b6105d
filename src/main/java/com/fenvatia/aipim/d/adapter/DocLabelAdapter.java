/*
 * Lists labels with their name, a count of their documents and rename and delete buttons, passing
 * button presses to the OnClickLabelListener given at construction. Rows are reused through a
 * ViewHolder stored as the view's tag, and every bind attaches new click listeners so they report
 * the position now shown. The listener receives only a position, so it must look that position up
 * in the same list this adapter holds.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.entcc.R;

import java.util.List;

public class DocLabelAdapter extends BaseAdapter {

	private List<DLabel> labelList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holder of the row being bound; it is overwritten on every getView call and only meaningful
	 * during that call.
	 */
	ViewHolder holder = null;
	private OnClickLabelListener onClickLabelListener;
	private Context mContext;
	private final class ViewHolder {
		private TextView labelName;
		private TextView docsCount;
		private LinearLayout labelRenameBtn;
		private LinearLayout labelDelBtn;

	}

	public DocLabelAdapter(Context context, List<DLabel> list,
			OnClickLabelListener onClickLabelListener) {
		mLayoutInflater = LayoutInflater.from(context);
		labelList = list;
		mContext = context;
		this.onClickLabelListener = onClickLabelListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view is reused only if it carries a holder tag; otherwise a new row is inflated, its
		// child views are looked up once and the holder is stored as its tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.doc_label_list_item, null);
			holder.labelName = (TextView) convertView
					.findViewById(R.id.label_name);
			holder.docsCount=(TextView) convertView
					.findViewById(R.id.docs_count);
			holder.labelRenameBtn = (LinearLayout) convertView
					.findViewById(R.id.label_rename_btn);
			holder.labelDelBtn = (LinearLayout) convertView
					.findViewById(R.id.label_del_btn);
			convertView.setTag(holder);
		}
		DLabel label = getItem(position);
		holder.labelName.setText(label.getLabelName());
		String countStr=null;
		// A label with no id list shows a count of 0; otherwise the list size is used, so three
		// ids format docs_count with 3.
		if(label.getDocIdList()==null){
			countStr=String.format(mContext.getString(R.string.docs_count), 0);
		}else{
			countStr=String.format(mContext.getString(R.string.docs_count), label.getDocIdList().size());
		}
		
		holder.docsCount.setText(countStr);
		
		holder.labelRenameBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLabelListener.renameLabel(position);
			}
		});
		
		holder.labelDelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickLabelListener.deleteLabel(position);
			}
		});

		return convertView;
	}
	

	public interface OnClickLabelListener {
		public void renameLabel(int position);
		
		public void deleteLabel(int position);
	}
}
