/*
 * Shows the schedules of one subordinate in a list. The subordinate comes from the
 * "underlingSubemployee" intent extra. initData sets a 30-day window ending now and starts the
 * first load. Each pull-up widens the window by another 30 days into the past, while the end stays
 * fixed. loadSchedules fetches the whole window on a background thread, replaces sList, and then,
 * on the UI thread, switches between the list and the empty-state text and feeds the adapter.
 * Tapping an item opens ScheduleCreateActivity with that schedule and a detail mode chosen from
 * its type.
 */
package com.fenvatia.imdemo.ui.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.ui.xlistview.XListView;
import com.tencent.mm.ui.xlistview.XListView.IXListViewListener;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.Schedule;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.consumer.model.Underling;
import com.fenvatia.imdemo.controller.schedule.ScheduleController;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SubemployeeScheduleActivity extends Activity implements
		OnItemClickListener {

	private static final String TAG = "SubemployeeScheduleActivity";
	/**
	 * Read once in initData; while it is null, every load yields an empty list.
	 */
	private Underling underling;

	private XListView subemployeeScheduleListView;
	private SubemployeeScheduleAdapter subemployeeScheduleAdapter;
	private TextView noEmployeeScheduleTv;
	/**
	 * Holds the latest full query result, not an accumulation of pages. It is reassigned on the
	 * loader thread and read on the UI thread and in onItemClick.
	 */
	private List<Schedule> sList = new ArrayList<Schedule>();
	LoadingDialog loadingDialog;
	/**
	 * Window bounds in epoch milliseconds; endTime is set once in initData, and after that only
	 * startTime moves.
	 */
	private long startTime = 0;
	private long endTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subemployee_schedule);

		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.chatting_back_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		noEmployeeScheduleTv = (TextView) findViewById(R.id.tv_no_employee_schedule);
		subemployeeScheduleListView = (XListView) findViewById(R.id.lv_subemployee_schedule);
		// Only the load-more footer is active; the refresh callback is empty.
		subemployeeScheduleListView.setPullRefreshEnable(false);
		subemployeeScheduleListView.setPullLoadEnable(true);
		subemployeeScheduleListView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// extend the queried range by another 30 days into the past
				startTime -= 30L * 24 * 3600 * 1000;
				// Thirty days is 2,592,000,000 ms, so after two load-mores the window spans 90
				// days up to the same endTime, and that whole span is fetched again.
				String start = changeTimeFormat(startTime);
				String end = changeTimeFormat(endTime);
				loadSchedules(start, end);
			}
		});
		subemployeeScheduleListView.setOnItemClickListener(this);
	}

	private void initData() {
		underling = (Underling) getIntent().getSerializableExtra(
				"underlingSubemployee");
		if (underling != null) {
			((TextView) findViewById(R.id.user)).setText(underling.getName());
		}
		endTime = System.currentTimeMillis();
		// The 30L keeps the product in long; as int, 2,592,000,000 would exceed the int maximum of
		// 2,147,483,647.
		startTime = endTime - 30L * 24 * 3600 * 1000;
		String start = changeTimeFormat(startTime);
		String end = changeTimeFormat(endTime);
		// Only this first load shows the dialog; load-more calls skip it and just end the list's
		// load-more state.
		showLoadingDialog();
		loadSchedules(start, end);
	}

	/**
	 * Keeps the no-more-data toast from appearing on the first result, where matching sizes such
	 * as 0 == 0 say nothing about paging.
	 */
	private boolean isFirstLoadData = true;

	private void loadSchedules(final String start, final String end) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean t = false;
				// This runs off the UI thread; without an underling from initData the result is
				// an empty list.
				List<Schedule> tempList = underling == null ? new ArrayList<Schedule>()
						: ScheduleController.getInstance()
						.getUnderlingCalList(underling.getId(), 0, 0, start,
								end);
				// an unchanged result size means the wider range brought nothing new
				if (tempList != null) {
					// Example: the first load returns 5 items; if the 60-day load also returns 5,
					// t becomes true and the no-more-data toast is shown.
					if (tempList.size() == sList.size()) {
						t = true;
					}
				}
				// A null result is stored as it is and reported on the UI thread as a server
				// exception.
				sList = tempList;
				final boolean noMoreData = t;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (noMoreData && !isFirstLoadData) {
							Toast.makeText(SubemployeeScheduleActivity.this,
									R.string.no_more_data, Toast.LENGTH_SHORT)
									.show();
						}
						isFirstLoadData = false;
						// A null result and an empty result both show the empty-state text; only
						// null also shows the server-exception toast.
						if (sList == null || sList.size() == 0) {
							subemployeeScheduleListView
									.setVisibility(View.GONE);
							noEmployeeScheduleTv.setVisibility(View.VISIBLE);
							dismissLoadingDialog();
							subemployeeScheduleListView.stopLoadMore();
							if (sList == null) {
								Toast.makeText(
										IMApplication.getInstance()
												.getApplicationContext(),
										R.string.approval_attach_server_exception,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							dismissLoadingDialog();
							subemployeeScheduleListView
									.setVisibility(View.VISIBLE);
							noEmployeeScheduleTv.setVisibility(View.GONE);
							subemployeeScheduleListView.stopLoadMore();
							// The adapter is created on the first non-empty result; later results
							// are copied into it and redrawn with notifyDataSetChanged.
							if (subemployeeScheduleAdapter == null) {
								subemployeeScheduleAdapter = new SubemployeeScheduleAdapter(
										SubemployeeScheduleActivity.this, sList);
								subemployeeScheduleListView
										.setAdapter(subemployeeScheduleAdapter);
							} else {
								subemployeeScheduleAdapter.setList(sList);
								subemployeeScheduleAdapter
										.notifyDataSetChanged();
							}
						}
					}

				});

			}
		}).start();

	}

	/**
	 * Builds and shows a dialog only when none exists; because dismissLoadingDialog nulls the
	 * field, a later call would build a new dialog.
	 */
	private void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this,
					getString(R.string.approval_loading));
			loadingDialog.show();
		}
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private class SubemployeeScheduleAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Schedule> mList;

		public SubemployeeScheduleAdapter(Context context, List<Schedule> list) {
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
		}

		/**
		 * Refills the adapter's own list in place with the new elements; a null list is first
		 * replaced by an empty one.
		 */
		public void setList(List<Schedule> list) {
			if (mList == null) {
				mList = new ArrayList<Schedule>();
			}
			mList.clear();
			mList.addAll(list);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its two TextViews are looked up once. A recycled
			// convertView gives its holder back through the tag, so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.subemployee_schedule_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_subemployee_schedule_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_subemployee_schedule_add_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(mList.get(position).getSubject());
			// The schedule's start time is shown as the text Schedule returns, without
			// reformatting.
			holder.time.setText(mList.get(position).getStartTime());
			return convertView;
		}

		final class ViewHolder {
			public TextView title;
			public TextView time;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ScheduleCreateActivity.class);
		// The clicked position is one higher than the sList index, so a tap at position 1 opens
		// sList.get(0).
		intent.putExtra("data", sList.get(position - 1));
		String type = sList.get(position - 1).getScheduleType();

		// The schedule type must not be null.
		if (type.equals(Schedule.Type.MEETING)) {
			intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_MEETING); // 查看会议
		} else if (type.equals(Schedule.Type.ACTIVITIES)) {
			intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_ACTIVITY); // 查看活动
		} else if (type.equals(Schedule.Type.APPOINTMENT)) {
			intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_DATE); // 查看约会
		} else {
			// Any type other than the three matched above opens in the general detail mode.
			intent.putExtra("operType", ScheduleCreateActivity.DETAIL_TYPE_OTHER); // 查看日程
		}
		intent.putExtra("isFromSubemployeeScheduleActivity", true);
		startActivity(intent);
	}

	/**
	 * 时间格式转换
	 */
	public String changeTimeFormat(long timeMillis) {
		// Window bounds are sent as text in this pattern, in the device's default time zone; a new
		// formatter is built on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(timeMillis);
	}

}
