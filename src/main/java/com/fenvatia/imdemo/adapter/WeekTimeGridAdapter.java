/*
 * Fills a grid with one text cell per string in the given list, using the weekgridadapter cell
 * layout and ViewHolder reuse. The list is held by reference, so clean empties the caller's list;
 * getItem returns the position and getItemId always returns 0.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.entcc.R;

import java.util.List;

/**周日程GRIDVIEW显示的adapter
 */
public class WeekTimeGridAdapter extends BaseAdapter{
	/**
	 * Each string becomes one cell, in list order.
	 */
	private List<String> listInfo;
	private LayoutInflater mInflater;
	private Context mContext;
	public WeekTimeGridAdapter(Context context, List<String> listInfo) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.listInfo=listInfo;
	}
	@Override
	public int getCount() {
		return listInfo.size();
	}
	/**
	 * Clears the shared list in place; the grid shows no cells once it is notified.
	 */
	public void clean(){
		listInfo.clear();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when the grid offers no view to reuse; the holder is stored in
		// the tag so reuse skips findViewById.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView= mInflater.inflate(R.layout.weekgridadapter, null);
			holder.weekcontent=(TextView)convertView.findViewById(R.id.weekcontent);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		// 复用的视图也要刷新文字
		holder.weekcontent.setText(listInfo.get(position));
			return convertView;
	}
	public class ViewHolder{
		public TextView weekcontent;
	}

}
