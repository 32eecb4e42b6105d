/*
 * List adapter for labels: each row shows the label name with the size of its bcr id list in
 * brackets, plus rename and delete buttons whose clicks go to the listener with the row position.
 * Rows reuse a view holder kept in the view's tag.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.database.CoreDBProvider;

import java.util.List;

public class ConsumerLabelAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private CoreDBProvider dbInstance;	
	private List<DLabel> labelList;
	private Context mContext;
	/**
	 * A field, not a local, so it is overwritten on every getView call and only describes the row
	 * being bound at that moment.
	 */
	ViewHolder holder = null;
	private OnClickLabelListener onClickLabelListener;

	public ConsumerLabelAdapter(Context context, List<DLabel> labelList,OnClickLabelListener onClickLabelListener){
		this.mLayoutInflater = LayoutInflater.from(context);
		this.labelList = labelList;
		this.mContext  = context;
		this.onClickLabelListener = onClickLabelListener;
		dbInstance = CoreDBProvider.getInstance();		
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
		
		// A recycled view without a holder tag is treated like a missing one and inflated afresh.
		if(convertView!= null && convertView.getTag() != null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.con_label_list_item, null);
			holder.labelName = (TextView)convertView.findViewById(R.id.label_name);
			holder.labelRenameBtn = (LinearLayout)convertView.findViewById(R.id.label_rename_btn);
			holder.labelDelBtn = (LinearLayout)convertView.findViewById(R.id.label_del_btn);
			
			convertView.setTag(holder);
		}
		DLabel label = getItem(position);
		// A null or empty list shows "(0)"; a label with three ids shows as "Name(3)".
		if(label.getBcrIdList() != null && label.getBcrIdList().size() > 0){
			holder.labelName.setText(label.getLabelName()+"("+label.getBcrIdList().size()+")");
		}else{
			holder.labelName.setText(label.getLabelName()+"(0)");
		}
		// Listeners are set again on every bind, so a recycled row reports its current position,
		// not the one it was first built for.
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
	
	private final class ViewHolder {
		private TextView labelName;
		private LinearLayout labelRenameBtn;
		private LinearLayout labelDelBtn;
	}

	/**
	 * Counts through the database by the label's server id, separately from the in-memory list
	 * size that getView shows.
	 */
	private int getLabelCount(int position) {
		return dbInstance.queryLabelCountById(labelList.get(position).getServerLabelId());
	}
	
	/**
	 * Positions passed here index the list given to the constructor.
	 */
	public interface OnClickLabelListener{
		
		public void renameLabel(int position);
		
		public void deleteLabel(int position);
	}
	
}
