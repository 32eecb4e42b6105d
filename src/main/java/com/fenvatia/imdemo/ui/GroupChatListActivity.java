/*
 * Lists the group chats of the current account, with a header, a footer that shows the group
 * count, and a "no group" text when the list is empty. Groups come from the local database first.
 * Only when that gives nothing does it show a loading dialog and ask the IM chat-room controller,
 * on a worker thread, for the rooms this member belongs to. Those rooms are saved into
 * MainActivity.groupMap and the database, and the list is swapped on the UI thread. Tapping a row
 * opens ChatActivity for that group. A result that flags the group as deleted removes it from the
 * list and updates the count.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.GroupChat;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupChatListActivity extends Activity {
	private ArrayList<GroupChat> groups = new ArrayList<GroupChat>();
	private ListView lvGroupList;
	private GroupsAdapter ga;
	private TextView tvFooter;
	private LoadingDialog dialog = null;
	/**
	 * Request code that onActivityResult matches to recognise a return from ChatActivity.
	 */
	private static final int INTENT_TO_CHATACTIVITY = 1;
	public static boolean isFirstLoadGroups = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((IMApplication) getApplication()).addActivity(this);
		setContentView(R.layout.activity_group_chat_list);
		initUI();
		loadGroups();
	}

	private void initUI() {
		lvGroupList = (ListView) findViewById(R.id.lv_group_chat_list);
		View header = LayoutInflater.from(this).inflate(R.layout.group_chat_list_header, null);
		View footer = LayoutInflater.from(this).inflate(R.layout.group_chat_list_footer, null);
		tvFooter = (TextView) footer.findViewById(R.id.tv_count);
		// Header and footer are added before setAdapter, which older Android versions require, and
		// are marked not selectable so taps on them are not treated as group rows.
		lvGroupList.addHeaderView(header, null, false);
		lvGroupList.addFooterView(footer, null, false);
		ga = new GroupsAdapter();
		lvGroupList.setAdapter(ga);

		findViewById(R.id.chatting_back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GroupChatListActivity.this, SponsorGroupChatActivity.class));
			}
		});
	}

	private void loadGroups() {
		// A null or empty local result falls through to the remote query below; a non-empty one is
		// shown at once, with no network call.
		List<GroupChat> temp = CoreDBProvider.getInstance().queryChatRooms();
		if (temp != null && temp.size() > 0) {
			groups.clear();
			for (GroupChat gc : temp) {
				groups.add(gc);
			}
			ga.notifyDataSetChanged();
			if (groups == null || groups.size() == 0) {
				findViewById(R.id.ll_container).setVisibility(View.GONE);
				findViewById(R.id.tv_no_group).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_no_group).setVisibility(View.GONE);
				String countFormat = getResources().getString(R.string.count_group_chat);
				String countText = String.format(countFormat, groups.size());
				tvFooter.setText(countText);
			}
		} else {
			// Kept in a field so the UI-thread callback can dismiss it and then clear it.
			dialog = new LoadingDialog(GroupChatListActivity.this, getResources().getString(
					R.string.create_group_activity_loading));
			dialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The member id is the enterprise id from shared preferences plus "@" plus
					// IMManager.domain; a stored value "abc" gives "abc@" followed by the domain.
					final List<GroupChat> temp = IMManager
							.getImManager()
							.getChatRoomController()
							.queryChatRoomByMemberId(
									SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID) + "@" + IMManager.domain);
					if (temp != null) {
						// groupMap is replaced wholesale only when the query returned a list; a
						// null result leaves both the map and the database untouched.
						MainActivity.groupMap.clear();
						for (GroupChat gc : temp) {
							MainActivity.groupMap.put(gc.getGroupId(), gc);
							CoreDBProvider.getInstance().addGroupInfo(gc);
						}
					}
					// groups backs the adapter, so it is changed only here on the UI thread,
					// directly before notifyDataSetChanged.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (temp != null) {
								groups.clear();
								groups.addAll(temp);
							}
							ga.notifyDataSetChanged();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							if (groups == null || groups.size() == 0) {
								findViewById(R.id.ll_container).setVisibility(View.GONE);
								findViewById(R.id.tv_no_group).setVisibility(View.VISIBLE);
							} else {
								findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
								findViewById(R.id.tv_no_group).setVisibility(View.GONE);
								// count_group_chat takes the group count as its one format
								// argument, so three groups fill in 3.
								String countFormat = getResources().getString(R.string.count_group_chat);
								String countText = String.format(countFormat, groups.size());
								tvFooter.setText(countText);
							}

						}
					});
				}
			}).start();
		}

	}

	private class GroupsAdapter extends BaseAdapter {

		public int selectedPosition = 0;

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.group_item, null);
			}
			// The list shrank under the view: rebind the adapter and refresh
			if (position >= groups.size()) {
				lvGroupList.setAdapter(ga);
				notifyDataSetChanged();
				convertView = null;
			} else {
				final GroupChat gc = groups.get(position);
				TextView tv = (TextView) convertView.findViewById(R.id.group_name);
				tv.setText(gc.getGroupName());
				// The listener is set again on every bind so that a recycled row opens the group
				// it now shows, not the one it showed before.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GroupChatListActivity.this, ChatActivity.class);
						intent.putExtra("isGroup", true);
						intent.putExtra("groupname", gc.getGroupName());
						intent.putExtra("groupid", gc.getGroupId());
						// Opened for a result so ChatActivity can send back "isDeleteGroup" and
						// "groupid" to drop the group here.
						startActivityForResult(intent, INTENT_TO_CHATACTIVITY);
					}
				});
			}
			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case INTENT_TO_CHATACTIVITY:
			if (data != null) {
				boolean isDeleteGroup = data.getBooleanExtra("isDeleteGroup", false);
				if (isDeleteGroup) {
					String groupId = data.getStringExtra("groupid");
					boolean removed = false;
					// Breaking right after remove stops the for-each loop from advancing its
					// iterator over the changed list, which would throw
					// ConcurrentModificationException.
					for (GroupChat gc : groups) {
						if (gc.getGroupId().equals(groupId)) {
							groups.remove(gc);
							removed = true;
							break;
						}
					}
					// No group matched the id, so nothing changed and the views are left as they
					// are.
					if (!removed) {
						return;
					}
					if (groups == null || groups.size() == 0) {
						findViewById(R.id.ll_container).setVisibility(View.GONE);
						findViewById(R.id.tv_no_group).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
						findViewById(R.id.tv_no_group).setVisibility(View.GONE);
						String countFormat = getResources().getString(R.string.count_group_chat);
						String countText = String.format(countFormat, groups.size());
						tvFooter.setText(countText);
					}
					ga.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}
	}

}
