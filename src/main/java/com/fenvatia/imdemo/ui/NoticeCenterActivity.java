/*
 * Shows the push notifications stored by NotificationController and opens DShowMessageActivity for
 * the tapped one. Each onResume reads every stored notification on a worker thread, marks the
 * unread ones as read and saves them, and asks MainActivity to reload the unread count. It then
 * swaps the result into notices on the UI thread and refreshes the adapter. Either the list or the
 * empty-state text is visible, never both. The inner adapter reads the activity's notices field
 * directly, so the field is only replaced on the UI thread, followed by notifyDataSetChanged.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.entcc.xinge.db.NotificationController;
import com.fenvatia.entcc.xinge.db.XGNotification;
import com.fenvatia.imdemo.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知中心：收到的推送通知，新的在前；打开即把全部通知记为已读，点一条看详情
 */
public class NoticeCenterActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lvNotice;
	private TextView tvEmpty;
	/**
	 * Starts empty so the adapter reports zero rows until the first load finishes; onResume
	 * replaces the whole list rather than editing it.
	 */
	private List<XGNotification> notices = new ArrayList<XGNotification>();
	private NoticeAdapter adapter = new NoticeAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.w_activity_notice_center);
		findViewById(R.id.notice_back).setOnClickListener(this);
		tvEmpty = (TextView) findViewById(R.id.notice_empty);
		lvNotice = (ListView) findViewById(R.id.notice_list);
		lvNotice.setAdapter(adapter);
		lvNotice.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The database work runs off the UI thread and repeats on every resume, so notices that
		// arrived while another screen was open appear when the user comes back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NotificationController controller = NotificationController.getInstance(NoticeCenterActivity.this);
				final List<XGNotification> temp = controller.findAll();
				// Only unread entries are written back, so a list that is already fully read
				// causes no updates.
				for (XGNotification n : temp) {
					if (!n.isRead()) {
						n.setRead(true);
						controller.update(n);
					}
				}
				// Called after the updates so the recomputed unread count already includes the
				// notices just marked as read.
				MainActivity.loadFenvaTiaNoticeUnReadCount(NoticeCenterActivity.this);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Assigned on the UI thread because the adapter reads notices there;
						// notifyDataSetChanged must follow the assignment or the list shows stale
						// rows.
						notices = temp;
						lvNotice.setVisibility(notices.isEmpty() ? View.GONE : View.VISIBLE);
						tvEmpty.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DShowMessageActivity.class);
		// position indexes notices directly because the list has no header rows.
		intent.putExtra("XGNotification", notices.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notice_back) {
			finish();
		}
	}

	private class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The stored notification id doubles as the row id.
			return notices.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the platform two-line row with the title in text1 and the update time in
				// text2; recycled rows are simply refilled.
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			XGNotification n = notices.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(n.getTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(n.getUpdate_time());
			return convertView;
		}
	}
}
