/*
 * Adapter for a day's schedule list: each row shows the start time as hour:minute, the subject
 * behind a title label, and a body whose text depends on the schedule's mod value ("none", "yanfa"
 * or "xiaoshou"). The edit button copies the schedule into a Bundle and starts an activity with
 * it; the delete button opens a confirmation dialog. mHandler removes a row by index and refreshes
 * the list when a message reports a successful delete, and shows a failure toast otherwise.
 */
package com.fenvatia.imdemo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.entity.ScheduleModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DayViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ScheduleModel> dayviewListInfo;
	/**
	 * Rows of string-keyed fields; the yanfa body reads editcontent, states and remarkedit from
	 * each entry.
	 */
	private ArrayList<HashMap<String, Object>> yanfalistInfo = new ArrayList<HashMap<String, Object>>();
	/**
	 * The xiaoshou body reads company, department, cooperation_pro, platform, progress_status and
	 * next_plan from each entry.
	 */
	private ArrayList<HashMap<String, Object>> xiaoshoulistInfo = new ArrayList<HashMap<String, Object>>();

	private Context mContext;
	
	/**
	 * Created without a Looper, so the Handler binds to the looper of the thread that builds the
	 * adapter; the adapter must therefore be constructed on a looper thread such as the main
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			boolean flag = msg.getData().getBoolean("delDataValidata");
			if(flag){
				// getInt returns an int, so this is remove by index: later rows shift up by one
				// and the index must be in range.
				dayviewListInfo.remove(msg.getData().getInt("ps"));
				notifyDataSetChanged();
				
				Toast.makeText(mContext, mContext.getString(R.string.schedule_delete_success), Toast.LENGTH_SHORT).show();
				
			}else{
				Toast.makeText(mContext, mContext.getString(R.string.schedule_delete_failed), Toast.LENGTH_SHORT).show();
			}
		}
	};

	public DayViewAdapter(Context context,List<ScheduleModel> dayviewList) {

		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		// The caller's list is held by reference, so removals and clean() change it too.
		this.dayviewListInfo = dayviewList;
	}

	// 删除列表信息
	public void clean() {
		// Does not notify observers itself; the caller must refresh the list view afterwards.
		dayviewListInfo.clear();
	}

	public int getCount() {
		return dayviewListInfo.size();
	}

	public Object getItem(int position) {
		// Past the end this returns null instead of throwing; a negative position still reaches
		// list.get.
		if (position >= this.getCount()) {
			return null;
		}
		return dayviewListInfo.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public TextView dayviewstarttime;
		public ImageView clockimg;
		public TextView dayviewcontenttitle;
		public TextView dayviewcontent;
		public Button dayviewedit;
		public Button dayviewdel;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int ps = position;
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.dayviewadapter, null);
			holder.dayviewstarttime = (TextView) convertView.findViewById(R.id.dayviewstarttime);
			holder.clockimg = (ImageView) convertView.findViewById(R.id.clockimg);
			holder.dayviewcontenttitle = (TextView) convertView.findViewById(R.id.dayviewcontenttitle);
			holder.dayviewcontent = (TextView) convertView.findViewById(R.id.dayviewcontent);
			holder.dayviewedit = (Button) convertView.findViewById(R.id.dayviewedit);
			holder.dayviewdel = (Button) convertView.findViewById(R.id.dayviewdel);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Date date = null;
		// Start times use a 'T' between date and time; it is swapped for a space to match this
		// pattern, and a parse failure leaves date null so the time shows as empty.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			date = sdf.parse(dayviewListInfo.get(position).getDstart().replace("T", " "));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(date == null){
			holder.dayviewstarttime.setText("");
		}else if(date.getMinutes() < 10){
			holder.dayviewstarttime.setText(date.getHours() + ":" + "0"+date.getMinutes()+"");
		}else{
			holder.dayviewstarttime.setText(date.getHours() + ":" + date.getMinutes()+"");
		}
		
		holder.dayviewcontenttitle.setText(mContext.getString(R.string.dayviewadapter_title) + ":" + dayviewListInfo.get(position).getSubject());
		// 备注显示

		if ("".equals(dayviewListInfo.get(position).getBody())) {
			holder.dayviewcontent.setText("(" + mContext.getString(R.string.dayviewadapter_enpty) + ")");
		} else {
			if ("none".equals(dayviewListInfo.get(position).getMod())) {
				holder.dayviewcontent.setText(dayviewListInfo.get(position).getBody());
			} else if ("yanfa".equals(dayviewListInfo.get(position).getMod())) {
				String contentStr = "";
					// Entries are numbered from 1 by list index: editcontent ends in "、", and
					// states and remarkedit each end in a newline. Blank fields are skipped but
					// still use up their number, so {A, done, ""} gives "1)A、done\n". A missing
					// key yields null, which is not equal to "" and is appended as the text null.
					for (int i = 0; i < yanfalistInfo.size(); i++) {
						if (!"".equals(yanfalistInfo.get(i).get("editcontent"))) {
							contentStr = contentStr + (i + 1) + ")" + yanfalistInfo.get(i).get("editcontent") + "、";
						}
						if (!"".equals(yanfalistInfo.get(i).get("states"))) {
							contentStr = contentStr + yanfalistInfo.get(i).get("states") + "\n";
						}
						if (!"".equals(yanfalistInfo.get(i).get("remarkedit"))) {
							contentStr = contentStr + yanfalistInfo.get(i).get("remarkedit") + "\n";
						}
					}
					if (!"".equals(contentStr)) {
						holder.dayviewcontent.setText(contentStr);
					} else {
						holder.dayviewcontent.setText("(" + mContext.getString(R.string.dayviewadapter_enpty) + ")");
					}
			} else if ("xiaoshou".equals(dayviewListInfo.get(position).getMod())) {
				String contentStr = "";
					// Same scheme for xiaoshou entries: the company line carries the number, and
					// each other non-blank field goes on its own line.
					for (int i = 0; i < xiaoshoulistInfo.size(); i++) {
						if (!"".equals(xiaoshoulistInfo.get(i).get("company"))) {
							contentStr = contentStr + (i + 1) + ")" + xiaoshoulistInfo.get(i).get("company") + "\n";
						}
						if (!"".equals(xiaoshoulistInfo.get(i).get("department"))) {
							contentStr = contentStr + xiaoshoulistInfo.get(i).get("department") + "\n";
						}
						if (!"".equals(xiaoshoulistInfo.get(i).get("cooperation_pro"))) {
							contentStr = contentStr + xiaoshoulistInfo.get(i).get("cooperation_pro") + "\n";
						}
						if (!"".equals(xiaoshoulistInfo.get(i).get("platform"))) {
							contentStr = contentStr + xiaoshoulistInfo.get(i).get("platform") + "\n";
						}
						if (!"".equals(xiaoshoulistInfo.get(i).get("progress_status"))) {
							contentStr = contentStr + xiaoshoulistInfo.get(i).get("progress_status") + "\n";
						}
						if (!"".equals(xiaoshoulistInfo.get(i).get("next_plan"))) {
							contentStr = contentStr + xiaoshoulistInfo.get(i).get("next_plan") + "\n";
						}
					}
					if (!"".equals(contentStr)) {
						holder.dayviewcontent.setText(contentStr);
					} else {
						// Unlike the yanfa branch, this placeholder is a fixed literal, not the
						// resource string.
						holder.dayviewcontent.setText("(空)");
					}
			}
		}
		/** 编辑操作：将要编辑的日程复制后放入Intent传递 **/
		holder.dayviewedit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// A fresh model is filled field by field, so only these eight fields travel in the
				// Bundle.
				ScheduleModel scheduleModel = new ScheduleModel();
				
				scheduleModel.setId(dayviewListInfo.get(ps).getId());
				scheduleModel.setMod(dayviewListInfo.get(ps).getMod());
				scheduleModel.setSubject(dayviewListInfo.get(ps).getSubject());
				scheduleModel.setDstart(dayviewListInfo.get(ps).getDstart());
				scheduleModel.setDend(dayviewListInfo.get(ps).getDend());
				scheduleModel.setBody(dayviewListInfo.get(ps).getBody());
				scheduleModel.setBodyShow(dayviewListInfo.get(ps).getBodyShow());
				scheduleModel.setLocation(dayviewListInfo.get(ps).getLocation());
								
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				// The receiver reads the schedule under "ScheduleInfo"; the "edit" key marks the
				// launch as an edit.
				bundle.putParcelable("ScheduleInfo", scheduleModel);
				bundle.putString("edit", "edit");

				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}

		});
		/** 删除操作 **/
		holder.dayviewdel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openDialog(ps);
			}
		});

		return convertView;
	}

	private void openDialog(final int ps) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.dayviewadapter_is_delete));
		
		// Back-press cannot dismiss the dialog; the user must pick yes or no.
		builder.setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.dayviewadapter_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				new Thread(new Runnable() {
					@Override
					public void run() {

					}
				}).start();
				dialog.cancel();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.dayviewadapter_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog menuDialog = builder.create();
		menuDialog.show();
	}
}
