/*
 * Lists the schedule entries found for a month, showing each ScheduleModel's subject and start
 * time in a reused row layout. The list belongs to the caller, so clean empties it for the caller
 * as well.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.ScheduleModel;

import java.util.List;

/**
 * 按月查询的详细日程
 * 
 */
public class MonthDayContentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private List<ScheduleModel> listInfo;

	public MonthDayContentAdapter(Context context, List<ScheduleModel> dList) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.listInfo = dList;
	}

	public void clean() {
		// Clears the list without notifying; the caller must call notifyDataSetChanged to update
		// the view.
		listInfo.clear();
	}

	@Override
	public int getCount() {
		return listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.mondaycontentadapter, null);
			holder.monthdaycontenttitle = (TextView) convertView.findViewById(R.id.monthdaycontenttitle);
			holder.monthdaycontentstart = (TextView) convertView.findViewById(R.id.monthdaycontentstart);
			holder.monthdaycontentclockimg = (ImageView) convertView.findViewById(R.id.monthdaycontentclockimg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.monthdaycontenttitle.setText(listInfo.get(position).getSubject());
		// The "T" between date and time in the start value becomes a space for display. A null
		// start value throws here.
		holder.monthdaycontentstart.setText(listInfo.get(position).getDstart().replace("T", " "));
		return convertView;
	}

	public class ViewHolder {
		public ImageView monthdaycontentclockimg;
		public TextView monthdaycontenttitle;
		public TextView monthdaycontentstart;
	}
}
