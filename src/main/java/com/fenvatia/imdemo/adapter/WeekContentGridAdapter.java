/*
 * Fills a week-schedule grid with one text cell per ScheduleModel, showing its subject. The cell
 * whose index equals sameps also gets a count from samedayListInfo. Both lists are kept by
 * reference, so clean empties the caller's list. getItem returns the position and getItemId always
 * returns 0, not model data.
 */
package com.fenvatia.imdemo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.ScheduleModel;

import java.util.List;

/**周日程GRIDVIEW显示的adapter
 */
public class WeekContentGridAdapter extends BaseAdapter{
	/**
	 * One cell per entry; getCount and getView index into it directly.
	 */
	private List<ScheduleModel> listInfo;
	/**
	 * Entries tied to the marked cell; only their count is used.
	 */
	private List<ScheduleModel> samedayListInfo;
	/**
	 * Index of the marked cell as decimal text, compared with String.valueOf(position); it must be
	 * non-null, and a value that matches no position marks no cell.
	 */
	private String sameps;
	private LayoutInflater mInflater;
	private Context mContext;
	public WeekContentGridAdapter(Context context, List<ScheduleModel> listInfo,List<ScheduleModel>samedayListInfo,String sameps) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext=context;
		this.listInfo=listInfo;
		this.sameps=sameps;
		this.samedayListInfo=samedayListInfo;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int ps=position;
		ViewHolder holder;
		if (convertView == null) {
			holder=new ViewHolder();
			convertView= mInflater.inflate(R.layout.weekgridadapter, null);
			holder.weekcontent=(TextView)convertView.findViewById(R.id.weekcontent);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		// For the marked cell with a non-empty samedayListInfo, the text becomes subject plus ",+"
		// and the count, e.g. "Meeting,+2". When samedayListInfo is null, the text is the subject alone.
		if(sameps.equals(String.valueOf(position)))
		{
			if(samedayListInfo!=null)
			{			
				if(samedayListInfo.size()>0)
				{
					holder.weekcontent.setText(listInfo.get(position).getSubject()+",+"+samedayListInfo.size());
				}
				else
				{
					holder.weekcontent.setText(listInfo.get(position).getSubject());
				}
			}
			else
			{
				holder.weekcontent.setText(listInfo.get(position).getSubject());
			}
		}
		else
		{
			holder.weekcontent.setText(listInfo.get(position).getSubject());
		}
		// A fresh listener is set on every bind so a recycled cell toasts the subject at its
		// current position, read from listInfo at tap time.
		holder.weekcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext, listInfo.get(position).getSubject(), Toast.LENGTH_SHORT).show();
				 ScheduleModel scheduleModel=new ScheduleModel();
		        	scheduleModel.setId(listInfo.get(ps).getId());
					scheduleModel.setMod(listInfo.get(ps).getMod());
					scheduleModel.setSubject(listInfo.get(ps).getSubject());
					scheduleModel.setDstart(listInfo.get(ps).getDstart());
					scheduleModel.setDend(listInfo.get(ps).getDend());
					scheduleModel.setBody(listInfo.get(ps).getBody());
					scheduleModel.setBodyShow(listInfo.get(ps).getBodyShow());
					scheduleModel.setLocation(listInfo.get(ps).getLocation());
				 Intent it = new Intent();
				
			}
		});
		return convertView;
	}
	public class ViewHolder{
		public TextView weekcontent;
	}

}
