/*
 * Adapts a list of map-search PoiInfo results to rows that show each point's name and address,
 * reusing inflated rows through ViewHolder tags. The list is held by reference, so it must be
 * non-null, and changes the caller makes appear after notifyDataSetChanged.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fenvatia.entcc.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestLineAdapter extends BaseAdapter {
	private List<PoiInfo> mSuggestPointList = new ArrayList<PoiInfo>();
	private LayoutInflater mInflater;
	private Context mContext;

	public SuggestLineAdapter(Context context, List<PoiInfo> suggestPointList) {

		mSuggestPointList = suggestPointList;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {

		return mSuggestPointList.size();
	}

	@Override
	public Object getItem(int position) {

		return mSuggestPointList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		public TextView name;
		public TextView addres;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so layout_ attributes on the item's root element are
			// not applied.
			convertView = mInflater.inflate(R.layout.activity_suggest_line_list_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_suggest_line_name);
			holder.addres = (TextView) convertView.findViewById(R.id.tv_suggest_line_addr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Name and address are set on every bind, including reused rows, so no stale text remains.
		PoiInfo point = mSuggestPointList.get(position);
		holder.name.setText(point.name);
		holder.addres.setText(point.address);
		return convertView;
	}

}
