/*
 * Supplies a list widget with one text row per tab title and draws exactly the row at the selected
 * index in the highlighted style. The index starts at 0 and changes through setSelectedTabIndex,
 * which redraws the rows; getView then compares each row position with that index to pick the
 * selected or plain colours.
 */
package com.fenvatia.aipim.d.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvatia.entcc.R;

import java.util.List;

public class DTabAdapter extends BaseAdapter {

	private List<String> tabList;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Index of the highlighted row; a value outside 0 to count minus 1 leaves every row in the
	 * plain style.
	 */
	private int selectedTabIndex = 0;
	
	private Context mcontext;
	
	private ViewHolder holder;
	
	/**
	 * @param context
	 * @param list 填充Tab标题数据
	 */
	public DTabAdapter(Context context, List<String> list){
		mLayoutInflater = LayoutInflater.from(context);
		tabList = list;
		mcontext = context;
	}

	/**
	 * 获得当前选中的Tab索引
	 */
	public int getSelectedTabIndex() {
		return selectedTabIndex;
	}

	/**
	 * 设置当前选中的Tab索引
	 * @param selectedTabIndex Tab的索引
	 */
	public void setSelectedTabIndex(int selectedTabIndex) {
		this.selectedTabIndex = selectedTabIndex;
		// Redraws the visible rows so the old selection loses its highlight and the new one gains
		// it.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabList.size();
	}

	@Override
	public Object getItem(int position) {
		return tabList.get(position);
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
					R.layout.d_list_item_tab, null);
			holder.tabTitle = (TextView) convertView.findViewById(R.id.d_tab_title);
		}
		
		holder.tabTitle.setText(tabList.get(position));
		// Colours and background are set in both branches because a reused view may still carry
		// the other style.
		if (position == selectedTabIndex) {
			holder.tabTitle.setTextColor(mcontext.getResources().getColor(R.color.white));
			holder.tabTitle.setBackgroundDrawable(mcontext.getResources()
					.getDrawable(R.drawable.d_tab_background));
		} else {
			holder.tabTitle.setTextColor(mcontext.getResources().getColor(
					R.color.d_translucent_black));
			holder.tabTitle.setBackgroundColor(mcontext.getResources().getColor(
					R.color.transparent));
		}
		return convertView;
	}

	private final class ViewHolder {
		TextView tabTitle;
	}
}
